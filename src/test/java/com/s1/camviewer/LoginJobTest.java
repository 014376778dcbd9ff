/*
 * Drives the login screen through Host with a fresh app state before each test. A wrong password
 * shows its dialog and leaves the login screen on top; the right password, with saving checked,
 * opens the controller list, and a second launch reads the saved id, password and check box back.
 * An account with no controllers shows the unregistered message, and its list stays in place when
 * live or settings is pressed. With no list at all, opening the settings screen lands on the login
 * screen.
 */
package com.s1.camviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.s1.camviewer.activity.ConnItemListView;
import com.s1.camviewer.activity.ItemInfoView;
import com.s1.camviewer.activity.LoginView_New;

import standin.Host;

/** J1: log in, see the account's controllers with their type labels; the next start fills in the saved login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
	@Before
	public void freshInstall() {
		// Saved files and static fields outlive a test in this JVM, so they are cleared here to
		// stop one test's login leaking into the next.
		LoginSteps.freshApp();
	}

	@Test
	public void wrongPasswordThenLoginListsControllersAndNextStartFillsSavedLogin() {
		Host host = Host.launch();
		host.type(R.id.id_edit_text, "user01");
		host.type(R.id.pass_edit_text, "wrong1");
		host.click(R.id.login_img_button);
		assertTrue(host.waitFor(() -> host.texts().contains("로그인 비밀번호가 맞지 않습니다."), 20000));
		// The positive button closes the wrong-password dialog, after which the login screen has
		// to be on top again.
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.waitFor(() -> host.top() instanceof LoginView_New, 5000));

		// Only the password is typed again; the check after the relaunch expects "user01" to have
		// been saved, so the id field must still hold it.
		host.type(R.id.pass_edit_text, "pass01");
		host.check(R.id.check_pwd_save, true);
		host.click(R.id.login_img_button);
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView, 20000));
		String screen = host.texts();
		// Each controller name is followed by the type label its row shows, checked here only as
		// text somewhere on the screen.
		String[] rows = { "현관", "세콤아이네트(TSC-0925)", "거실", "세콤리모콘(무선IP카메라)", "매장", "세콤V 라이트",
				"사무실", "세콤아이 싱글", "창고동", "세콤아이스마트(삼성)", "공장", "네트워크영상시스템" };
		for (String text : rows) {
			assertTrue(text + " in " + screen, screen.contains(text));
		}

		// A second launch stands for the next start: the fields are read from what the successful
		// login saved.
		Host again = Host.launch();
		assertEquals("user01", ((TextView) again.top().findViewById(R.id.id_edit_text)).getText().toString());
		assertEquals("pass01", ((TextView) again.top().findViewById(R.id.pass_edit_text)).getText().toString());
		assertTrue(((CheckBox) again.top().findViewById(R.id.check_pwd_save)).isChecked());
	}

	@Test
	public void anAccountWithoutControllersKeepsItsListStillAndAnEmptyListSendsSettingsToLogin() {
		Host host = LoginSteps.login("nodev01", "pass01");
		assertTrue(host.texts().contains(host.top().getString(R.string.unregistered_phone)));
		// Back closes the unregistered-phone dialog so that the list buttons can be pressed.
		Host.dialog().onBackPressed();
		host.click(R.id.btn_live);
		host.click(R.id.btn_setting);
		assertTrue(host.top() instanceof ConnItemListView);

		// the settings screen opened with no list at all (say, after the process was restarted)
		LoginSteps.freshApp();
		Host again = Host.start(new Intent(RuntimeEnvironment.getApplication(), ItemInfoView.class));
		assertTrue(again.top() instanceof LoginView_New);
	}
}
