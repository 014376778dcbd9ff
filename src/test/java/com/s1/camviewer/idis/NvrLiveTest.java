package com.s1.camviewer.idis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;
import com.s1.camviewer.activity.ConnItemListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.NvrPicture;
import standin.NvrServer;

/** J10: the NVR (service type 19) live multi-view over RTSP, and one channel on a double tap. */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveTest {

	/** Logs in, saves the NVR's device ID and password, presses live and answers the mobile-data question. */
	private static Host openNvr(String devicePass) {
		Host host = LoginSteps.login("user01", "pass01");
		LoginSteps.live(host, "00-1A-2B-00-00-13", "admin", devicePass); // the NVR's row (service type 19)
		return host;
	}

	/** The colour (0xRRGGBB, to RGB 565's precision) a tile's picture shows, or 0 while it has none. */
	private static int tileColour(Host host, int slot) {
		View tile = host.top() == null ? null : host.top().findViewById(2000 + slot);
		if (tile == null || tile.getVisibility() != View.VISIBLE)
			return 0;
		ImageView image = (ImageView) tile.findViewById(1234);
		if (!(image.getDrawable() instanceof BitmapDrawable))
			return 0;
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int c = b.getPixel(b.getWidth() / 4, b.getHeight() / 2) & 0xF8FCF8;
		return c != 0xF8FCF8 ? c : b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2) & 0xF8FCF8; // past the moving white bar
	}

	/** The stand-in's colour for the controller's camera no. */
	private static int camera(int no) {
		return NvrPicture.colour(no - 1) & 0xF8FCF8;
	}

	@Test
	public void liveTilesShowEachCameraAndADoubleTapShowsOneChannel() throws Exception {
		Host host = openNvr("nvr1234");
		assertTrue(host.waitFor(() -> host.top() instanceof Act_S1CamView_ITX, 20000));
		assertTrue(host.waitFor(() -> tileColour(host, 0) == camera(1) && tileColour(host, 1) == camera(2)
				&& tileColour(host, 2) == camera(3), 20000));
		host.screenshot(new File("target/nvr-live.png"));

		View tile = host.top().findViewById(2001);
		int[] at = new int[2];
		tile.getLocationInWindow(at);
		float x = at[0] + tile.getWidth() / 2f, y = at[1] + tile.getHeight() / 2f;
		int before = NvrServer.requests().size();
		host.touch(x, y, 2);
		assertTrue(host.waitFor(() -> NvrServer.requests().size() >= before + 2, 10000));
		List<String> sent = NvrServer.requests().subList(before, before + 2);
		assertEquals("PAUSE", sent.get(0).split(" ")[0]);
		assertTrue(sent.get(1), sent.get(1).contains("PLAY ") && sent.get(1).contains("Live_video_channel_mask=0x00000002&")
				&& sent.get(1).contains("Iframe_only=0"));
		assertTrue(host.waitFor(() -> tileColour(host, 1) == camera(2) && tileColour(host, 0) == 0, 10000));
		host.screenshot(new File("target/nvr-one.png"));

		host.back(); // back to the four tiles and the page's four channels
		assertTrue(host.waitFor(() -> NvrServer.requests().get(NvrServer.requests().size() - 1)
				.contains("Live_video_channel_mask=0x0000000f&"), 10000));
		assertEquals(View.VISIBLE, host.top().findViewById(2000).getVisibility());
	}

	@Test
	public void aWrongDevicePasswordShowsItsMessage() {
		Host host = openNvr("wrong");
		assertTrue(host.waitFor(() -> host.top() instanceof ConnItemListView
				&& host.texts().contains(host.top().getString(R.string.invalid_id_pwd)), 30000));
	}
}
