package com.s1.camviewer.activity;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DvrFrames;
import standin.Host;
import standin.ItxDvrServer;

/** J9: the ITX DVR (service type 11) from the start: camera list, live frames, PTZ pad, wrong password. */
@RunWith(RobolectricTestRunner.class)
public class ItxDvrTest {
	static final String MAC = "00-1A-2B-00-00-0B";

	@Test
	public void cameraListLiveViewAndPad() {
		Host host = toCameraList("itx1234");
		host.row(0);
		assertTrue("viewer", host.waitFor(() -> host.top() instanceof S1CamView_ITX, 20000));
		ImageView video = (ImageView) host.top().findViewById(R.id.cam_video_view);
		// The viewer swaps red and blue (its fix for 4.0+ phones): camera 1's red shows as blue.
		int red = DvrFrames.colour(1);
		int shown = (red & 0x00FF00) | ((red >> 16) & 0xFF) | ((red & 0xFF) << 16);
		assertTrue("camera 1's frames", host.waitFor(() -> near(centre(video), shown), 20000));

		pressPadLeft(host);
		assertTrue("pad left then stop reached the DVR", host.waitFor(() ->
				ItxDvrServer.log().contains("ptz " + MAC + " 1 1") && ItxDvrServer.log().contains("ptz " + MAC + " 1 0"), 5000));
	}

	@Test
	public void wrongPasswordReturnsToTheCameraListWithItsDialog() {
		Host host = toCameraList("wrong");
		host.row(0);
		assertTrue("back on the camera list with its dialog", host.waitFor(() -> host.top() instanceof CamListView_ITX
				&& host.texts().contains(host.top().getString(R.string.invalid_id_pwd)), 20000));
	}

	static Host toCameraList(String devicePass) {
		Host host = loggedIn();
		live(host, MAC, "admin", devicePass);
		assertTrue("camera list", host.waitFor(() -> host.top() instanceof CamListView_ITX, 20000));
		return host;
	}

	static Host loggedIn() {
		Host host = Host.launch();
		host.type(R.id.id_edit_text, "user01");
		host.type(R.id.pass_edit_text, "pass01");
		host.click(R.id.login_img_button);
		assertTrue("controller list", host.waitFor(() -> host.top() instanceof ConnItemListView, 20000));
		return host;
	}

	/** On the list: sets the device login on the controller's row, presses live, answers the mobile-data dialog. */
	static void live(Host host, String mac, String id, String pass) {
		host.row(rowOf(mac));
		host.click(R.id.btn_setting);
		assertTrue("settings", host.waitFor(() -> host.top() instanceof ItemInfoView, 5000));
		host.type(R.id.item_id_edit_text, id);
		host.type(R.id.item_pwd_edit_text, pass);
		host.click(R.id.confirm_button);
		assertTrue("list", host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
		host.click(R.id.btn_live);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	static int rowOf(String mac) {
		for (int i = 0; i < Main_Structure.getCNTSize(); i++) {
			if (mac.equals(Main_Structure.getStr_CNTList(i).getMAC())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + mac);
	}

	/** A touch in the pad's left sector, as the viewer's hit test measures the pad (button_layout). */
	static void pressPadLeft(Host host) {
		LinearLayout pad = (LinearLayout) host.top().findViewById(R.id.button_layout);
		float x = pad.getWidth() / 2f - pad.getWidth() / 8f;
		float y = pad.getTop() + pad.getHeight() / 2f - pad.getWidth() / 16f;
		long now = SystemClock.uptimeMillis();
		host.top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		host.top().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.run(0);
	}

	static int centre(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static boolean near(int pixel, int rgb) {
		return Math.abs(Color.red(pixel) - ((rgb >> 16) & 0xFF)) < 16
				&& Math.abs(Color.green(pixel) - ((rgb >> 8) & 0xFF)) < 16
				&& Math.abs(Color.blue(pixel) - (rgb & 0xFF)) < 16;
	}
}
