/*
 * Stand-in (Robolectric shadow) for the native stream library behind com.gardarel.stream.nbstreamJNI
 * (RTSP client and decoder for the type-13 DVR). Its natives are answered here: streams and
 * callbacks are handles in tables; streamOpen parses the stream URL the app builds
 * (rtsp://ID:PASS@IP:PORT/<camera-1>[/iframe][/<key>]?tcp), asks the DVR stand-in's stream port
 * for it (standin.SamsungDvrServer: PLAY with Basic authorization), answers 0 on "200" or the
 * status code otherwise (-1 when the DVR can't be reached), and then a worker decodes each JPEG
 * it receives into RGB_565 (2 bytes a pixel, low byte first) and hands it to the registered
 * callback as a video info whose request id is the one streamOpen was given.
 */
package standin.shadow;

import com.gardarel.stream.CNBCallback;
import com.gardarel.stream.CNBStream;
import com.gardarel.stream.nbstreamJNI;
import com.gardarel.stream.stEventInfo;
import com.gardarel.stream.stVideoInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = nbstreamJNI.class, isInAndroidSdk = false)
public class ShadowNbstreamJNI {
	/** Event types the library reports through callbackEvent. */
	static final int EVENT_FIRST_FRAME = 2, EVENT_ERROR = 99;
	static final int CONNECT_TIMEOUT_MS = 5000;

	private static final AtomicLong handles = new AtomicLong(0x1000);
	private static final Map<Long, Stream> streams = new ConcurrentHashMap<>();
	private static final Map<Long, CNBCallback> callbacks = new ConcurrentHashMap<>();
	private static final Map<Long, Frame> frames = new ConcurrentHashMap<>();
	private static final Map<Long, int[]> events = new ConcurrentHashMap<>();

	/** One CNBStream: its callbacks by type (0 video, 1 audio, 2 event) and its open slots. */
	static final class Stream {
		final CNBCallback[] callback = new CNBCallback[3];
		final Map<Integer, Slot> slots = new ConcurrentHashMap<>();
	}

	/** A decoded picture while the callback has it. */
	static final class Frame {
		int slot, requestId, width, height;
		double timeStamp;
		byte[] rgb565;
	}

	// ---- module, callbacks, streams

	@Implementation
	protected static void swig_module_init() {
	}

	@Implementation
	protected static long new_CNBCallback() {
		return handles.incrementAndGet();
	}

	@Implementation
	protected static void delete_CNBCallback(long cb) {
		callbacks.remove(cb);
	}

	@Implementation
	protected static void CNBCallback_director_connect(CNBCallback self, long cPtr, boolean memOwn, boolean weakGlobal) {
		// The table keeps a strong reference to self whatever weakGlobal says, so the Java
		// callback stays reachable until delete_CNBCallback removes it; a SWIG director connect
		// keeps only a weak global reference when weakGlobal is true.
		callbacks.put(cPtr, self);
	}

	/**
	 * Ownership changes are ignored here, unlike a SWIG director, whose change_ownership switches
	 * its reference to the Java object between weak and strong.
	 */
	@Implementation
	protected static void CNBCallback_change_ownership(CNBCallback self, long cPtr, boolean take) {
	}

	@Implementation
	protected static long new_CNBStream(int channels) {
		long h = handles.incrementAndGet();
		streams.put(h, new Stream());
		return h;
	}

	@Implementation
	protected static void delete_CNBStream(long p) {
		Stream s = streams.remove(p);
		if (s != null) {
			closeAll(s);
		}
	}

	@Implementation
	protected static int CNBStream_streamInit(long p, CNBStream self) {
		return streams.containsKey(p) ? 0 : -1;
	}

	@Implementation
	protected static void CNBStream_streamDestroy(long p, CNBStream self) {
		Stream s = streams.get(p);
		if (s != null) {
			closeAll(s);
		}
	}

	@Implementation
	protected static int CNBStream_setLogLevel(long p, CNBStream self, int level) {
		return 0;
	}

	@Implementation
	protected static int CNBStream_setCallback(long p, CNBStream self, int type, long cb, CNBCallback cbObj) {
		Stream s = streams.get(p);
		if (s == null || type < 0 || type > 2) {
			return -1;
		}
		s.callback[type] = cbObj;
		return 0;
	}

