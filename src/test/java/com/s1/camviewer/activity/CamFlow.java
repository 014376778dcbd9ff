package com.s1.camviewer.activity;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.R;

import standin.Host;

/** The user's way to a camera: log in, pick the controller's row, set its device login, live, OK to mobile data. */
final class CamFlow {
	private CamFlow() {
	}

	static Host loggedIn() {
		Host host = Host.launch();
		host.type(R.id.id_edit_text, "user01");
		host.type(R.id.pass_edit_text, "pass01");
		host.click(R.id.login_img_button);
		assertTrue("controller list", host.waitFor(() -> host.top() instanceof ConnItemListView, 20000));
		return host;
	}

	/** From the list: picks the row of mac, saves the device ID and password in its settings, presses live. */
	static void live(Host host, String mac, String id, String pass) {
		host.row(rowOf(mac));
		host.click(R.id.btn_setting);
		assertTrue("settings", host.waitFor(() -> host.top() instanceof ItemInfoView, 5000));
		host.type(R.id.item_id_edit_text, id);
		host.type(R.id.item_pwd_edit_text, pass);
		host.click(R.id.confirm_button);
		assertTrue("back on the list", host.waitFor(() -> host.top() instanceof ConnItemListView, 5000));
		host.click(R.id.btn_live);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE); // use mobile data
	}

	static int rowOf(String mac) {
		for (int i = 0; i < Main_Structure.getCNTSize(); i++) {
			if (mac.equals(Main_Structure.getStr_CNTList(i).getMAC())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + mac);
	}

	/** The centre pixel of the picture an ImageView shows (0 when it shows none). */
	static int shown(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A JPEG pixel close to the stand-in's colour for a camera. */
	static boolean near(int pixel, int rgb) {
		return Math.abs(Color.red(pixel) - ((rgb >> 16) & 0xFF)) < 12
				&& Math.abs(Color.green(pixel) - ((rgb >> 8) & 0xFF)) < 12
				&& Math.abs(Color.blue(pixel) - (rgb & 0xFF)) < 12;
	}
}
