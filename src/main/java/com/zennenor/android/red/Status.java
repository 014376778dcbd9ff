/*
 * Per-camera state arrays, empty by default; cameraCount is set separately from their lengths.
 */
package com.zennenor.android.red;

public class Status {
	private static final String TAG = "Status";
	
	private static final boolean DEBUG_LOG = false;
	
	public int cameraCount;
	public int[] cameraStatus = new int[0];
	public boolean[] isPTZ = new boolean[0];
	public RString[] cameraDescription = new RString[0];
}
