/*
 * Callback contract with six methods, for connecting and disconnecting with reason and error
 * codes, status, loaded frames with size and tick, single events and PTZ presets.
 */
package com.zennenor.android.red.watcher;

import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.Event;
import com.zennenor.android.red.PTZPreset;
import com.zennenor.android.red.RString;
import com.zennenor.android.red.Status;

public interface WatcherListener {
	void onConnected();

	void onDisconnected(int reason, int errorCode);

	void onStatusLoaded(Status redStatus);

	void onFrameLoaded(int index, RString title, DateTime dateTime, long tick, int width, int height);

	void onEventLoaded(Event redEvent);

	void onReceivePtzPreset(int recvType, PTZPreset presetInfo);
}
