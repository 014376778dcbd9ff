/*
 * Wraps one native object behind a long handle, made by create() in the constructor and released
 * at most once by destroy through finalize. Each public method forwards to a matching native
 * method, and the camera list and PTZ calls return a boolean. The single connect encodes the user
 * id to bytes in the caller's charset and tells native code whether the password is already
 * encrypted.
 */
package com.zennenor.android.red.watcher;

import com.zennenor.android.sdk.util.StringUtil;

import java.nio.ByteBuffer;

public class Watcher {
	private static final String TAG = Watcher.class.getSimpleName();

	private static final boolean DEBUG_LOG = false;

	public Watcher() {
		// The initializer setting _peer to 0 runs first, so the field ends up holding the handle
		// from create().
		_peer = create();
	}

	private synchronized void destroy() {
		// A zero handle means it was never made or is already released, so repeat calls are
		// no-ops.
		if (_peer != 0) {
			destroy(_peer);
			_peer = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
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
	/**
	 * Stored but not read by this class; null is accepted.
	 */
	private WatcherListener _listener = null;

	// native method begin

	private native boolean nativeIsConnecting();

	private native boolean nativeIsConnected();

	private native int nativeCameraCount();

	private native String nativeMacAddress();

	private native int nativeConnect(int connectionType, String address, int port, ByteBuffer userId, String password, boolean isPasswordEncrypted);

	private native void nativeDisconnect();

	private native boolean nativeSetCameraList(boolean[] cameras, int size);

	private native boolean nativeGetCameraList(boolean[] cameras, int size);

	private native boolean nativeMovePTZ(int index, int command, int method);

	private native boolean nativeUsePTZ(int index, int command, int method);

	private native boolean nativeRequestPTZPresetList(int index);

	private native boolean nativeMovePTZPreset(int index, int preset);

	private native boolean nativeIsSupport(int protocol);

	// native method end

	public void setListener(WatcherListener l) {
		_listener = l;
	}

	public boolean isConnecting() {
		return nativeIsConnecting();
	}

	public boolean isConnected() {
		return nativeIsConnected();
	}

	public int cameraCount() {
		return nativeCameraCount();
	}

	public boolean isSupport(int protocol) {
		return nativeIsSupport(protocol);
	}

	public String macAddress() {
		return nativeMacAddress();
	}

	public int connect(int connection_type, String address, int port, String user_id, String password, String charsetName, boolean isPasswordEncrypted) {
		// There is no UTF-8 default here, so charsetName must be supplied; the password stays a
		// String.
		ByteBuffer userId_buffer = StringUtil.getByteBuffer(user_id, charsetName);
		return nativeConnect(connection_type, address, port, userId_buffer, password, isPasswordEncrypted);
	}

	public void disconnect() {
		nativeDisconnect();
	}

	/**
	 * The array and size go to native code as given; this side does not compare size with
	 * cameras.length.
	 */
	public boolean setCameraList(boolean[] cameras, int size) {
		return nativeSetCameraList(cameras, size);
	}

	public boolean getCameraList(boolean[] cameras, int size) {
		return nativeGetCameraList(cameras, size);
	}

	/**
	 * command and method are plain ints passed without range checks; PTZMoveCommand and
	 * PTZMoveMethod in this package define codes 0 to 8 and 0 to 1.
	 */
	public boolean movePTZ(int index, int command, int method) {
		return nativeMovePTZ(index, command, method);
	}

	/**
	 * Forwards the same way as movePTZ; PTZUseCommand in this package defines the codes 0 to 8.
	 */
	public boolean usePTZ(int index, int command, int method) {
		return nativeUsePTZ(index, command, method);
	}

	public boolean requestPTZPresetList(int index) {
		return nativeRequestPTZPresetList(index);
	}

	public boolean movePTZPreset(int index, int preset) {
		return nativeMovePTZPreset(index, preset);
	}
}
