package com.zennenor.android.red;

/**
 * Integer codes for a camera's state, as held in Status.cameraStatus.
 */
public class CameraStatus {
	/** a camera is inactive */
	public static final int CS_INACTIVE = 0;
	/** a camera is active */
	public static final int CS_ACTIVE = 1;
	/** a camera has no video */
	public static final int CS_NO_VIDEO = 2;
	public static final int CS_COVERT_LV_1 = 3;
	public static final int CS_COVERT_LV_2 = 4;
}
