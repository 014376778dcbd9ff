package com.s1.camviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ImageView;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.DvrFrames;
import standin.Host;
import standin.ItxDvrServer;

/** J9: the ITX DVR (service type 11) from the start: camera list, live frames, PTZ pad, exit, wrong password. */
@RunWith(RobolectricTestRunner.class)
public class ItxDvrTest {
	static final String MAC = "00-1A-2B-00-00-0B";

	@Test
	public void cameraListLiveViewAndPad() {
		Host host = toCameraList("itx1234");
		host.row(0);
		assertTrue("viewer", host.waitFor(() -> host.top() instanceof S1CamView_ITX, 60000));
		ImageView video = (ImageView) host.top().findViewById(R.id.cam_video_view);
		// The viewer swaps red and blue (its fix for 4.0+ phones): camera 1's red shows as blue.
		int red = DvrFrames.colour(1);
		// Swaps the red and blue bytes of 0xRRGGBB: 0xFF0000 becomes 0x0000FF.
		int shown = (red & 0x00FF00) | ((red >> 16) & 0xFF) | ((red & 0xFF) << 16);
		assertTrue("camera 1's frames", host.waitFor(() -> CamFlow.near(CamFlow.shown(video), shown), 60000));

		long pressed = System.nanoTime();
		CamFlow.pressPadLeft(host);
		// Under 400 ms shows the press returns before the stop is sent.
		assertTrue("the press does not wait for the stop", System.nanoTime() - pressed < 400_000_000L);
		// Both the press and the stop lines must reach the DVR's log, in any order.
		assertTrue("pad left then stop reached the DVR", host.waitFor(() ->
				ItxDvrServer.log().contains("ptz " + MAC + " 1 1") && ItxDvrServer.log().contains("ptz " + MAC + " 1 0"), 20000));

		// Back ends the session once: one closing box, back on the camera list
		host.back();
		assertTrue(host.waitFor(() -> host.top() instanceof CamListView_ITX, 20000));
		// Counts every dialog shown in this test, so a second closing box on Back would make this
		// 2.
		int closing = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			closing += d instanceof ProgressDialog
					&& "카메라로부터 접속을 종료중입니다.".contentEquals(shadowOf((ProgressDialog) d).getMessage()) ? 1 : 0;
		}
		assertEquals(1, closing);
	}

	@Test
	public void wrongPasswordReturnsToTheCameraListWithItsDialog() {
		// The DVR's row gets a wrong device password, while the account login itself is right.
		Host host = toCameraList("wrong");
		host.row(0);
		assertTrue("back on the camera list with its dialog", host.waitFor(() -> host.top() instanceof CamListView_ITX
				&& host.texts().contains(host.top().getString(R.string.invalid_id_pwd)), 60000));
	}

	/** Logs in, sets the DVR's login on its row, presses live, answers the mobile-data dialog. */
	static Host toCameraList(String devicePass) {
		Host host = LoginSteps.login("user01", "pass01");
		LoginSteps.live(host, MAC, "admin", devicePass);
		// The ITX DVR opens its camera list, not a viewer.
		assertTrue("camera list", host.waitFor(() -> host.top() instanceof CamListView_ITX, 30000));
		return host;
	}
}
