/*
 * Plain holder for a time of day as hour, minute and second, each starting at zero.
 */
package com.zennenor.android.red;

public class Time {
	private static final String TAG = "Time";
	
	private static final boolean DEBUG_LOG = false;
	
	public int hour = 0;
	public int minute = 0;
	public int second = 0;
}
