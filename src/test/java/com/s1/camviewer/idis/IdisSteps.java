package com.s1.camviewer.idis;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;

import standin.Host;

/** The user's steps that the IDIS tests share: from the start to the controller, and the date dialog. */
final class IdisSteps {
	static final String IDIS_MAC = "00-1A-2B-00-00-03";

	private IdisSteps() {
	}

	/**
	 * A fresh install: starts the app, logs in, picks the IDIS controller's row and saves its
	 * device ID and password in ItemInfoView; returns with the list on top and the row picked.
	 */
	static Host toIdisController(String deviceId, String devicePass) {
		LoginSteps.freshApp();
		Host host = LoginSteps.login("user01", "pass01");
		LoginSteps.saveDeviceLogin(host, LoginSteps.rowOf(IDIS_MAC), deviceId, devicePass);
		return host;
	}

	/** Waits for the search screen's date dialog, picks a date (month 1-12) and hour, and presses OK. */
	static void chooseTime(Host host, int year, int month, int day, int hour) {
		assertTrue(host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.datepicker) != null, 20000));
		host.pick(R.id.datepicker, year, month, day);
		host.pick(R.id.timepicker, hour, 0);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}
}
