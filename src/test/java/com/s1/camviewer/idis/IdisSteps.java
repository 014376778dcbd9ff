package com.s1.camviewer.idis;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.zennenor.android.mobile.VideoPlayer;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.activity.ConnItemListView;
import com.s1.camviewer.activity.ItemInfoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** The user's steps that the IDIS tests share: from the start to the controller, and the date dialog. */
final class IdisSteps {
	static final String IDIS_MAC = "00-1A-2B-00-00-03";
	private static final List<Idis_Main> KEEP = new ArrayList<>();

	private IdisSteps() {
	}

	/**
	 * A fresh install: starts the app, logs in, picks the IDIS controller's row and saves its
	 * device ID and password in ItemInfoView; returns with the list on top and the row picked.
	 */
	static Host toIdisController(String deviceId, String devicePass) {
		keepPlayers();
		for (String name : new String[] { "login_id_new.ini", "login_pwd.ini", "mobilezoom.ini", "secu.ini", "secu_id.ini" }) {
			new File(Host.DATA_DIR, name).delete();
		}
		Host host = Host.launch();
		host.type(R.id.id_edit_text, "user01");
		host.type(R.id.pass_edit_text, "pass01");
		host.click(R.id.login_img_button);
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView, 20000));
		int row = -1;
		for (int i = 0; i < Main_Structure.getCNTSize(); i++) {
			if (IDIS_MAC.replace("-", "").equalsIgnoreCase(Main_Structure.getStr_CNTList(i).getMAC().replace("-", ""))) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		host.row(row);
		host.click(R.id.btn_setting);
		assertTrue(host.top() instanceof ItemInfoView);
		host.type(R.id.item_id_edit_text, deviceId);
		host.type(R.id.item_pwd_edit_text, devicePass);
		host.click(R.id.confirm_button);
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
		return host;
	}

	/**
	 * Idis_Main.finalize clears the player array that all Idis_Mains share (a static field). The
	 * app makes one Idis_Main a process, the test runner one a test: the earlier ones are finalized
	 * now, before this app runs, and this app's players are kept.
	 */
	private static void keepPlayers() {
		VideoPlayer[] players = Idis_Main.mVideoPlayer;
		KEEP.add(MainApp.idis_main);
		System.gc();
		System.runFinalization();
		Idis_Main.mVideoPlayer = players;
	}

	/** Presses a list button (live or search) and answers the mobile-data dialog. */
	static void press(Host host, int button) {
		host.click(button);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the search screen's date dialog, picks a date (month 1-12) and hour, and presses OK. */
	static void chooseTime(Host host, int year, int month, int day, int hour) {
		assertTrue(host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.datepicker) != null, 20000));
		((DatePicker) Host.dialog().findViewById(R.id.datepicker)).updateDate(year, month - 1, day);
		TimePicker time = Host.dialog().findViewById(R.id.timepicker);
		time.setHour(hour);
		time.setMinute(0);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}
}
