/*
 * Stand-in (Robolectric shadow) for the native side of the IDIS SDK's Watcher
 * (com.zennenor.android.red.watcher.Watcher): live view. connect() logs in at the DVR stand-in
 * (standin.IdisDvr, on the live port) before it returns, and then, on the SDK's own thread, calls
 * the Watcher's listener as the library does: onConnected, onStatusLoaded, then frames of the cameras chosen with
 * setCameraList; a refused login, or disconnect(), ends with onDisconnected(reason, 0).
 * Each frame is a fresh PeerMemory block that the listener takes over (the app's frame queue frees it).
 */
package standin.shadow;

import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.PTZPreset;
import com.zennenor.android.red.RString;
import com.zennenor.android.red.Status;
import com.zennenor.android.red.watcher.Watcher;
import com.zennenor.android.red.watcher.WatcherListener;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import standin.IdisDvr;

@Implements(value = Watcher.class, isInAndroidSdk = false)
public class ShadowWatcher {
	// Connections that are open, so that the host can close them when a run ends.
	private static final java.util.Set<ShadowWatcher> OPEN = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

	/** Between tests: every connection of the last app closes, as when its process ends. */
	@Resetter
	public static void reset() {
		java.util.List<ShadowWatcher> open;
		synchronized (OPEN) {
			open = new java.util.ArrayList<>(OPEN);
		}
		for (ShadowWatcher shadow : open) {
			shadow.end(false);
		}
	}

	private static final AtomicLong PEERS = new AtomicLong(0x5100);
	private static final long FRAME_INTERVAL_MS = 250;

	@RealObject
	private Watcher real;

	private volatile boolean connecting;
	private volatile boolean connected;
	private volatile IdisDvr dvr;
	private volatile Thread session;
	private final boolean[] selected = new boolean[32];

	@Implementation
	protected long create() {
		return PEERS.incrementAndGet();
	}

	@Implementation
	protected void destroy(long peer) {
		end(false);
	}

	private WatcherListener listener() {
		return ReflectionHelpers.getField(real, "_listener");
	}

	@Implementation
	protected boolean nativeIsConnecting() {
		return connecting;
	}

	@Implementation
	protected boolean nativeIsConnected() {
		return connected;
	}

	@Implementation
	protected int nativeCameraCount() {
		IdisDvr d = dvr;
		return connected && d != null ? d.channelCount() : 0;
	}

	@Implementation
	protected String nativeMacAddress() {
		IdisDvr d = dvr;
		return connected && d != null ? d.mac() : "";
	}

	@Implementation
	protected int nativeConnect(int connectionType, String address, int port, ByteBuffer userId, String password,
			boolean isPasswordEncrypted) {
		end(false);
		ByteBuffer copy = userId.duplicate();
		byte[] id = new byte[copy.remaining()];
		copy.get(id);
		final String user = new String(id, StandardCharsets.UTF_8);
		synchronized (selected) {
			java.util.Arrays.fill(selected, false);
		}
		// The login is answered before connect returns; the listener hears of it on the SDK's thread.
		IdisDvr d = null;
		int refused = 0;
		try {
			d = IdisDvr.login(address, port, "port", user, password);
		} catch (IdisDvr.Refused r) {
			refused = r.reason;
		}
		final IdisDvr logged = d;
		final int reason = refused;
		if (logged != null) {
			dvr = logged;
			connected = true;
		}
		Thread thread = new Thread(() -> run(logged, reason), "idis-watcher");
		thread.setDaemon(true);
		session = thread;
		OPEN.add(this);
		thread.start();
		return reason;
	}

	@Implementation
	protected void nativeDisconnect() {
		end(true);
	}

	@Implementation
	protected boolean nativeSetCameraList(boolean[] cameras, int size) {
		synchronized (selected) {
			java.util.Arrays.fill(selected, false);
			for (int i = 0; i < Math.min(size, Math.min(cameras.length, selected.length)); i++) {
				selected[i] = cameras[i];
			}
		}
		return connected;
	}

