/*
 * Host code (what Android's window system would do): Robolectric's SurfaceView never creates a
 * surface and its holder gives no canvas. attach() hands a laid-out SurfaceView a holder backed
 * by a bitmap: it puts it in the view's own holder field (the subclass's field of type
 * SurfaceHolder), then tells the view's callbacks surfaceCreated and surfaceChanged. What the app
 * draws and posts is in picture().
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

public final class SurfaceHost implements SurfaceHolder {
	private final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
	private final Bitmap back;
	private final Bitmap front;
	private int posted;

	private SurfaceHost(int w, int h) {
		back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/** Gives the view (laid out, on the main thread) a bitmap surface of its size. */
	public static SurfaceHost attach(SurfaceView view) {
		SurfaceHost holder = new SurfaceHost(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
		try {
			for (Class<?> c = view.getClass(); c != SurfaceView.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getType() == SurfaceHolder.class) {
						f.setAccessible(true);
						f.set(view, holder);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		holder.callbacks.addAll(Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks());
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.callbacks)) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		return holder;
	}

	/** A copy of the last picture the app posted. */
	public synchronized Bitmap picture() {
		return front.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** How many pictures the app has posted. */
	public synchronized int posted() {
		return posted;
	}

	@Override
	public synchronized Canvas lockCanvas() {
		return new Canvas(back);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		new Canvas(front).drawBitmap(back, 0, 0, null);
		posted++;
	}

	@Override
	public synchronized void addCallback(SurfaceHolder.Callback callback) {
		callbacks.add(callback);
	}

	@Override
	public synchronized void removeCallback(SurfaceHolder.Callback callback) {
		callbacks.remove(callback);
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, back.getWidth(), back.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}
}
