package com.zennenor.android.sdk.util;

/**
 * Color format codes here reuse the ColorFormat numbering, so both must stay in step.
 */
public class ImageUtil {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "ImageUtil";

	public static final int YUV_420 = 0;
	public static final int RGB_32 = 3;
	public static final int RGB_24 = 4;
	public static final int RGB_565 = 5;

	/**
	 * Convert raw image to destination image.
	 * 
	 * [rawImage] : input image buffer
	 * [rawFmt] : color format
	 * [rawWidth] : input image width
	 * [rawHeight] : input image height
	 * [dstImage] : destination buffer
	 * [dstFmt] : destination color format
	 * [dstWidth] : destination width 
	 * [dstHeight] : destination height
	 * 
	 * @return : If convert was succeeded, return value is true
	 */

	public static native boolean convert(long rawImage, int rawFmt, 
        int rawWidth, int rawHeight, long dstImage, int dstFmt, 
        int dstWidth, int dstHeight);
	
}
