/*
 * Int bit masks: each listed authority sets a single bit between bit 6 and bit 12, and all of them
 * fall inside AUTHORITY_ALL.
 */
package com.zennenor.android.sdk;

public class UserAuthority {
	public static final int AUTHORITY_ALL                = 0x3FFFFFFF;

	public static final int AUTHORITY_SEARCH             = 0x00001000;
	public static final int AUTHORITY_COVERT_CAMERA_VIEW = 0x00000200;
	public static final int AUTHORITY_ALARM_OUT_CONTROL  = 0x00000100;
	public static final int AUTHORITY_PTZ_CONTROL        = 0x00000080;
	public static final int AUTHORITY_COLOR_CONTROL      = 0x00000040;

	/**
	 * 0x1E is 30, the number of low bits set in AUTHORITY_ALL (0x3FFFFFFF).
	 */
	public static final int MAX_AUTHORITY_COUNT          = 0x0000001E;
}
