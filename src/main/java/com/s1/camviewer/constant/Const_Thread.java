/*
 * Holds a single negative sentinel, STOP_THREAD, shared as a constant.
 */
package com.s1.camviewer.constant;

public class Const_Thread {

	public static final int STOP_THREAD = -10001;

}
