/*
 * Wraps one native object behind a long handle, made by create() in the constructor and released
 * at most once by destroy through finalize. Public methods forward to matching native methods for
 * connecting, camera selection, date and time list requests, playback controls, jumps by time,
 * hour, event or position, and event queries. Only the connect and requestTimeList overloads
 * transform their arguments before forwarding; every other call passes them through unchanged.
 */
package com.zennenor.android.red.searcher;

import com.zennenor.android.red.Date;
import com.zennenor.android.red.Time;
import com.zennenor.android.sdk.util.StringUtil;

import java.nio.ByteBuffer;

public class Searcher {
	private static final String TAG = "Searcher";

	private static final boolean DEBUG_LOG = false;

	public Searcher() {
		// _peer's initializer of 0 runs before this body, so the handle from create() is what the
		// field keeps.
		_peer = create();
	}

	private synchronized void destroy() {
		// Zeroing _peer after the native release makes later calls do nothing, and synchronized
		// keeps two callers from releasing the same handle.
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
	 * Held here but never read by this class; a null listener is allowed.
	 */
	private SearcherListener _listener = null;

	// native method begin

	private native boolean nativeIsConnecting();

	private native boolean nativeIsConnected();

	private native int nativeCameraCount();

	private native int nativeConnect(int connection_type, String address, int port, ByteBuffer user_id, String password);

	private native void nativeDisconnect();

	private native void nativeSetCameraList(boolean[] cameras);

	private native boolean[] nativeGetCameraList();

	private native void nativeRequestDateList();

	private native void nativeRequestTimeList(Date year_month);

	private native void nativeStop();

	private native void nativePlay();

	private native void nativeRewind();

	private native void nativeFastforward();

	private native void nativeMoveTo(Time redTime);

	private native void nativeMoveToHour(Time redTime);

	private native void nativeQueryEvent(int camera, Time redBeginTime, Time redEndTime);

	private native void nativeMoveToEvent(int index);

	private native void nativeMoveToLast();

	private native void nativeMoveToFirst();

	private native void nativeMoveToNext();

	private native void nativeMoveToPrevious();

	private native boolean nativeIsSupport(int protocol);

	// native method end

	public void setListener(SearcherListener l) {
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

	public int connect(int connection_type, String address, int port, String user_id, String password) {
		// Falls back to UTF-8 for the user id when no charset is given.
		return connect(connection_type, address, port, user_id, password, "UTF-8");
	}

	public int connect(int connection_type, String address, int port, String user_id, String password, String charsetName) {
		// Only the user id is encoded to bytes in charsetName; the password reaches native code as
		// a String.
		ByteBuffer userId_buffer = StringUtil.getByteBuffer(user_id, charsetName);
		return nativeConnect(connection_type, address, port, userId_buffer, password);
	}

	public void disconnect() {
		nativeDisconnect();
	}

	public void requestDateList() {
		nativeRequestDateList();
	}

	public void requestTimeList(int year, int monthOfYear, int dayOfMonth) {
		// A fresh Date is built on each call and handed to the Date overload.
		Date redDate = new Date();
		redDate.year  = year;
		// monthOfYear is zero-based: 0 becomes month 1 and 11 becomes month 12, while year and day
		// pass through unchanged.
		redDate.month = monthOfYear + 1;
		redDate.day   = dayOfMonth;

		requestTimeList(redDate);
	}

	public void requestTimeList(Date redDate) {
		nativeRequestTimeList(redDate);
	}

	public void setCameraList(boolean[] cameras) {
		nativeSetCameraList(cameras);
	}

	public boolean[] getCameraList() {
		return nativeGetCameraList();
	}

	public void stop() {
		nativeStop();
	}

	public void play() {
		nativePlay();
	}

	public void rewind() {
		nativeRewind();
	}

	public void fastforward() {
		nativeFastforward();
	}

	public void moveToLast() {
		nativeMoveToLast();
	}

	public void moveToFirst() {
		nativeMoveToFirst();
	}

	public void moveToNext() {
		nativeMoveToNext();
	}

	public void moveToPrevious() {
		nativeMoveToPrevious();
	}

	public void moveTo(Time redTime) {
		nativeMoveTo(redTime);
	}

	public void moveToHour(Time redTime) {
		nativeMoveToHour(redTime);
	}

	public void queryEvent(int camera, Time redBeginTime, Time redEndTime) {
		// The camera index and both Time bounds go to native code as given; this side does not
		// check that the begin time precedes the end time.
		nativeQueryEvent(camera, redBeginTime, redEndTime);
	}

	public void moveToEvent(int index) {
		// The index is forwarded as is; this class keeps no event list to check it against.
		nativeMoveToEvent(index);
	}

	public boolean isSupport(int protocol) {
		return nativeIsSupport(protocol);
	}
}
