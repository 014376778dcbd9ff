/*
 * Host code (what Android's window system does for a SurfaceView): Robolectric's SurfaceView never
 * gets a surface and its holder gives no canvas. This holder, handed out by
 * standin.shadow.ShadowSurfaceViewHost, makes a bitmap surface of the view's size after its first
 * layout and then tells the holder's callbacks surfaceCreated and surfaceChanged, as Android does
 * before the view is first drawn. lockCanvas gives a canvas on a back bitmap (null while there is
 * no surface) and holds the surface until unlockCanvasAndPost shows it; picture() is a copy of
 * what was last shown, and paint() draws it where the view lies (for screenshots).
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class SurfaceHost implements SurfaceHolder {
	private final List<SurfaceHolder.Callback> callbacks = new CopyOnWriteArrayList<>();
	private final ReentrantLock surfaceLock = new ReentrantLock();
	private Bitmap back;
	private Bitmap front;
	private int posted;

	/** The view was laid out at w x h: make (or resize) the surface and tell the callbacks. */
	public void layout(int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		boolean created;
		surfaceLock.lock();
		try {
			if (back != null && back.getWidth() == w && back.getHeight() == h) {
				return;
			}
			created = back == null;
			back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			front = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} finally {
			surfaceLock.unlock();
		}
		for (SurfaceHolder.Callback cb : callbacks) {
			if (created) {
				cb.surfaceCreated(this);
			}
			cb.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
		}
	}

	/** A copy of the last picture posted (null before the surface exists). */
	public Bitmap picture() {
		surfaceLock.lock();
		try {
			return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			surfaceLock.unlock();
		}
	}

	/** How many pictures were posted. */
	public int posted() {
		return posted;
	}

	/** Draws the posted pictures of the SurfaceViews under root where they lie (after root.draw). */
	public static void paint(View root, Canvas canvas) {
		if (root instanceof SurfaceView && ((SurfaceView) root).getHolder() instanceof SurfaceHost
				&& root.isShown()) {
			Bitmap picture = ((SurfaceHost) ((SurfaceView) root).getHolder()).picture();
			if (picture != null) {
				int[] at = new int[2];
				root.getLocationInWindow(at);
				canvas.drawBitmap(picture, at[0], at[1], null);
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				paint(group.getChildAt(i), canvas);
			}
		}
	}

	@Override
	public Canvas lockCanvas() {
		surfaceLock.lock();
		if (back == null) {
			surfaceLock.unlock();
			return null;
		}
		return new Canvas(back);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		try {
			new Canvas(front).drawBitmap(back, 0, 0, null);
			posted++;
		} finally {
			surfaceLock.unlock();
		}
	}

	@Override
	public void addCallback(SurfaceHolder.Callback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	@Override
	public void removeCallback(SurfaceHolder.Callback callback) {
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
		Bitmap b = back;
		return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}
}
