/*
 * Holds one StreamBufferItem of iSize bytes, made in the constructor, and logs the pool's name on
 * creation. GetFree returns that same item on every call.
 */
package com.samsung.ipolis;

import android.util.Log;

import java.util.ArrayList;

public class MemoryPool {
	
	StreamBufferItem			mSBI;
	ArrayList<StreamBufferItem>	marFree;
	String						mStrName;
	
	public MemoryPool(String strName, int iCount, int iSize) {
		
		mStrName	= strName;
		
		Log.d("iPOLiS", "[MemoryPool] Memory Pool created : " +mStrName);
		
		mSBI		= new StreamBufferItem(iSize);
	}
	
	public StreamBufferItem GetFree() {
		
		return mSBI;
	}
	
	public void Release(StreamBufferItem sbi) {
	}
}
