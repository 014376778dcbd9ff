/*
 * Int codes 0 to 8: paired opposite zoom, focus and iris actions come first, then the stop codes 6
 * to 8 for zoom, focus and iris in that order.
 */
package com.zennenor.android.red.watcher;

public class PTZUseCommand {
	public static final int PTZ_ZOOM_OUT    = 0;
	public static final int PTZ_ZOOM_IN     = 1;
	public static final int PTZ_FOCUS_NEAR  = 2;
	public static final int PTZ_FOCUS_FAR   = 3;
	public static final int PTZ_IRIS_CLOSE  = 4;
	public static final int PTZ_IRIS_OPEN   = 5;
	public static final int PTZ_STOP_ZOOM   = 6;
	public static final int PTZ_STOP_FOCUS  = 7;
	public static final int PTZ_STOP_IRIS   = 8;
}
