package com.s1.camviewer.idis;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.view.ScreenView;

import java.util.ArrayList;
import java.util.List;


import standin.Host;

/** What the IDIS tests read off the screen, and the pause between their touches. */
final class IdisScreens {
	private IdisScreens() {
	}

	/** The centre colour (0xRRGGBB) of each shown tile of the current page, -1 for a tile not yet drawn. */
	static List<Integer> tiles() {
		List<Integer> out = new ArrayList<>();
		collect(MainApp.idis_main.getScreenLayout(), out);
		return out;
	}

	private static void collect(View view, List<Integer> out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ScreenView) {
			Drawable d = ((ImageView) ((ViewGroup) view).getChildAt(0)).getDrawable();
			if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				out.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
			} else {
				out.add(-1);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Runs the app until its clock has gone ms on (its timers, e.g. the double-tap window, run on it). */
	static void pause(Host host, long ms) {
		long until = SystemClock.uptimeMillis() + ms;
		host.waitFor(() -> SystemClock.uptimeMillis() >= until, ms * 20);
	}
}
