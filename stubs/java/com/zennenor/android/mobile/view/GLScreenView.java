/*
 * Stand-in for the IDIS SDK's OpenGL frame view (com.zennenor.android.mobile.view.GLScreenView),
 * which is not served. It is never built here: Idis_Main.canUseGL() is false, so ScreenView always
 * takes the bitmap path. Only the members ScreenView names, so the app compiles.
 */
package com.zennenor.android.mobile.view;

import android.content.Context;
import android.view.View;

import java.nio.ByteBuffer;

public class GLScreenView extends View {

	public GLScreenView(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
	}

	public void reset() {
	}

	public void drawImage(ByteBuffer image) {
	}
}
