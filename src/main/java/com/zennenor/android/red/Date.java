/*
 * Plain holder for a calendar date as year, month and day, each starting at zero.
 */
package com.zennenor.android.red;

public class Date {
	private static final String TAG = "Date";
	
	private static final boolean DEBUG_LOG = false;
	
	public int year = 0;
	public int month = 0;
	public int day = 0;
}
