package com.s1.camviewer.activity;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;

import standin.CameraServer;
import standin.Host;

/** J5: the IP camera (service type 1) from the list: live frames, move pad, zoom, end. */
@RunWith(RobolectricTestRunner.class)
public class S1CamViewTest {
	private static final String MAC = "00-1A-2B-00-00-01";

	@Test
	public void liveViewPadZoomAndEnd() throws Exception {
		Host host = LoginSteps.login("user01", "pass01");
		int sent = CameraServer.commands(MAC).size();
		LoginSteps.live(host, MAC, "admin", "1234");

		int colour = CameraServer.color(MAC, 1);
		assertTrue("camera frames on screen", host.waitFor(() -> host.top() instanceof S1CamView
				&& CamFlow.near(CamFlow.shown((ImageView) host.top().findViewById(R.id.cam_video_view)), colour), 20000));
		host.screenshot(new File("target/cams/s1camview.png"));

		long now = SystemClock.uptimeMillis();
		CamFlow.pressPadLeft(host);
		// From the centred 640x480 window (x 4, y 4, zoom 0) one step left.
		String left = "X0=[ 02d0 ],Y0=[ 01e0 ],X1=[ 0550 ],Y1=[ 03c0 ]";
		assertTrue("pad command at the camera", host.waitFor(() -> last(MAC, sent).contains(left), 5000));

		// The viewer takes no PTZ for 5 s (on its looper's clock) after one.
		assertTrue(host.waitFor(() -> SystemClock.uptimeMillis() - now > 5100, 30000));
		host.click(R.id.zoom_out_img_button);
		// Zoom out from the window the camera now reports (x 3, y 4, zoom 0).
		String out = "X0=[ 0280 ],Y0=[ 01a4 ],X1=[ 05a0 ],Y1=[ 03fc ]";
		assertTrue("zoom command at the camera", host.waitFor(() -> last(MAC, sent).contains(out), 5000));

		host.click(R.id.end_img_button);
		// Confirms the end dialog. Without it the viewer stays open.
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue("back on the list", host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
		assertTrue("close block", last(MAC, sent).contains("SUBCODE=[7]"));
	}

	static String last(String mac, int from) {
		List<String> all = CameraServer.commands(mac);
		// All commands from index "from" on, joined by newlines, or "" when none are new, so the
		// contains and endsWith checks fail instead of throwing.
		return all.isEmpty() || all.size() <= from ? "" : String.join("\n", all.subList(from, all.size()));
	}
}
