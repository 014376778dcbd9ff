package com.s1.camviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.s1.camviewer.MainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

/** J3: a point-of-sale program starts the login screen with its data in the extra "param". */
@RunWith(RobolectricTestRunner.class)
public class PosLaunchTest {

	@Test
	public void posParamEndsInItsFailureMessage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginView_New.class);
		intent.putExtra("param", "posdata");
		Host host = Host.start(intent);

		// Packet_POS's header, separators, cipher and Key.MOBILEZOOM_KEY_DATA are hidden (blank),
		// so the data is refused and the ordinary login screen follows the message.
		assertEquals("pos 프로그램으로 부터 데이터를 받아오는데 실패 했습니다", ShadowToast.getTextOfLatestToast());
		// The flag stays false when the data is refused.
		assertFalse(MainApp.Pos_flag);
		assertTrue(host.top() instanceof LoginView_New);
		assertTrue(host.top().findViewById(com.s1.camviewer.R.id.id_edit_text).isShown());

		// data without its number part is refused the same way
		ShadowToast.reset();
		// putExtra replaces "param" on the same intent.
		Host empty = Host.start(intent.putExtra("param", ""));
		assertTrue(empty.top() instanceof LoginView_New);
		assertEquals("pos 프로그램으로 부터 데이터를 받아오는데 실패 했습니다", ShadowToast.getTextOfLatestToast());
	}
}
