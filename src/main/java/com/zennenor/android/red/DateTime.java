/*
 * Pairs a Date and a Time, each created fresh for every instance.
 */
package com.zennenor.android.red;

public class DateTime {
	private static final String TAG = "DateTime";
	
	private static final boolean DEBUG_LOG = false;
	
	public Date date = new Date();
	public Time time = new Time();
}
