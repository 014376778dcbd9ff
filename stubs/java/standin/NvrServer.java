/*
 * Stand-in (host only) for the NVRs of service types 19 and 20 (what the ITX NVR viewer and the
 * PLAYTest/PBTest programs talk to): an RTSP server on 127.0.0.1 at the controller's port from
 * standin-data.txt, one per controller. It answers OPTIONS, DESCRIBE (with an SDP; Digest
 * authentication checked against the controller's id and pass), SETUP, PLAY (the channel-mask
 * query of live view or of playback), PAUSE and TEARDOWN, and sends each requested camera's frames
 * as RTP interleaved on the RTSP connection: the 24-byte codec header, then a small picture made
 * for that camera (NvrPicture), split over several RTP packets (marker bit on the last).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves RTSP on the loopback address, one server per type-19 or type-20 controller row, with one
 * Connection per accepted socket. A Connection reads each request head, skips any body and answers
 * it. A PLAY starts a Streamer thread that writes interleaved RTP to the same socket as the
 * replies. Writes from both are synchronized on the Connection, so a reply never lands inside a
 * packet. Authorization lasts for the whole connection: once one DESCRIBE passes, later ones on
 * that socket skip the check. The request log is shared by every server, and the session counter
 * is shared as well.
 */
public final class NvrServer {
	private static final String REALM = "NVR";
	/** RTP payload bytes per packet: a frame takes several packets. */
	private static final int MAX_PAYLOAD = 400;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final AtomicInteger sessions = new AtomicInteger(1000);

	private final Map<String, String> controller;
	private final List<Integer> channels = new ArrayList<Integer>();

	private NvrServer(Map<String, String> controller) {
		this.controller = controller;
		for (Map<String, String> cam : Data.where("camera", "mac", controller.get("mac"))) {
			channels.add(Integer.parseInt(cam.get("no")) - 1);
		}
	}

	/** Starts one server per type-19/20 controller of the data file. */
	public static void startAll() {
		for (Map<String, String> row : Data.rows("controller")) {
			if ("19".equals(row.get("type")) || "20".equals(row.get("type"))) {
				new NvrServer(row).listen(Integer.parseInt(row.get("port")));
			}
		}
	}

	/** Request lines ("METHOD url") the servers got, in order. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Listens on a daemon thread; while another process holds the port, tries again for 30 s. */
	private void listen(int port) {
		ServerSocket bound = bind(port);
		StandIns.daemon("NvrServer:" + port, () -> {
			ServerSocket server = bound;
			for (int attempt = 0; server == null; attempt++) {
				if (attempt == 60) {
					System.err.println("NVR stand-in: port " + port + " is held by another process");
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException stop) {
					return;
				}
				server = bind(port);
			}
			StandIns.acceptEach(server, "NvrConnection", s -> new Connection(s).run());
		});
	}

	private static ServerSocket bind(int port) {
		try {
			return new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			return null;
		}
	}

	/** One client connection: its RTSP requests and, once playing, its stream. */
	private final class Connection {
		private final Socket socket;
		private OutputStream out;
		private String nonce;
		private boolean authorized;
		private String session;
		private String transport = "RTP/AVP/TCP;unicast;interleaved=0-1";
		private Streamer streamer;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				InputStream in = s.getInputStream();
				out = s.getOutputStream();
				while (true) {
					List<String> lines = readHead(in);
					if (lines == null) {
						break;
					}
					Map<String, String> headers = new LinkedHashMap<String, String>();
					for (String line : lines.subList(1, lines.size())) {
						int colon = line.indexOf(':');
						if (colon > 0) {
							headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
						}
					}
					int bodyLength = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
					in.readNBytes(bodyLength);
					String[] requestLine = lines.get(0).split(" ");
					if (requestLine.length < 3) {
						reply(400, "Bad Request", headers, null, null);
						continue;
					}
					requests.add(requestLine[0] + " " + requestLine[1]);
					if (!handle(requestLine[0], requestLine[1], headers)) {
						break;
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				stopStream();
			}
		}

