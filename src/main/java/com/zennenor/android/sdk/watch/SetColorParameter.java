/*
 * Codes for changing an image color setting. Type picks brightness, contrast, saturation or hue,
 * and Value gives a step of +1 or -1.
 */
package com.zennenor.android.sdk.watch;

public class SetColorParameter {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "SetColorParameter";

	public static class Type{
		public static final int CTRL_BRIGHT     = 0;
		public static final int CTRL_CONTRAST   = 1;
		public static final int CTRL_SATURATION = 2;
		public static final int CTRL_HUE        = 3;
		/**
		 * CTRL_REVERT is -1, outside the 0 to 3 range of adjustable settings.
		 */
		public static final int CTRL_REVERT     = -1;	
	}
	
	public static class Value{
		public static final int INCREASE = 1;
		public static final int DECREASE = -1;
	}
}
