package com.zennenor.android.red;

/**
 * An enumeration of supported features.
 */
public class RemoteSupportType {
	/**
	 * Integer codes naming remote features a device may support.
	 */
	public static final int SUPPORT_PUSH_NOTIFICATION = 0;
	public static final int SUPPORT_EVENT_SEARCH = 1;
}
