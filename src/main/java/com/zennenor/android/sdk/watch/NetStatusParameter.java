package com.zennenor.android.sdk.watch;

/**
 * _camStatus holds CameraStatus codes and _covertLevel holds CovertLevel codes, one entry per
 * camera up to _cameraCount.
 */
public class NetStatusParameter {
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "NetStatusParameter";
	
	public static final byte MAX_LEN_CAMERA_TITLE = 31; 
	public static final byte MAX_LEN_DESCRIPTION = 31;
	
	public long _sensorCount;
	public long _cameraCount;		          /*<Out> maximum cameras */
	public byte[][] _szCameraDesc;	    	  /*<Out> Camera description */
	public byte[]   _szSiteDesc;	          /*<Out> Site description */
	public byte[]   _ptzAvailable;	          /*<Out> support ptz ability */
	public byte[] _camStatus;				/*<Out> indicate actual camera status*/
	public byte[] _covertLevel;				/*<Out> indicate camera state as covertlevel*/
}
