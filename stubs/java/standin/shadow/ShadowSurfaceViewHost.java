/*
 * Host code (Robolectric shadow of android.view.SurfaceView): stands in for the window system's
 * surface, which Robolectric's own SurfaceView shadow never makes. The view's holder is a
 * standin.SurfaceHost; when the view is attached, the holder is told each layout's size, and
 * makes its bitmap surface (surfaceCreated) after the first one.
 */
package standin.shadow;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.SurfaceHost;

@Implements(SurfaceView.class)
public class ShadowSurfaceViewHost extends ShadowSurfaceView {
	@RealObject
	private SurfaceView surfaceView;
	private final SurfaceHost holder = new SurfaceHost();
	private boolean listening;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		if (!listening) {
			listening = true;
			// Unlike Android, no window surface is made here; each layout's size goes to the
			// holder instead.
			surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(
					() -> holder.layout(surfaceView.getWidth(), surfaceView.getHeight()));
		}
	}
}
