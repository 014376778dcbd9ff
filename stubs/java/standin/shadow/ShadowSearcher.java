/*
 * Stand-in (Robolectric shadow) for the native side of the IDIS SDK's Searcher
 * (com.zennenor.android.red.searcher.Searcher): playback search. connect() logs in at the DVR
 * stand-in (standin.IdisDvr, on the search port) before it returns, then, on the SDK's own thread,
 * calls the listener as the library does: onConnected and the dates with recordings (onReceiveDateList). Then
 * requestTimeList gives the hours of a date (at once) and the first recorded frame of that date;
 * moveTo shows the frame at a time (or onNoFrameLoaded); play, fastforward and rewind stream frames
 * of the chosen cameras from there until the recordings end (onFrameStopped); stop pauses.
 * A frame block is the library's: it is freed when the listener returns.
 */
package standin.shadow;

import com.zennenor.android.red.Date;
import com.zennenor.android.red.Event;
import com.zennenor.android.red.RString;
import com.zennenor.android.red.Time;
import com.zennenor.android.red.searcher.EndOfCommand;
import com.zennenor.android.red.searcher.Searcher;
import com.zennenor.android.red.searcher.SearcherListener;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import standin.IdisDvr;

@Implements(value = Searcher.class, isInAndroidSdk = false)
public class ShadowSearcher {
	// Connections that are open, so that the host can close them when a run ends.
	private static final java.util.Set<ShadowSearcher> OPEN = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

	/** Between tests: every connection of the last app closes, as when its process ends. */
	@Resetter
	public static void reset() {
		java.util.List<ShadowSearcher> open;
		synchronized (OPEN) {
			open = new java.util.ArrayList<>(OPEN);
		}
		for (ShadowSearcher shadow : open) {
			shadow.end(false);
		}
	}

	private static final AtomicLong PEERS = new AtomicLong(0x5200);
	private static final long TICK_MS = 200;
	private static final int STOPPED = 0, PLAY = 1, FASTFORWARD = 2, REWIND = 3;

	@RealObject
	private Searcher real;

	private volatile boolean connecting;
	private volatile boolean connected;
	private volatile IdisDvr dvr;
	private volatile Thread session;
	private final boolean[] selected = new boolean[32];
	private final LinkedBlockingQueue<Runnable> commands = new LinkedBlockingQueue<>();

	// Playback state, touched only on the session thread.
	private int[] day;
	private LocalDateTime position;
	private int mode = STOPPED;

	@Implementation
	protected long create() {
		return PEERS.incrementAndGet();
	}

	@Implementation
	protected void destroy(long peer) {
		end(false);
	}