		/** @return false when the connection is to be closed */
		private boolean handle(String method, String url, Map<String, String> headers) throws IOException {
			URI uri = URI.create(url);
			switch (method) {
			case "OPTIONS":
				reply(200, "OK", headers, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n", null);
				return true;
			case "DESCRIBE":
				// Only DESCRIBE checks credentials, and each refusal sends a new nonce. A client
				// must send its Digest answer for the nonce of the latest 401 on the same
				// connection; it cannot reuse an answer to an earlier challenge.
				if (!authorized && !checkAuthorization("DESCRIBE", headers.get("authorization"))) {
					nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
					reply(401, "Unauthorized", headers,
							"WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"\r\n", null);
					return true;
				}
				authorized = true;
				String sdp = "v=0\r\no=- " + sessions.get() + " 1 IN IP4 127.0.0.1\r\ns=" + uri.getPath() + "\r\nt=0 0\r\n"
						+ "a=control:*\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 ITX/90000\r\na=control:trackID=0\r\n";
				reply(200, "OK", headers, "Content-Base: " + url + "/\r\nContent-Type: application/sdp\r\n", sdp);
				return true;
			case "SETUP":
				if (!authorized) {
					reply(455, "Method Not Valid in This State", headers, null, null);
					return true;
				}
				session = String.valueOf(sessions.incrementAndGet());
				if (headers.containsKey("transport")) {
					transport = headers.get("transport");
				}
				// The client's Transport header comes back unchanged, and the stub does not pick
				// interleaved channels. RTP always goes out on channel 0, whatever the client
				// asked for.
				reply(200, "OK", headers, "Session: " + session + ";timeout=60\r\nTransport: " + transport + "\r\n", null);
				return true;
			case "PLAY":
				if (!sessionMatches(headers)) {
					reply(454, "Session Not Found", headers, null, null);
					return true;
				}
				stopStream();
				reply(200, "OK", headers, "Session: " + session + "\r\n", null);
				streamer = new Streamer(query(uri.getRawQuery()));
				streamer.start();
				return true;
			case "PAUSE":
				if (!sessionMatches(headers)) {
					reply(454, "Session Not Found", headers, null, null);
					return true;
				}
				stopStream();
				reply(200, "OK", headers, "Session: " + session + "\r\n", null);
				return true;
			case "TEARDOWN":
				stopStream();
				reply(200, "OK", headers, null, null);
				// RTSP lets a connection stay open after TEARDOWN, but this stub then closes the
				// socket. TEARDOWN also needs no matching Session header here.
				return false;
			default:
				reply(501, "Not Implemented", headers, null, null);
				return true;
			}
		}

		private boolean sessionMatches(Map<String, String> headers) {
			String s = headers.get("session");
			return session != null && s != null && s.split(";")[0].trim().equals(session);
		}

		/** Digest (RFC 2617, no qop) or Basic credentials against the controller's id and pass. */
		private boolean checkAuthorization(String method, String value) {
			if (value == null) {
				return false;
			}
			String id = controller.get("id");
			String pass = controller.get("pass");
			if (value.regionMatches(true, 0, "Basic ", 0, 6)) {
				String given = new String(java.util.Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
				return given.equals(id + ":" + pass);
			}
			if (!value.regionMatches(true, 0, "Digest ", 0, 7) || nonce == null) {
				return false;
			}
			Map<String, String> p = new LinkedHashMap<String, String>();
			for (String part : value.substring(7).split(",")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					p.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
				}
			}
			// The check uses only username, nonce, uri and response from the header. Any cnonce,
			// nc or qop fields the client sends are ignored.
			String expected = md5(md5(id + ":" + REALM + ":" + pass) + ":" + nonce + ":" + md5(method + ":" + p.get("uri")));
			return id.equals(p.get("username")) && nonce.equals(p.get("nonce")) && expected.equals(p.get("response"));
		}

		private void reply(int code, String reason, Map<String, String> headers, String extra, String body)
				throws IOException {
			byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder("RTSP/1.0 " + code + " " + reason + "\r\n");
			if (headers.containsKey("cseq")) {
				sb.append("CSeq: ").append(headers.get("cseq")).append("\r\n");
			}
			if (extra != null) {
				sb.append(extra);
			}
			if (b.length > 0) {
				sb.append("Content-Length: ").append(b.length).append("\r\n");
			}
			sb.append("\r\n");
			synchronized (this) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				out.write(b);
				out.flush();
			}
		}

		private void stopStream() {
			if (streamer != null) {
				streamer.running = false;
				streamer.interrupt();
				try {
					streamer.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				streamer = null;
			}
		}

		/**
		 * Sends the frames of the cameras in the PLAY's video mask. Live: the current time, one
		 * I-frame a second, and with Iframe_only=0 a P-frame half a second later. Playback: from
		 * Pb_start_time, Pb_speed seconds a frame, forwards or backwards, all I-frames.
		 */
		private final class Streamer extends Thread {
			volatile boolean running = true;
			private final Map<String, String> query;
			private int seq;
			private boolean iOnly;

			Streamer(Map<String, String> query) {
				super("NvrStreamer");
				setDaemon(true);
				this.query = query;
			}

			@Override
			public void run() {
				boolean playback = query.containsKey("Pb_video_channel_mask");
				long mask = playback ? number(query.get("Pb_video_channel_mask"), -1) : number(query.get("Live_video_channel_mask"), -1);
				iOnly = playback || "1".equals(query.get("Iframe_only"));
				long time = playback ? number(query.get("Pb_start_time"), 0) : System.currentTimeMillis() / 1000;
				int step = (int) (playback ? number(query.get("Pb_speed"), 1) : 1);
				if (playback && "Backward".equals(query.get("Pb_direction"))) {
					step = -step;
				}
				int frame = 0;
				try {
					while (running) {
						for (int half = 0; half < 2 && running; half++) {
							if (half == 0 || !iOnly) {
								for (int ch : channels) {
									if (ch < 64 && (mask & (1L << ch)) != 0) {
										sendFrame(ch, half == 0, half * 100, time, frame);
									}
								}
							}
							Thread.sleep(500);
						}
						time += step;
						frame++;
					}
				} catch (InterruptedException | IOException e) {
					// stopped, or the client went away
				}
			}

			private void sendFrame(int ch, boolean iFrame, int subSec, long time, int frame) throws IOException {
				byte[] picture = NvrPicture.encode(ch, frame * 2 + (iFrame ? 0 : 1));
				byte[] data = new byte[24 + picture.length];
				data[0] = (byte) ch;
				data[1] = 0; // codec type: plain (never SEED-encrypted)
				data[3] = 1; // header version
				le32(data, 4, picture.length);
				data[8] = (byte) (iFrame ? 1 : 0);
				data[9] = (byte) subSec; // 5 ms steps
				data[10] = 0x01; // resolution code: 352x240
				data[11] = (byte) (iOnly ? 1 : 2); // frame rate
				le32(data, 12, (int) time);
				System.arraycopy(picture, 0, data, 24, picture.length);

				long rtpTime = (time * 1000 + subSec * 5) * 90;
				for (int off = 0; off < data.length; off += MAX_PAYLOAD) {
					int n = Math.min(MAX_PAYLOAD, data.length - off);
					boolean last = off + n == data.length;
					byte[] p = new byte[4 + 12 + n];
					p[0] = '$';
					p[1] = 0; // interleaved channel 0: RTP
					p[2] = (byte) ((12 + n) >> 8);
					p[3] = (byte) (12 + n);
					p[4] = (byte) 0x80; // version 2
					p[5] = (byte) ((last ? 0x80 : 0) | 96);
					p[6] = (byte) (seq >> 8);
					p[7] = (byte) seq;
					seq = (seq + 1) & 0xFFFF;
					p[8] = (byte) (rtpTime >> 24);
					p[9] = (byte) (rtpTime >> 16);
					p[10] = (byte) (rtpTime >> 8);
					p[11] = (byte) rtpTime;
					p[15] = (byte) (0x10 + ch); // SSRC
					System.arraycopy(data, off, p, 16, n);
					synchronized (Connection.this) {
						out.write(p);
						out.flush();
					}
				}
			}
		}
	}

	private static List<String> readHead(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				String s = new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
				line.reset();
				if (s.isEmpty()) {
					if (lines.isEmpty()) {
						continue;
					}
					return lines;
				}
				lines.add(s);
			} else {
				line.write(c);
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return q;
	}

	private static long number(String s, long otherwise) {
		if (s == null) {
			return otherwise;
		}
		s = s.trim();
		return s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
	}

	private static void le32(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
