/*
 * Integer codes for the two connection kinds, DIRECT and VIA_DVRNS.
 */
package com.zennenor.android.red;

public class ConnectionType {
	public static final int DIRECT = 0;
	public static final int VIA_DVRNS = 1;
}
