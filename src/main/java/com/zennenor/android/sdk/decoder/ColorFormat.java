/*
 * Pixel-format codes 0 to 5, the same numbering the decoder parameters use for the output image
 * format field.
 */
package com.zennenor.android.sdk.decoder;

public class ColorFormat {

	public static final long IDIS_YUV420 = 0;
	public static final long IDIS_YUY2   = 1;
	public static final long IDIS_UYVY   = 2;
	public static final long IDIS_RGB32  = 3;
	public static final long IDIS_RGB24  = 4;
	public static final long IDIS_RGB565 = 5;
	public static final long IDIS_CLRFMT_MAX_DUMMY = 6;	

}
