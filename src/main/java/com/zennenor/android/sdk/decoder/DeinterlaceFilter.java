/*
 * Byte codes that pick a deinterlacing mode, from none through edge detection; MAX_DUMMY (4) is
 * one past the last mode.
 */
package com.zennenor.android.sdk.decoder;

public class DeinterlaceFilter {

	public final static byte IDIS_DEINTERLACE_NONE = 0;
	public final static byte IDIS_DEINTERLACE_SOFTEN = 1;
	public final static byte IDIS_DEINTERLACE_SHARPEN = 2;
	public final static byte IDIS_DEINTERLACE_EDGEDETECT = 3;
	public final static byte IDIS_DEINTERLACE_MAX_DUMMY = 4; 
	
}
