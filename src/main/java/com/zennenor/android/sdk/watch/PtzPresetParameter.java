/*
 * Holds preset labels, with the constants capping presets at 16 and each label at 16. The label
 * array stays null until it is filled.
 */
package com.zennenor.android.sdk.watch;

public class PtzPresetParameter {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "PtzPresetParameter";

	public static final char MAX_LEN_PTZ_PRESET = 16;
	public static final char MAX_NUM_PTZ_PRESET = 16;	

	public byte[][] _szPresetLabel = null;   /*label of preset*/
	
}
