/*
 * Native bindings to C-style memory routines, with native addresses carried as long values;
 * allocateByteArray builds a Java byte array from a native address and a length.
 */
package com.zennenor.android.sdk.util;

public class PeerMemory {
	
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "PeerMemory";
	
	public static native long malloc(long size);
	public static native long realloc(long ptr, long size);
	public static native void free(long ptr);
	public static native long memcpy(long dst, long src, long size);
	public static native void memset(long dst, int ilch, long size);
	
	/*
	 * 	alloc byte array from peer array
	 *  to java array.
	 */
	public static native byte[] allocateByteArray(long peer, long size);

}
