package com.s1.camviewer.idis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.IdisDvr;

/** J8: IDIS playback search from the list: a camera and date with recordings, its frames and time, play and stop, back to live. */
@RunWith(RobolectricTestRunner.class)
public class IdisSearchJobTest {
	@Test
	public void recordedFramesWithTheirTimePlayStopAndBackToLive() throws Exception {
		Host host = IdisSteps.toIdisController("admin", "idis1234");
		LoginSteps.press(host, R.id.btn_search);
		assertTrue(host.waitFor(() -> host.top() instanceof Act_SearchView_IDIS, 20000));
		assertTrue(host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.spinner) != null, 20000));
		((Spinner) Host.dialog().findViewById(R.id.spinner)).setSelection(1); // camera 2
		host.run(0);
		IdisSteps.chooseTime(host, 2026, 12, 1, 10);
		TextView time = host.top().findViewById(R.id.txView_time);
		boolean shown = host.waitFor(() -> "2026/12/01  10:00:00".contentEquals(time.getText())
				&& IdisScreens.tiles().equals(Arrays.asList(IdisDvr.colour(1))), 10000);
		assertTrue(time.getText() + " " + IdisScreens.tiles() + " " + host.texts(), shown);
		host.screenshot(new File("target/idis-search.png"));

		host.click(R.id.btn_play);
		assertTrue(host.waitFor(() -> time.getText().toString().compareTo("2026/12/01  10:00:02") >= 0, 10000));
		host.click(R.id.btn_stop);
		host.run(1000);
		String stopped = time.getText().toString();
		host.run(1500);
		assertEquals(stopped, time.getText().toString());

		// live shows the camera that was searched
		host.click(R.id.btn_live);
		assertTrue(host.waitFor(() -> host.top() instanceof Act_S1CamView_IDIS, 20000));
		host.turnAsRequested();
		assertTrue(host.waitFor(() -> IdisScreens.tiles().equals(Arrays.asList(IdisDvr.colour(1))), 20000));
	}
}
