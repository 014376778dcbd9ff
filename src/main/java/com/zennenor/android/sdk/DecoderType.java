/*
 * Byte decoder codes 0 to 3; DEC_COUNT, at 4, is the number of codes.
 */
package com.zennenor.android.sdk;

public class DecoderType {
	public static final byte MLJPEG     = 0;
	public static final byte MPEG4      = 1;
	public static final byte MJPEG      = 2;
	public static final byte H264       = 3;
	public static final byte DEC_COUNT  = 4;
}