	@Implementation
	protected static int CNBStream_delCallback(long p, CNBStream self, int type) {
		Stream s = streams.get(p);
		if (s == null || type < 0 || type > 2) {
			return -1;
		}
		s.callback[type] = null;
		return 0;
	}

	@Implementation
	protected static int CNBStream_streamOpen(long p, CNBStream self, int slot, String url, int requestId, int audio) {
		Stream s = streams.get(p);
		if (s == null || s.slots.containsKey(slot)) {
			return -1;
		}
		Slot open = new Slot(s, slot, requestId);
		int result = open.connect(url);
		if (result == 0) {
			s.slots.put(slot, open);
			open.start();
		}
		return result;
	}

	@Implementation
	protected static int CNBStream_streamClose(long p, CNBStream self, int slot) {
		Stream s = streams.get(p);
		Slot open = s == null ? null : s.slots.remove(slot);
		if (open != null) {
			open.close();
		}
		return 0;
	}

	@Implementation
	protected static int CNBStream_streamStop(long p, CNBStream self, int slot) {
		return CNBStream_streamClose(p, self, slot);
	}

	@Implementation
	protected static int CNBStream_getStreamWidth(long p, CNBStream self, int slot) {
		Slot open = slot(p, slot);
		return open == null ? 0 : open.width;
	}

	@Implementation
	protected static int CNBStream_getStreamHeight(long p, CNBStream self, int slot) {
		Slot open = slot(p, slot);
		return open == null ? 0 : open.height;
	}

	@Implementation
	protected static boolean CNBStream_isStreamVideo(long p, CNBStream self, int slot) {
		return slot(p, slot) != null;
	}

	@Implementation
	protected static String CNBStream_getErrorStr(long p, CNBStream self, int code) {
		return code == 0 ? "no error" : "stream error " + code;
	}

	// ---- video infos handed to the callback

	@Implementation
	protected static int stVideoInfo_getSize(long fh, stVideoInfo self) {
		Frame f = frames.get(fh);
		return f == null ? 0 : f.rgb565.length;
	}

	@Implementation
	protected static int stVideoInfo_getData(long fh, stVideoInfo self, byte[] out) {
		Frame f = frames.get(fh);
		if (f == null || out == null) {
			return 0;
		}
		int n = Math.min(out.length, f.rgb565.length);
		System.arraycopy(f.rgb565, 0, out, 0, n);
		return n;
	}

	@Implementation
	protected static int stVideoInfo_ChannelID_get(long fh, stVideoInfo self) {
		Frame f = frames.get(fh);
		return f == null ? 0 : f.slot;
	}

	@Implementation
	protected static int stVideoInfo_RequestID_get(long fh, stVideoInfo self) {
		Frame f = frames.get(fh);
		return f == null ? 0 : f.requestId;
	}

	@Implementation
	protected static int stVideoInfo_Width_get(long fh, stVideoInfo self) {
		Frame f = frames.get(fh);
		return f == null ? 0 : f.width;
	}

	@Implementation
	protected static int stVideoInfo_Height_get(long fh, stVideoInfo self) {
		Frame f = frames.get(fh);
		return f == null ? 0 : f.height;
	}

	@Implementation
	protected static double stVideoInfo_TimeStamp_get(long fh, stVideoInfo self) {
		Frame f = frames.get(fh);
		return f == null ? 0 : f.timeStamp;
	}

	// ---- event infos: {channel, request id, event type, info}

	@Implementation
	protected static int stEventInfo_Channel_get(long eh, stEventInfo self) {
		int[] e = events.get(eh);
		return e == null ? 0 : e[0];
	}

	@Implementation
	protected static int stEventInfo_RequestID_get(long eh, stEventInfo self) {
		int[] e = events.get(eh);
		return e == null ? 0 : e[1];
	}

	@Implementation
	protected static int stEventInfo_EventType_get(long eh, stEventInfo self) {
		int[] e = events.get(eh);
		return e == null ? 0 : e[2];
	}

	@Implementation
	protected static int stEventInfo_EventInfo_get(long eh, stEventInfo self) {
		int[] e = events.get(eh);
		return e == null ? 0 : e[3];
	}

	private static Slot slot(long p, int slot) {
		Stream s = streams.get(p);
		return s == null ? null : s.slots.get(slot);
	}

	private static void closeAll(Stream s) {
		for (Integer slot : s.slots.keySet()) {
			Slot open = s.slots.remove(slot);
			if (open != null) {
				open.close();
			}
		}
	}

