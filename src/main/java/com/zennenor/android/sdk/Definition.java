/*
 * Shared limits and a null marker as compile-time constants.
 */
package com.zennenor.android.sdk;

public class Definition {
	public static final long IDISHNULL           = -1;
	public static final int MAX_TITLE_LENGTH     = 31;
	public static final int MAX_PASSWD_ENC       = 64;
	public static final int MAX_SYS_CAMERA       = 16;
	public static final int MAX_SYS_CAMERA32     = 32;
	public static final int MAX_SYS_AUDIO        = 16;
	/**
	 * 1920 × 1088 × 3 / 2 = 3,133,440; multiplying before dividing keeps the result exact, and the
	 * interim 6,266,880 fits in an int.
	 */
	public static final int MAX_FRAME_LENGTH     = FrameType.MAX_SIZE_CX * FrameType.MAX_SIZE_CY * 3 / 2;
}
