/*
 * Hands out slot numbers 0 to iMax-1 from a flag array, lowest free slot first, and keeps a count
 * of free slots.
 */
package com.samsung.ipolis;

public class MediaStreamPool {
	
	boolean[]	mbarPool;
	int			miCount;
	int			miMax;
	
	public MediaStreamPool(int iMax) {
		
		miMax	= iMax;
		miCount	= iMax;
		
		mbarPool	= new boolean[iMax];
		
		for (int i=0; i<iMax; i++) {
			mbarPool[i]	= false;
		}
	}
	
	public int FreeCount() {
		return miCount;
	} 
	
	/**
	 * Returns -1 when every slot is taken.
	 */
	public int Get() {
		
		for (int i=0; i<miMax; i++) {
			if (mbarPool[i] == false) {
				--miCount;
				mbarPool[i]	= true;
				
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * A slot that is already free is left alone, so miCount never goes above miMax.
	 */
	public void Release(int iChannel) {
		
		if (mbarPool[iChannel] == true) {
			++miCount;
			mbarPool[iChannel]	= false;
		}
	}
}