	/** RGB_565 pixels of an image, 2 bytes a pixel, low byte first. */
	static byte[] rgb565(BufferedImage img) {
		int w = img.getWidth(), h = img.getHeight();
		byte[] out = new byte[w * h * 2];
		int i = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = img.getRGB(x, y);
				int v = ((rgb >> 8) & 0xF800) | ((rgb >> 5) & 0x07E0) | ((rgb >> 3) & 0x001F);
				out[i++] = (byte) v;
				out[i++] = (byte) (v >> 8);
			}
		}
		return out;
	}

	/** One open stream: the connection to the DVR and the worker that delivers its frames. */
	static final class Slot extends Thread {
		final Stream stream;
		final int slot, requestId;
		volatile int width, height;
		volatile boolean closed;
		Socket socket;

		Slot(Stream stream, int slot, int requestId) {
			super("stream-slot-" + slot);
			setDaemon(true);
			this.stream = stream;
			this.slot = slot;
			this.requestId = requestId;
		}

		/** 0 when the DVR plays the URL, its status code when it refuses, -1 when unreachable. */
		int connect(String url) {
			URI uri;
			try {
				uri = new URI(url);
			} catch (Exception e) {
				return -1;
			}
			if (!"rtsp".equals(uri.getScheme()) || uri.getHost() == null) {
				return -1;
			}
			String user = "", pass = "";
			String info = uri.getRawUserInfo();
			if (info != null) {
				int colon = info.indexOf(':');
				user = URLDecoder.decode(colon < 0 ? info : info.substring(0, colon), StandardCharsets.UTF_8);
				pass = colon < 0 ? "" : URLDecoder.decode(info.substring(colon + 1), StandardCharsets.UTF_8);
			}
			int port = uri.getPort() < 0 ? 554 : uri.getPort();
			String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
				socket.setSoTimeout(CONNECT_TIMEOUT_MS);
				OutputStream out = socket.getOutputStream();
				String auth = Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
				out.write(("PLAY " + path + " RTSP/1.0\r\nCSeq: 1\r\nAuthorization: Basic " + auth + "\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				InputStream in = socket.getInputStream();
				String status = line(in);
				while (!line(in).isEmpty()) {
					// headers
				}
				String[] words = status.split(" ");
				int code = words.length > 1 && words[0].startsWith("RTSP/") ? Integer.parseInt(words[1]) : -1;
				if (code != 200) {
					socket.close();
					return code;
				}
				socket.setSoTimeout(0);
				return 0;
			} catch (IOException | NumberFormatException e) {
				close();
				return -1;
			}
		}

		private static String line(InputStream in) throws IOException {
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') {
					sb.append((char) c);
				}
			}
			if (c == -1 && sb.length() == 0) {
				throw new IOException("closed");
			}
			return sb.toString();
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			boolean first = true;
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (!closed) {
					int len = in.readInt();
					byte[] jpeg = new byte[len];
					in.readFully(jpeg);
					BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
					if (img == null) {
						continue;
					}
					Frame f = new Frame();
					f.slot = slot;
					f.requestId = requestId;
					f.width = width = img.getWidth();
					f.height = height = img.getHeight();
					f.timeStamp = (System.currentTimeMillis() - start) / 1000.0;
					f.rgb565 = rgb565(img);
					CNBCallback video = stream.callback[0];
					if (video != null && !closed) {
						long fh = handles.incrementAndGet();
						frames.put(fh, f);
						try {
							video.callbackVideo(new stVideoInfo(fh, false));
						} catch (RuntimeException e) {
							// the video callback threw: this frame is lost, the thread reads the next one
						} finally {
							frames.remove(fh);
						}
					}
					if (first) {
						first = false;
						event(EVENT_FIRST_FRAME, 0);
					}
				}
			} catch (IOException e) {
				if (!closed) {
					event(EVENT_ERROR, -1);
				}
			} catch (RuntimeException e) {
				// an event callback threw: the library's thread goes on no further
			}
		}

		private void event(int type, int info) {
			CNBCallback cb = stream.callback[2];
			if (cb == null || closed) {
				return;
			}
			long eh = handles.incrementAndGet();
			events.put(eh, new int[] {requestId, requestId, type, info});
			try {
				cb.callbackEvent(new stEventInfo(eh, false));
			} finally {
				events.remove(eh);
			}
		}

		void close() {
			closed = true;
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ignored) {
			}
		}
	}
}
