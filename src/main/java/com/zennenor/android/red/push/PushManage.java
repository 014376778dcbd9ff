/*
 * Wraps one native object behind a long handle: create() makes it in the constructor, and destroy,
 * reached through finalize, releases it at most once. Every public method passes its arguments
 * unchanged to a matching native method. These cover reading and setting the server address and
 * port, and two registration calls that report their result as a boolean.
 */
package com.zennenor.android.red.push;

public class PushManage {
	private static final String TAG = PushManage.class.getSimpleName();

	private static final boolean DEBUG_LOG = false;

	public PushManage() {
		// The field initializer setting _peer to 0 runs before this body, so after construction
		// _peer holds the handle from create().
		_peer = create();
	}

	/**
	 * Synchronized, and _peer is zeroed after the native release, so a second call sees 0 and does
	 * nothing.
	 */
	private synchronized void destroy() {
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Any Exception is printed and not rethrown; super.finalize() in the finally block
			// runs either way.
			destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}
	}

	// members begin
	private native long create();

	private native void destroy(long peer);

	// members end

	private long _peer = 0;

	// native method begin

	private native String nativeServerAddress();

	private native int nativeServerPort();

	private native void nativeSetPushManageServer(String address, int port);

	private native boolean nativeRegisterDeviceToken(String deviceUDID,
			String newToken, String oldToken, String appId);

	private native boolean nativeRegisterPushService(String deviceUDID,
			String deviceToken, String registerName, byte[] macAddress, boolean usePushService, String appId);

	// native method end

	public String serverAddress() {
		return nativeServerAddress();
	}

	public int serverPort() {
		return nativeServerPort();
	}

	public void setPushManageServer(String address, int port) {
		nativeSetPushManageServer(address, port);
	}

	public boolean registerDeviceToken(String deviceUDID, String newToken,
			String oldToken, String appId) {
		return nativeRegisterDeviceToken(deviceUDID, newToken, oldToken, appId);
	}

	public boolean registerPushService(String deviceUDID, String deviceToken,
			String registerName, byte[] macAddress, boolean usePushService, String appId) {
		return nativeRegisterPushService(deviceUDID, deviceToken, registerName, macAddress, usePushService, appId);
	}
}
