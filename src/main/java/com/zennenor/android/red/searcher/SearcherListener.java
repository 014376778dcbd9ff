/*
 * Callback contract with eight methods, for connecting and disconnecting, received date, time and
 * event lists, loaded frames with size and tick, stopped frames, and the case where no frame is
 * loaded.
 */
package com.zennenor.android.red.searcher;

import com.zennenor.android.red.Date;
import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.Event;
import com.zennenor.android.red.RString;

public interface SearcherListener {
	void onConnected();

	void onDisconnected(int reason, int errorCode);

	void onReceiveDateList(Date[] dateList);

	void onReceiveTimeList(boolean[] timeList);

	void onReceiveEventList(Event[] eventList);

	void onFrameLoaded(int index, RString title, DateTime dateTime, long tick, int width, int height);

	void onFrameStopped(int reason);

	void onNoFrameLoaded();
}
