/*
 * Byte codes for a camera's PTZ support: none, normal or advanced.
 */
package com.zennenor.android.sdk.watch;

public class PtzStatus {
	public static final byte NONE     = 0;
	public static final byte NORMAL   = 1;
	public static final byte ADVANCED = 2;
}
