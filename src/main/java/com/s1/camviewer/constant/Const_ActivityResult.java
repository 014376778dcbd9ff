/*
 * Integer codes for launching screens (REQUEST_CODE_*) and for the reason a screen closed
 * (RESULT_CODE_*), which the ITX viewer passes to setResult.
 */
package com.s1.camviewer.constant;

public class Const_ActivityResult {
	
	public static final int REQUEST_CODE_ITEMINFORVIEW = 1;
	public static final int REQUEST_CODE_S1CAMVIEW= 2;
	public static final int REQUEST_CODE_CAMLISTVIEW= 3;
	public static final int REQUEST_CODE_SEARCHVIEW= 4;
	
	
	/**
	 * Values start at 1, so none equals Activity.RESULT_CANCELED (0) or RESULT_OK (-1).
	 */
	public static final int RESULT_CODE_CONNECT_FAIL_TO_CAMERA = 1;
	public static final int RESULT_CODE_INVALID_PASS = 2;
	public static final int RESULT_CODE_DISCONNECT_TO_CAMERA = 3;
	public static final int RESULT_CODE_DISCONNECT_FROM_CAMERA = 4;
	public static final int RESULT_CODE_FINISH = 5;
	public static final int RESULT_CODE_NOCAMERA = 6;
	public static final int RESULT_CODE_CAMERA_NOT_REGISTER = 7;
}
