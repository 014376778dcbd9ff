package com.s1.camviewer.idis;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.IdisDvr;

/** J7: IDIS DVR live view from the list: the grid, page 2, one camera with its pad, and Back to the grid. */
@RunWith(RobolectricTestRunner.class)
public class IdisLiveJobTest {
	@Test
	public void eachCameraInItsTilePagesOneCameraPadAndBack() throws Exception {
		Host host = IdisSteps.toIdisController("admin", "idis1234");
		LoginSteps.press(host, R.id.btn_live);
		assertTrue(host.waitFor(() -> host.top() instanceof Act_S1CamView_IDIS, 20000));
		host.turnAsRequested();
		List<Integer> page1 = Arrays.asList(IdisDvr.colour(0), IdisDvr.colour(1), IdisDvr.colour(2), IdisDvr.colour(3));
		assertTrue(host.waitFor(() -> IdisScreens.tiles().equals(page1), 20000));
		host.screenshot(new File("target/idis-live.png"));

		// page 2 holds camera 5 (ID 4); the viewer turns to it at the next touch (taps wait out the double-tap window)
		IdisScreens.pause(host, 600);
		host.swipe(MainApp.full_width * 0.7f, 100, -200);
		IdisScreens.pause(host, 600);
		host.touch(100, 100, 1);
		assertTrue(host.waitFor(() -> IdisScreens.tiles().equals(Arrays.asList(IdisDvr.colour(4))), 10000));
		IdisScreens.pause(host, 600);
		host.swipe(MainApp.full_width * 0.2f, 100, 200);
		IdisScreens.pause(host, 600);
		host.touch(100, 100, 1);
		assertTrue(host.waitFor(() -> IdisScreens.tiles().equals(page1), 10000));

		// double tap the top-right tile: camera 2 (ID 1, with PTZ) alone, then its pad's up
		IdisScreens.pause(host, 600);
		host.touch(MainApp.full_width * 3 / 4f, 80, 2);
		assertTrue(host.waitFor(() -> IdisScreens.tiles().equals(Arrays.asList(IdisDvr.colour(1))), 10000));
		View pad = host.top().findViewById(R.id.button_image);
		int[] at = new int[2];
		pad.getLocationInWindow(at);
		host.touch(at[0] + pad.getWidth() / 2f + 1, at[1] + pad.getHeight() / 2f - 40, 1);
		List<String> ptz = IdisDvr.ptzLog();
		assertTrue(ptz.toString(), ptz.contains(IdisSteps.IDIS_MAC + " move 1 0 1") && ptz.contains(IdisSteps.IDIS_MAC + " move 1 8 1"));

		host.back();
		assertTrue(host.waitFor(() -> IdisScreens.tiles().equals(page1), 10000));
	}
}
