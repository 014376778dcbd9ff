/*
 * The largest frame size is 1920 by 1088, which Definition.MAX_FRAME_LENGTH builds on; byte codes
 * 0 to 4 give the frame kinds.
 */
package com.zennenor.android.sdk;

public class FrameType {
	public static final int MAX_SIZE_CX     = 1920;
	public static final int MAX_SIZE_CY     = 1088;

	public static final byte I_FRAME        = 0;
	public static final byte P_FRAME        = 1;
	public static final byte X_FRAME        = 2;
	public static final byte B_FRAME        = 3;
	public static final byte AUDIO_FRAME    = 4;
}
