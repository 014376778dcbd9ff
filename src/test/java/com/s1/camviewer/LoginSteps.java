package com.s1.camviewer;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.activity.ConnItemListView;
import com.s1.camviewer.activity.ItemInfoView;

import standin.Host;

/** The user's steps the job tests share: a fresh install, the login, a row's device login, live. */
public final class LoginSteps {
	private LoginSteps() {
	}

	/** A newly installed app in a new process: no saved files, no state left by an earlier run. */
	public static void freshApp() {
		// Any of these files left over would make the next launch start with a saved login. delete
		// returns false when a file is absent, and that is ignored.
		for (String name : new String[] { "login_id_new.ini", "login_pwd.ini", "mobilezoom.ini", "secu.ini", "secu_id.ini" }) {
			new File(Host.DATA_DIR, name).delete();
		}
		// Static fields outlive each test in one JVM and must be reset by hand.
		MainApp.ListEmpty = false;
		MainApp.Pos_flag = false;
		MainApp.cnt_selected = 0;
		Main_Structure.setCNTSize(0);
		Main_Structure.free_struct();
	}

	/** Starts the app and logs in; returns with the controller list on top. */
	public static Host login(String id, String pw) {
		Host host = Host.launch();
		host.type(R.id.id_edit_text, id);
		host.type(R.id.pass_edit_text, pw);
		host.click(R.id.login_img_button);
		assertTrue("controller list", host.waitFor(() -> host.top() instanceof ConnItemListView, 20000));
		return host;
	}

	/** The list row of the controller with this MAC. */
	public static int rowOf(String mac) {
		// Exact string match on the MAC, first match wins. The row index follows the list's order.
		for (int i = 0; i < Main_Structure.getCNTSize(); i++) {
			if (mac.equals(Main_Structure.getStr_CNTList(i).getMAC())) {
				return i;
			}
		}
		// A MAC not in the list fails the test at once instead of clicking a wrong row.
		throw new AssertionError("no row for " + mac);
	}

	/** From the list: picks the row and saves the device ID and password in its settings; returns on the list. */
	public static void saveDeviceLogin(Host host, int row, String id, String pass) {
		host.row(row);
		host.click(R.id.btn_setting);
		// Checked without waiting: the settings screen is expected on top as soon as the click
		// returns.
		assertTrue("settings", host.top() instanceof ItemInfoView);
		host.type(R.id.item_id_edit_text, id);
		host.type(R.id.item_pwd_edit_text, pass);
		host.click(R.id.confirm_button);
		assertTrue("back on the list", host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
	}

	/** Presses a list button (live or search) and answers the mobile-data dialog with OK. */
	public static void press(Host host, int button) {
		host.click(button);
		// Assumes the mobile-data dialog is showing. Its OK button is what lets the connect go
		// ahead.
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** From the list: saves the device login on the row of mac, presses live and answers OK to mobile data. */
	public static void live(Host host, String mac, String id, String pass) {
		saveDeviceLogin(host, rowOf(mac), id, pass);
		press(host, R.id.btn_live);
	}
}
