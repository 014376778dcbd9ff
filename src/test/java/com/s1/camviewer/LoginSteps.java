package com.s1.camviewer;

import static org.junit.Assert.assertTrue;

import java.io.File;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.activity.ConnItemListView;

import standin.Host;

/** Shared steps of the login-area tests. */
final class LoginSteps {
	private LoginSteps() {
	}

	/** A newly installed app in a new process: no saved files, no state left by an earlier run. */
	static void freshApp() {
		for (String name : new String[] { "login_id_new.ini", "login_pwd.ini", "mobilezoom.ini", "secu.ini", "secu_id.ini" }) {
			new File(Host.DATA_DIR, name).delete();
		}
		MainApp.ListEmpty = false;
		MainApp.Pos_flag = false;
		MainApp.cnt_selected = 0;
		Main_Structure.setCNTSize(0);
		Main_Structure.free_struct();
	}

	/** Starts the app and logs in; returns with the controller list on top. */
	static Host login(String id, String pw) {
		Host host = Host.launch();
		host.type(R.id.id_edit_text, id);
		host.type(R.id.pass_edit_text, pw);
		host.click(R.id.login_img_button);
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView, 20000));
		return host;
	}
}
