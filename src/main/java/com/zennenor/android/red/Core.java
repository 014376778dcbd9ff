/*
 * Exposes the DVRNS server address and port kept by a native object through static methods. The
 * first static call loads CoreHolder, whose static initializer builds the single Core and stores
 * the native handle returned by create in _peer. Every getter and setter then forwards to a native
 * method on that one instance.
 */
package com.zennenor.android.red;

import com.zennenor.android.sdk.util.DomainName;

public class Core {
	private static final String TAG = "Core";
	
	private static final boolean DEBUG_LOG = false;
	
	private static class CoreHolder {
		private static final String TAG = "CoreHolder";
		
		private static final boolean DEBUG_LOG = false;
		
		public static final Core instance;
		
		static {
			instance = new Core();
			// Runs once under the JVM's class-initialization lock, so create is called for just
			// one handle.
			instance._peer = instance.create();
		}
	}
	
	private long _peer = 0;
	
	private Core() {
		
	}
	
	private synchronized void destroy() {
		// The zero check and reset make any destroy call after the first do nothing.
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}
	
	public static String dvrnsServerAddress() {
		return CoreHolder.instance.nativeDvrnsServerAddress();
	}
	
	public static int dvrnsServerPort() {
		return CoreHolder.instance.nativeDvrnsServerPort();
	}
	
	public static void setDvrnsServer(String dvrnsAddress, int dvrnsPort) {
		// The address goes through DomainName.resolve before it reaches native code.
		CoreHolder.instance.nativeSetDvrnsServer(DomainName.resolve(dvrnsAddress), dvrnsPort);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			CoreHolder.instance.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}

	private native long create();
	private native void destroy(long peer);
	
	private native String nativeDvrnsServerAddress();
	private native int nativeDvrnsServerPort();
	private native void nativeSetDvrnsServer(String dvrnsAddress, int dvrnsPort);
}
