package com.zennenor.android.mobile;

import com.s1.camviewer.MainApp;
import com.zennenor.android.red.Date;
import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.Event;
import com.zennenor.android.red.RString;
import com.zennenor.android.red.searcher.SearcherListener;

/**
 * Searcher 콜백을 MainApp.idis_main 으로 넘긴다.
 */
public class DefaultSearcherListener implements SearcherListener {

	public DefaultSearcherListener() {
	}

	@Override
	public void onConnected() {
		MainApp.idis_main.search_onConnected();
	}

	@Override
	public void onDisconnected(int reason, int errorCode) {
		MainApp.idis_main.search_onDisconnected(reason);
	}

	@Override
	public void onReceiveDateList(Date[] dateList) {
		MainApp.idis_main.search_onReceiveDateList(dateList);
	}

	@Override
	public void onReceiveTimeList(boolean[] timeList) {
		MainApp.idis_main.search_onReceiveTimeList(timeList);
	}

	@Override
	public void onReceiveEventList(Event[] eventList) {
	}

	@Override
	public void onFrameLoaded(int index, RString title, DateTime dateTime, long tick, int width, int height) {
		MainApp.idis_main.search_onFrameLoaded(index, title, dateTime, tick, width, height);
	}

	@Override
	public void onFrameStopped(int reason) {
		MainApp.idis_main.search_onFrameStopped(reason);
	}

	@Override
	public void onNoFrameLoaded() {
		MainApp.idis_main.search_onNoFrameLoaded();
	}
}
