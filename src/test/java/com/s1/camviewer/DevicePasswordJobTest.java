package com.s1.camviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.s1.camviewer.activity.S1CamView;

import standin.Host;

/** J4: a controller's device ID and password, saved in ItemInfoView and used by the next connect. */
@RunWith(RobolectricTestRunner.class)
public class DevicePasswordJobTest {
	@Before
	public void freshInstall() {
		LoginSteps.freshApp();
	}

	@Test
	public void savedDeviceLoginIsHandedBackAndUsedByTheNextConnect() {
		Host host = LoginSteps.login("user01", "pass01");
		LoginSteps.saveDeviceLogin(host, 0, "admin", "1234");
		// The saved login must be in the file before the connect below reads it.
		assertTrue(new File(Host.DATA_DIR, "mobilezoom.ini").length() > 2);

		LoginSteps.press(host, R.id.btn_live); // 모바일 데이터 사용
		// A one-element array lets the lambda hand the found intent out, since captured locals
		// must be effectively final.
		Intent[] viewer = new Intent[1];
		assertTrue(host.waitFor(() -> (viewer[0] = started(S1CamView.class)) != null, 20000));
		assertEquals("admin", viewer[0].getStringExtra("ID"));
		assertEquals("1234", viewer[0].getStringExtra("PASS"));
	}

	/** The intent the app started the given screen with, if it has since the last call. */
	private static Intent started(Class<?> screen) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedActivity consumes the queue, so intents for other screens skipped here are
		// gone for later calls.
		for (Intent intent; (intent = app.getNextStartedActivity()) != null;) {
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		return null;
	}
}
