package com.s1.camviewer;

import com.s1.camviewer.idis.Idis_Main;

import java.util.ArrayList;
import java.util.List;

/**
 * MainApp as the tests start it (Robolectric takes "Test" + the manifest's application class when
 * there is one). Each test starts the app anew, and so makes an Idis_Main; an earlier one's
 * finalize would clear the player array that all of them share (a static field), in the middle of
 * a later test. Here every one is kept for the run, as the phone keeps its one for the process.
 */
public class TestMainApp extends MainApp {
	/**
	 * Static, so it outlives each app instance. It is never cleared and grows by one per started
	 * app.
	 */
	private static final List<Idis_Main> KEEP = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Added after super.onCreate, so the instance held is the one that run made.
		KEEP.add(idis_main);
	}
}
