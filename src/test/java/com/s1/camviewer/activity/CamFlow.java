package com.s1.camviewer.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.s1.camviewer.R;

import standin.Host;

/** What the camera tests read off the screen (the picture a view shows and its colour), and the pad press. */
final class CamFlow {
	private CamFlow() {
	}

	/** The centre pixel of the picture an ImageView shows (0 when it shows none). */
	static int shown(ImageView view) {
		Drawable d = view.getDrawable();
		// No bitmap yields 0, which near() reads as black.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// The centre pixel avoids borders and scaling edges.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A press on the left part of the viewer's move pad. */
	static void pressPadLeft(Host host) {
		ImageView pad = (ImageView) host.top().findViewById(R.id.button_image);
		int[] at = new int[2];
		pad.getLocationInWindow(at);
		// One eighth of the width from the left edge, at mid height, in window coordinates.
		float x = at[0] + pad.getWidth() / 8f;
		float y = at[1] + pad.getHeight() / 2f;
		host.touch(x, y, 1);
	}

	/** A JPEG pixel close to the stand-in's colour for a camera. */
	static boolean near(int pixel, int rgb) {
		// rgb is 0xRRGGBB and alpha is ignored. The tolerance is under 12 per channel for JPEG
		// loss, so 0xFF0000 accepts red values 244 to 255.
		return Math.abs(Color.red(pixel) - ((rgb >> 16) & 0xFF)) < 12
				&& Math.abs(Color.green(pixel) - ((rgb >> 8) & 0xFF)) < 12
				&& Math.abs(Color.blue(pixel) - (rgb & 0xFF)) < 12;
	}
}
