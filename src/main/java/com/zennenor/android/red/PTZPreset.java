/*
 * Holds a preset count alongside a two-dimensional byte array of preset data.
 */
package com.zennenor.android.red;

public class PTZPreset {
	public int numberOfPreset;
	public byte preset[][];
}
