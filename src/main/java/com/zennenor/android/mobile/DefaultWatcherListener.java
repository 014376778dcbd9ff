package com.zennenor.android.mobile;

import com.s1.camviewer.MainApp;
import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.Event;
import com.zennenor.android.red.PTZPreset;
import com.zennenor.android.red.RString;
import com.zennenor.android.red.Status;
import com.zennenor.android.red.watcher.WatcherListener;

/**
 * Watcher 콜백을 MainApp.idis_main 으로 넘긴다.
 */
public class DefaultWatcherListener implements WatcherListener {

	public DefaultWatcherListener() {
	}

	@Override
	public void onConnected() {
		MainApp.idis_main.watch_onConnected();
	}

	@Override
	public void onDisconnected(int reason, int errorCode) {
		MainApp.idis_main.watch_onDisconnected(reason);
	}

	@Override
	public void onStatusLoaded(Status redStatus) {
		MainApp.idis_main.watch_onStatusLoaded(redStatus);
	}

	@Override
	public void onFrameLoaded(int index, RString title, DateTime dateTime, long tick, int width, int height) {
		MainApp.idis_main.watch_onFrameLoaded(index, title, dateTime, tick, width, height);
	}

	@Override
	public void onEventLoaded(Event redEvent) {
		MainApp.idis_main.watch_onEventLoaded(redEvent);
	}

	@Override
	public void onReceivePtzPreset(int recvType, PTZPreset presetInfo) {
	}
}
