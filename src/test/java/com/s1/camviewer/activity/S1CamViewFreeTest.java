/*
 * Logs in, saves the device login on the free-viewer controller's row and presses live. It then
 * waits until the full-screen view shows a colour near camera 1's and saves a screenshot. Back
 * must return to the list, and a command holding SUBCODE=[7] must reach the camera.
 */
package com.s1.camviewer.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;

import standin.CameraServer;
import standin.Host;

/** J6: the free-viewer camera (service type 2) from the list: live frames full screen, Back. */
@RunWith(RobolectricTestRunner.class)
public class S1CamViewFreeTest {
	private static final String MAC = "00-1A-2B-00-00-02";

	@Test
	public void liveViewFullScreen() throws Exception {
		Host host = LoginSteps.login("user01", "pass01");
		// The command count taken first lets last() see only what this test sent.
		int sent = CameraServer.commands(MAC).size();
		LoginSteps.live(host, MAC, "admin", "1234");

		// This is the colour the camera server gives camera 1's frames; near() allows under 12 of
		// difference in each channel, so JPEG loss still matches.
		int colour = CameraServer.color(MAC, 1);
		assertTrue("camera frames on screen", host.waitFor(() -> host.top() instanceof S1CamView_Free
				&& CamFlow.near(CamFlow.shown((ImageView) host.top().findViewById(R.id.cam_video_view_full)), colour), 20000));
		host.screenshot(new File("target/cams/s1camview_free.png"));

		host.back();
		assertTrue("back on the list", host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
		// contains checks every command since the baseline, not only the last one.
		assertTrue("close block", S1CamViewTest.last(MAC, sent).contains("SUBCODE=[7]"));
	}
}
