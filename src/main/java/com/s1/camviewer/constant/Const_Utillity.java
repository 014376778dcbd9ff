/*
 * Four int codes, 1 to 4, for left, right, up and bottom circle-button positions.
 */
package com.s1.camviewer.constant;

public class Const_Utillity {
	
	// 이미지 표시 위치
	public static final int CIRCLE_BUTTON_LEFT = 1;
	public static final int CIRCLE_BUTTON_RIGHT = 2;
	public static final int CIRCLE_BUTTON_UP = 3;
	public static final int CIRCLE_BUTTON_BOTTOM = 4;
}
