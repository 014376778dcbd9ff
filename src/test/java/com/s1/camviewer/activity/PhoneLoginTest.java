package com.s1.camviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

/** J2: phone-number login at the old viewer server, then the local app password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

	@Test
	public void phoneNumberFetchesListThenAppPasswordRefusesEveryPassword() {
		Context app = RuntimeEnvironment.getApplication();
		// The number the app reads as the phone's own.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		// With no login.ini, the app treats this as a first start and asks for a new password
		// twice.
		new File(Host.DATA_DIR, "login.ini").delete();
		Host host = Host.launch();

		// Intro_Old asks the old viewer server for the number's controllers, then opens LoginView_Old
		host.tap(host.top().findViewById(R.id.text1));
		assertTrue(host.waitFor(() -> host.top() instanceof LoginView_Old, 15000));

		// the controllers that the old server knows for the number, with the types their tags give
		assertEquals(5, Main_Structure.getCNTSize());
		assertEquals("매장", Main_Structure.getStr_CNTList(2).getControllerName());
		assertEquals(3, Main_Structure.getStr_CNTList(2).getServiceType());
		assertEquals(5, Main_Structure.getStr_CNTList(2).getCamSize());
		assertEquals(13, Main_Structure.getStr_CNTList(4).getServiceType());

		// first start: the new password twice. Logic's two patterns are blank (hidden), so isEng()
		// holds for any text and check_pass() refuses a password of letters and digits.
		host.type(R.id.pwd_edit_text, "gate4712");
		host.type(R.id.rpwd_edit_text, "gate4712");
		host.click(R.id.login_img_button);

		// The refusal shows its message, clears the field and keeps the login screen.
		assertTrue(host.texts().contains(app.getString(R.string.pwd_num_eng_err_item_view)));
		Activity top = host.top();
		assertTrue(top instanceof LoginView_Old);
		assertEquals("", ((EditText) top.findViewById(R.id.pwd_edit_text)).getText().toString());
		// A refused password writes nothing.
		assertFalse(new File(Host.DATA_DIR, "login.ini").exists());
	}
}