	private SearcherListener listener() {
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
	protected int nativeConnect(int connectionType, String address, int port, ByteBuffer userId, String password) {
		end(false);
		ByteBuffer copy = userId.duplicate();
		byte[] id = new byte[copy.remaining()];
		copy.get(id);
		final String user = new String(id, StandardCharsets.UTF_8);
		synchronized (selected) {
			java.util.Arrays.fill(selected, false);
		}
		commands.clear();
		// The login is answered before connect returns; the listener hears of it on the SDK's thread.
		IdisDvr d = null;
		int refused = 0;
		try {
			d = IdisDvr.login(address, port, "sport", user, password);
		} catch (IdisDvr.Refused r) {
			refused = r.reason;
		}
		final IdisDvr logged = d;
		final int reason = refused;
		if (logged != null) {
			dvr = logged;
			connected = true;
		}
		Thread thread = new Thread(() -> run(logged, reason), "idis-searcher");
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
	protected void nativeSetCameraList(boolean[] cameras) {
		synchronized (selected) {
			java.util.Arrays.fill(selected, false);
			for (int i = 0; i < Math.min(cameras.length, selected.length); i++) {
				selected[i] = cameras[i];
			}
		}
	}

	@Implementation
	protected boolean[] nativeGetCameraList() {
		synchronized (selected) {
			return selected.clone();
		}
	}

	@Implementation
	protected void nativeRequestDateList() {
		command(() -> sendDates());
	}

	@Implementation
	protected void nativeRequestTimeList(Date date) {
		IdisDvr d = dvr;
		SearcherListener l = listener();
		if (!connected || d == null || l == null) {
			return;
		}
		final int[] ymd = { date.year, date.month, date.day };
		boolean[] hours = d.recordedHours(ymd[0], ymd[1], ymd[2]);
		l.onReceiveTimeList(hours);
		command(() -> {
			day = ymd;
			mode = STOPPED;
			for (int h = 0; h < 24; h++) {
				if (hours[h]) {
					position = LocalDateTime.of(ymd[0], ymd[1], ymd[2], h, 0, 0);
					sendFrames();
					return;
				}
			}
			position = null;
		});
	}

	@Implementation
	protected void nativeMoveTo(Time time) {
		final int hour = time.hour, minute = time.minute, second = time.second;
		command(() -> moveTo(hour, minute, second));
	}

	@Implementation
	protected void nativeMoveToHour(Time time) {
		final int hour = time.hour;
		command(() -> moveTo(hour, 0, 0));
	}

	@Implementation
	protected void nativeStop() {
		command(() -> mode = STOPPED);
	}

	@Implementation
	protected void nativePlay() {
		command(() -> start(PLAY));
	}

	@Implementation
	protected void nativeFastforward() {
		command(() -> start(FASTFORWARD));
	}

	@Implementation
	protected void nativeRewind() {
		command(() -> start(REWIND));
	}

	@Implementation
	protected void nativeMoveToFirst() {
		command(() -> {
			int first = nextHour(-1, 1);
			if (first >= 0) {
				moveTo(first, 0, 0);
			}
		});
	}

	@Implementation
	protected void nativeMoveToLast() {
		command(() -> {
			int last = nextHour(24, -1);
			if (last >= 0) {
				moveTo(last, 59, 59);
			}
		});
	}

	@Implementation
	protected void nativeMoveToNext() {
		command(() -> step(1));
	}

	@Implementation
	protected void nativeMoveToPrevious() {
		command(() -> step(-1));
	}

	@Implementation
	protected void nativeQueryEvent(int camera, Time begin, Time end) {
		// The DVR stand-in records no events.
		command(() -> {
			SearcherListener l = listener();
			if (l != null) {
				l.onReceiveEventList(new Event[0]);
			}
		});
	}

	@Implementation
	protected void nativeMoveToEvent(int index) {
		command(() -> {
			SearcherListener l = listener();
			if (l != null) {
				l.onNoFrameLoaded();
			}
		});
	}

	@Implementation
	protected boolean nativeIsSupport(int protocol) {
		return false;
	}

	private void command(Runnable command) {
		if (connected) {
			commands.add(command);
		}
	}

	private void end(boolean tell) {
		OPEN.remove(this);
		Thread thread = session;
		session = null;
		boolean was = connected || connecting;
		connected = false;
		connecting = false;
		dvr = null;
		commands.clear();
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		SearcherListener l = listener();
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
			SearcherListener l = listener();
			if (l != null) {
				l.onDisconnected(refused, 0);
			}
			return;
		}
		day = null;
		position = null;
		mode = STOPPED;
		SearcherListener l = listener();
		if (l == null) {
			return;
		}
		l.onConnected();
		sendDates();
		long nextTick = System.currentTimeMillis() + TICK_MS;
		while (session == self) {
			try {
				long wait = Math.max(1, nextTick - System.currentTimeMillis());
				Runnable command = commands.poll(wait, TimeUnit.MILLISECONDS);
				if (session != self) {
					return;
				}
				if (command != null) {
					command.run();
					continue;
				}
			} catch (InterruptedException e) {
				return;
			}
			nextTick = System.currentTimeMillis() + TICK_MS;
			if (mode != STOPPED) {
				tick();
			}
		}
	}

	private void sendDates() {
		IdisDvr d = dvr;
		SearcherListener l = listener();
		if (d == null || l == null) {
			return;
		}
		List<int[]> dates = d.recordedDates();
		Date[] list = new Date[dates.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Date();
			list[i].year = dates.get(i)[0];
			list[i].month = dates.get(i)[1];
			list[i].day = dates.get(i)[2];
		}
		l.onReceiveDateList(list);
	}

	private boolean recorded(LocalDateTime t) {
		IdisDvr d = dvr;
		return d != null && day != null && t.getYear() == day[0] && t.getMonthValue() == day[1]
				&& t.getDayOfMonth() == day[2] && d.recordedHours(day[0], day[1], day[2])[t.getHour()];
	}

	// The next recorded hour after (dir 1) or before (dir -1) hour on the current day, or -1.
	private int nextHour(int hour, int dir) {
		IdisDvr d = dvr;
		if (d == null || day == null) {
			return -1;
		}
		boolean[] hours = d.recordedHours(day[0], day[1], day[2]);
		for (int h = hour + dir; h >= 0 && h < 24; h += dir) {
			if (hours[h]) {
				return h;
			}
		}
		return -1;
	}

	private void moveTo(int hour, int minute, int second) {
		mode = STOPPED;
		SearcherListener l = listener();
		if (day == null || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59) {
			if (l != null) {
				l.onNoFrameLoaded();
			}
			return;
		}
		LocalDateTime t = LocalDateTime.of(day[0], day[1], day[2], hour, minute, second);
		if (!recorded(t) || !sendFrames(t)) {
			if (l != null) {
				l.onNoFrameLoaded();
			}
			return;
		}
		position = t;
	}

	private void start(int newMode) {
		if (position == null) {
			SearcherListener l = listener();
			if (l != null) {
				l.onNoFrameLoaded();
			}
			return;
		}
		mode = newMode;
	}

	// One frame on (dir 1) or back (dir -1), paused.
	private void step(int dir) {
		if (position == null) {
			return;
		}
		mode = STOPPED;
		LocalDateTime t = position.plusSeconds(dir);
		if (recorded(t)) {
			position = t;
			sendFrames();
		}
	}

	// One tick of play, fast forward or rewind; at the end of the recordings, onFrameStopped.
	private void tick() {
		int dir = mode == REWIND ? -1 : 1;
		long stepMs = mode == PLAY ? TICK_MS : 4000;
		LocalDateTime t = position.plusNanos(dir * stepMs * 1_000_000L);
		if (!recorded(t)) {
			int h = nextHour(position.getHour(), dir);
			if (h < 0) {
				int reason = mode == PLAY ? EndOfCommand.END_OF_PLAY
						: mode == FASTFORWARD ? EndOfCommand.END_OF_FASTFORWARD : EndOfCommand.END_OF_REWIND;
				mode = STOPPED;
				SearcherListener l = listener();
				if (l != null) {
					l.onFrameStopped(reason);
				}
				return;
			}
			t = dir > 0 ? LocalDateTime.of(day[0], day[1], day[2], h, 0, 0)
					: LocalDateTime.of(day[0], day[1], day[2], h, 59, 59);
		}
		position = t;
		sendFrames();
	}

	private boolean sendFrames() {
		return sendFrames(position);
	}

	// Frames of the chosen cameras at time t; false when none of them has a camera.
	private boolean sendFrames(LocalDateTime t) {
		IdisDvr d = dvr;
		SearcherListener l = listener();
		if (d == null || l == null || t == null) {
			return false;
		}
		boolean sent = false;
		for (int ch = 0; ch < d.channelCount(); ch++) {
			boolean on;
			synchronized (selected) {
				on = selected[ch];
			}
			if (on && d.camera(ch) != null) {
				long frame = ShadowPeerMemory.put(IdisDvr.frame(ch));
				RString title = new RString();
				title.isUTF8 = true;
				title.string = IdisDvr.utf8(d.cameraName(ch));
				l.onFrameLoaded(ch, title, ShadowWatcher.dateTime(t), frame, IdisDvr.FRAME_WIDTH, IdisDvr.FRAME_HEIGHT);
				ShadowPeerMemory.free(frame);
				sent = true;
			}
		}
		return sent;
	}
}
