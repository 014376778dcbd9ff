package com.zennenor.android.sdk.watch;

/**
 * Wide preset table: up to 128 labels of at most 16 bytes each.
 */
public class PtzInfo128Parameter {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "PtzInfo128Parameter";

	public static final char MAX_LEN_PTZ_PRESET = 16;
	public static final char MAX_NUM_PTZ_PRESET128 = 128;	

	public long _nID;         /*[OUT] camera id*/
	public long _nComPort;     /*[OUT] connected com port num*/
	public long _nModel;       /*[OUT] connected model num*/
	public long _byteHeader;   /*[OUT] byte header*/	
	public byte[][] _szPresetLabel = null;   /*label of preset*/
	
}
