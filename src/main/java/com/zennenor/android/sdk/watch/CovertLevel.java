/*
 * Byte codes for a camera's covert level: normal or one of two covert levels.
 */
package com.zennenor.android.sdk.watch;

public class CovertLevel {

	public static final byte NORMAL	 = 0;
	public static final byte COVERT1 = 1;
	public static final byte COVERT2 = 2;

}