	@Implementation
	protected boolean nativeGetCameraList(boolean[] cameras, int size) {
		synchronized (selected) {
			for (int i = 0; i < Math.min(size, Math.min(cameras.length, selected.length)); i++) {
				cameras[i] = selected[i];
			}
		}
		return connected;
	}

	@Implementation
	protected boolean nativeMovePTZ(int index, int command, int method) {
		IdisDvr d = dvr;
		return connected && d != null && d.ptz("move", index, command, method);
	}

	@Implementation
	protected boolean nativeUsePTZ(int index, int command, int method) {
		IdisDvr d = dvr;
		return connected && d != null && d.ptz("use", index, command, method);
	}

	@Implementation
	protected boolean nativeRequestPTZPresetList(int index) {
		IdisDvr d = dvr;
		if (!connected || d == null || !d.hasPtz(index)) {
			return false;
		}
		// The DVR stand-in keeps no presets: an empty list.
		PTZPreset presets = new PTZPreset();
		presets.numberOfPreset = 0;
		presets.preset = new byte[0][];
		WatcherListener l = listener();
		if (l != null) {
			l.onReceivePtzPreset(index, presets);
		}
		return true;
	}

	@Implementation
	protected boolean nativeMovePTZPreset(int index, int preset) {
		return false;
	}

	@Implementation
	protected boolean nativeIsSupport(int protocol) {
		return false;
	}

	// Ends the session: the frame thread stops before the listener hears of it.
	private void end(boolean tell) {
		OPEN.remove(this);
		Thread thread = session;
		session = null;
		boolean was = connected || connecting;
		connected = false;
		connecting = false;
		dvr = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		WatcherListener l = listener();
		if (tell && was && l != null) {
			l.onDisconnected(IdisDvr.LOGOUT, 0);
		}
	}

	private void run(IdisDvr d, int refused) {
		Thread self = Thread.currentThread();
		if (d == null) {
			if (session != self) {
				return;
			}
			session = null;
			WatcherListener l = listener();
			if (l != null) {
				l.onDisconnected(refused, 0);
			}
			return;
		}
		WatcherListener l = listener();
		if (l == null) {
			return;
		}
		l.onConnected();
		l.onStatusLoaded(status(d));
		while (session == self && !self.isInterrupted()) {
			int channels = d.channelCount();
			for (int ch = 0; ch < channels && session == self; ch++) {
				boolean on;
				synchronized (selected) {
					on = ch < selected.length && selected[ch];
				}
				if (on && d.camera(ch) != null) {
					long frame = ShadowPeerMemory.put(IdisDvr.frame(ch));
					RString title = new RString();
					title.isUTF8 = true;
					title.string = IdisDvr.utf8(d.cameraName(ch));
					l.onFrameLoaded(ch, title, now(), frame, IdisDvr.FRAME_WIDTH, IdisDvr.FRAME_HEIGHT);
				}
			}
			try {
				Thread.sleep(FRAME_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static Status status(IdisDvr d) {
		int channels = d.channelCount();
		Status status = new Status();
		status.cameraCount = channels;
		status.cameraStatus = new int[channels];
		status.isPTZ = new boolean[channels];
		status.cameraDescription = new RString[channels];
		for (int ch = 0; ch < channels; ch++) {
			status.cameraStatus[ch] = d.camera(ch) != null ? 1 : 0;
			status.isPTZ[ch] = d.hasPtz(ch);
			status.cameraDescription[ch] = new RString();
			status.cameraDescription[ch].isUTF8 = true;
			status.cameraDescription[ch].string = IdisDvr.utf8(d.cameraName(ch));
		}
		return status;
	}

	static DateTime now() {
		java.time.LocalDateTime t = java.time.LocalDateTime.now();
		return dateTime(t);
	}

	static DateTime dateTime(java.time.LocalDateTime t) {
		DateTime dt = new DateTime();
		dt.date.year = t.getYear();
		dt.date.month = t.getMonthValue();
		dt.date.day = t.getDayOfMonth();
		dt.time.hour = t.getHour();
		dt.time.minute = t.getMinute();
		dt.time.second = t.getSecond();
		return dt;
	}
}
