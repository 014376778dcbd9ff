/*
 * Host (stand-in for Android's activity manager under Robolectric): makes the app's data folder,
 * starts the stand-in servers, starts the app's activities the way Android would (also when the
 * app starts one from a worker thread), pauses and resumes the ones below, hands results back
 * through onActivityResult, and runs the main looper in step with real time.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.s1.camviewer.activity.LoginView_New;

public final class Host {
	/** The app's data folder: the code names its files there. */
	public static final File DATA_DIR = new File("/data/data/com.s1.camviewer");
	private static final long STEP_MS = 10;

	/** One started activity: its controller, the request code it was started with, its caller. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		final Entry caller;

		Entry(ActivityController<? extends Activity> controller, int requestCode, Entry caller) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.caller = caller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<>();

	private Host() {
	}

	/** Starts the app as the launcher does. */
	public static Host launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), LoginView_New.class));
	}

	/** Starts the app with the given activity on top. */
	public static Host start(Intent intent) {
		DATA_DIR.mkdirs();
		StandIns.startAll();
		Host host = new Host();
		host.push(intent, -1, null);
		host.run(0);
		return host;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	public void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	public void click(int id) {
		// performClick runs the listener even for a disabled or hidden view, which a real tap on
		// Android would not reach.
		view(id).performClick();
		run(0);
	}

	/** A finger down on the view and up again. */
	public void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		run(0);
	}

	/**
	 * n taps at (x, y) of the window (the screenshot's pixels), as Android delivers them to the top
	 * activity; each tap 100 ms of event time after the last, so n = 2 is a double tap.
	 */
	public void touch(float x, float y, int n) {
		long at = SystemClock.uptimeMillis();
		for (int i = 0; i < n; i++, at += 100) {
			// Taps go to the top activity even while a dialog shows; on Android the dialog's
			// window, which lies on top, takes them.
			top().dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
			top().dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		run(0);
	}

	/** A finger down at (x, y) of the window, moved by dx in 60 ms, and lifted. */
	public void swipe(float x, float y, float dx) {
		Activity a = top();
		long down = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 6, y, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(down, down + 70, MotionEvent.ACTION_UP, x + dx, y, 0));
		run(0);
	}

	/** Sets a DatePicker (year, month 1-12, day) or a TimePicker (hour, minute), in the showing dialog or the top activity. */
	public void pick(int id, int... values) {
		View view = view(id);
		if (view instanceof DatePicker) {
			((DatePicker) view).updateDate(values[0], values[1] - 1, values[2]);
		} else {
			((TimePicker) view).setHour(values[0]);
			((TimePicker) view).setMinute(values[1]);
		}
	}

	public void check(int id, boolean checked) {
		((CheckBox) view(id)).setChecked(checked);
	}

	/** Clicks row n of the top activity's list. */
	public void row(int n) {
		ListView list = find(top().getWindow().getDecorView(), ListView.class);
		// The row clicked is a fresh view from the adapter, not the one on screen, and a row the
		// adapter marks disabled is clicked anyway, unlike a tap on Android.
		View row = list.getAdapter().getView(n, null, list);
		list.performItemClick(row, n, list.getAdapter().getItemId(n));
		run(0);
	}

	/** Clicks a button of the latest dialog that is showing. */
	public void dialogButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		run(0);
	}

	/** The latest dialog, while it shows. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public void back() {
		Activity top = top();
		// The key goes to the activity even while a dialog shows; on Android the dialog's window
		// gets it first, and back closes a cancelable dialog.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0);
	}

	/**
	 * The phone turns to the orientation the top activity asked for (setRequestedOrientation), as
	 * Android does: an activity that declares configChanges hears onConfigurationChanged.
	 */
	public void turnAsRequested() {
		Activity top = top();
		int asked = top.getRequestedOrientation();
		int now = top.getResources().getConfiguration().orientation;
		// Only the exact LANDSCAPE and PORTRAIT requests turn the phone here; Android also turns
		// for the sensor, reverse and user variants of either.
		boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (land && now != Configuration.ORIENTATION_LANDSCAPE
				|| asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
			stack.get(stack.size() - 1).controller.configurationChange(
					RuntimeEnvironment.getApplication().getResources().getConfiguration());
			run(0);
		}
	}

	/** Runs the app until cond holds; false when ms pass first. */
	public boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	/** Runs the app for ms of real time, the looper's clock in step. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Every text on screen: the top activity's views, then the showing dialog's. */
	public String texts() {
		StringBuilder out = new StringBuilder();
		if (top() != null) {
			collect(top().getWindow().getDecorView(), out);
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			collect(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	/** Saves the top activity, and the dialog over it, as a PNG. */
	public void screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		SurfaceHost.paint(root, canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View panel = dialog.getWindow().getDecorView();
			if (panel.getWidth() == 0) {
				panel.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
				panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
			}
			canvas.save();
			canvas.translate((bitmap.getWidth() - panel.getWidth()) / 2f,
					(bitmap.getHeight() - panel.getHeight()) / 2f);
			panel.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// One step: follow started and finished activities, then run the looper STEP_MS on.
	private void step() {
		boolean changed = true;
		while (changed) {
			changed = false;
			ShadowActivity.IntentForResult started;
			while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				push(started.intent, started.requestCode, stack.isEmpty() ? null : stack.get(stack.size() - 1));
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				if (entry.activity().isFinishing()) {
					pop(i);
					changed = true;
					break;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void push(Intent intent, int requestCode, Entry caller) {
		if (caller != null && !caller.activity().isFinishing()) {
			safely(() -> caller.controller.pause());
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		Entry entry = new Entry(controller, requestCode, caller);
		stack.add(entry);
		controller.create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		if (caller != null && !caller.activity().isFinishing()) {
			safely(() -> caller.controller.stop());
		}
	}

	private void pop(int index) {
		Entry entry = stack.remove(index);
		Activity activity = entry.activity();
		boolean onTop = index == stack.size();
		Entry below = onTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
		// Android takes the result when finish() is called: a setResult in onPause comes too late.
		int resultCode = shadowOf(activity).getResultCode();
		Intent resultData = shadowOf(activity).getResultIntent();
		safely(() -> entry.controller.pause());
		if (below != null && !below.activity().isFinishing()) {
			safely(() -> below.controller.restart());
		}
		if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
			ReflectionHelpers.callInstanceMethod(Activity.class, entry.caller.activity(), "onActivityResult",
					ClassParameter.from(int.class, entry.requestCode),
					ClassParameter.from(int.class, resultCode),
					ClassParameter.from(Intent.class, resultData));
		}
		if (below != null && !below.activity().isFinishing()) {
			safely(() -> below.controller.resume());
		}
		safely(() -> entry.controller.stop());
		safely(() -> entry.controller.destroy());
	}

	// An app that calls onDestroy() itself makes the controller's own calls throw; Android goes on.
	private static void safely(Runnable lifecycle) {
		try {
			lifecycle.run();
		} catch (RuntimeException e) {
			System.err.println("host: " + e);
		}
	}

	private View view(int id) {
		View view = null;
		Dialog dialog = dialog();
		if (dialog != null) {
			view = dialog.findViewById(id);
		}
		return view != null ? view : top().findViewById(id);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
