package com.zennenor.android.sdk.watch;

/**
 * Per-camera arrays are indexed by camera; titles and descriptions take at most 31 bytes each.
 */
public class NetDeviceStatusParameter {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "NetDeviceStatusParameter";
	
	public static final byte MAX_LEN_CAMERA_TITLE = 31; 
	public static final byte MAX_LEN_DESCRIPTION = 31; 	
	
	public byte[][] _szCameraDescription;   /*<Out> Camera description*/
	public byte[] _szSiteDescription;       /*<Out> Site description */   
	public byte[] _ptzStatus;               /*<Out> 0:none, 1:normal, 2:advanced*/
	public byte[] _cameraCovertLevel;       /*<Out> covert level */	
	public byte[] _cameraStatus;            /*<Out> display camera status */
}
