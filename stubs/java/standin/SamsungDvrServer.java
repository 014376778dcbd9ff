/*
 * Stand-in (host only) for a network DVR of service type 13 on 127.0.0.1, for each such
 * controller of standin-data.txt:
 *  - its HTTP port (port2): the CGI queries HttpDvrControl makes, behind Basic authentication
 *    with the controller's ID and password (401 page otherwise): mobile session add (session key,
 *    rights, live mask, free sessions), profile and camera views (from its camera rows), session
 *    delete (recorded);
 *  - its stream port (port+4): the stream library stand-in (standin.shadow.ShadowNbstreamJNI)
 *    asks "PLAY <path> RTSP/1.0" with Basic authorization for path /<camera-1>[/iframe][/<key>];
 *    on "RTSP/1.0 200 OK" that camera's frames follow as [4-byte length][JPEG] (DvrFrames).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves each type-13 controller from Data on two loopback ports: an HTTP server on port2 that,
 * behind Basic authentication with the controller's id and pass, hands out and removes session
 * keys (at most MAX_SESSIONS per controller) and lists each camera's profile and name, and a
 * socket on port+4 that checks one PLAY request and then sends that camera's JPEG every FRAME_MS,
 * each frame preceded by its 4-byte length. Both ports share the per-MAC session sets, so a key in
 * a stream path passes only while an HTTP add has issued it and no delete has removed it. Adds,
 * deletes, plays and most refusals are appended to the log in order.
 */
public final class SamsungDvrServer {
	/** Sessions a DVR takes at once. */
	static final int MAX_SESSIONS = 4;
	static final int FRAME_MS = 200;
	static final int LIVE = 0x40, PTZ = 0x08;
	private static final List<String> log = new ArrayList<>();
	private static final Map<String, Set<String>> sessions = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static boolean started;

	private SamsungDvrServer() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		for (Map<String, String> c : Data.where("controller", "type", "13")) {
			sessions.put(c.get("mac"), new LinkedHashSet<>());
			http(c);
			stream(c);
		}
	}

	/** What the DVRs were asked, in order: "add MAC key", "delete MAC key", "play MAC camera", "refused ...". */
	public static synchronized List<String> log() {
		return new ArrayList<>(log);
	}

	static synchronized void record(String line) {
		log.add(line);
	}

	private static boolean authorized(Map<String, String> c, String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.equals(c.get("id") + ":" + c.get("pass"));
	}

	private static void http(Map<String, String> c) {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.parseInt(c.get("port2"))), 16);
		} catch (IOException e) {
			throw new IllegalStateException("DVR stand-in HTTP port " + c.get("port2"), e);
		}
		server.createContext("/", ex -> {
			try {
				answer(c, ex);
			} finally {
				ex.close();
			}
		});
		server.setExecutor(null);
		StandIns.daemon("dvr-http-" + c.get("port2"), server::start);
	}

	private static void answer(Map<String, String> c, HttpExchange ex) throws IOException {
		if (!authorized(c, ex.getRequestHeaders().getFirst("Authorization"))) {
			if (ex.getRequestHeaders().getFirst("Authorization") != null) {
				record("refused " + c.get("mac"));
			}
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"dvr\"");
			send(ex, 401, "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\">\n"
					+ "<title>401 - Unauthorized</title>\n<h1>401 - Unauthorized</h1>\n");
			return;
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		List<Map<String, String>> cams = Data.where("camera", "mac", c.get("mac"));
		StringBuilder body = new StringBuilder();
		if (path.equals("/cgi-bin/sdk/system.cgi") && "mobilesession".equals(q.get("msubmenu"))) {
			Set<String> open = sessions.get(c.get("mac"));
			if ("add".equals(q.get("action")) && c.get("id").equals(q.get("id"))) {
				int live = 0;
				int rights = LIVE;
				for (Map<String, String> cam : cams) {
					live |= 1 << (Integer.parseInt(cam.get("no")) - 1);
					if ("1".equals(cam.get("ptz"))) {
						rights |= PTZ;
					}
				}
				synchronized (SamsungDvrServer.class) {
					String key = "";
					if (open.size() < MAX_SESSIONS) {
						key = String.format("%08X", random.nextInt());
						open.add(key);
						record("add " + c.get("mac") + " " + key);
					}
					body.append("auth=").append(Integer.toHexString(rights)).append("\r\n");
					body.append("live=").append(Integer.toHexString(live)).append("\r\n");
					if (!key.isEmpty()) {
						body.append("rnd_skey=").append(key).append("\r\n");
					}
					body.append("useable_session_count=").append(MAX_SESSIONS - open.size()
							+ (key.isEmpty() ? 0 : 1)).append("\r\n");
					body.append("is_login_ok=1\r\n");
				}
			} else if ("del".equals(q.get("action"))) {
				synchronized (SamsungDvrServer.class) {
					if (open.remove(q.get("sid"))) {
						record("delete " + c.get("mac") + " " + q.get("sid"));
						body.append("Result=OK\r\n");
					} else {
						body.append("Result=NG\r\n");
					}
				}
			} else {
				body.append("Wrong url\r\n");
			}
		} else if (path.equals("/cgi-bin/sdk/device.cgi") && "view".equals(q.get("action"))
				&& "profile".equals(q.get("msubmenu"))) {
			for (Map<String, String> cam : cams) {
				String ch = "ch" + cam.get("no");
				body.append(ch).append("_codec:0\r\n").append(ch).append("_resolution:0\r\n");
			}
		} else if (path.equals("/cgi-bin/sdk/device.cgi") && "view".equals(q.get("action"))
				&& "camera".equals(q.get("msubmenu"))) {
			for (Map<String, String> cam : cams) {
				String ch = "ch" + cam.get("no");
				body.append(ch).append("_name:").append(cam.get("name")).append("\r\n");
				body.append(ch).append("_video:1\r\n");
			}
		} else {
			body.append("Wrong url\r\n");
		}
		send(ex, 200, body.toString());
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && !q.containsKey(pair.substring(0, eq))) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void stream(Map<String, String> c) {
		final ServerSocket server;
		int port = Integer.parseInt(c.get("port")) + 4;
		try {
			server = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new IllegalStateException("DVR stand-in stream port " + port, e);
		}
		StandIns.daemon("dvr-stream-" + port, () -> StandIns.acceptEach(server, "dvr-stream-client", s -> play(c, s)));
	}

	private static void play(Map<String, String> c, Socket s) {
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream raw = socket.getOutputStream();
			String request = in.readLine();
			String auth = null;
			String cseq = "1";
			String line;
			while ((line = in.readLine()) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					String name = line.substring(0, colon).trim();
					String value = line.substring(colon + 1).trim();
					if (name.equalsIgnoreCase("Authorization")) {
						auth = value;
					} else if (name.equalsIgnoreCase("CSeq")) {
						cseq = value;
					}
				}
			}
			String[] words = request == null ? new String[0] : request.split(" ");
			int status = 200;
			int camera = -1;
			if (words.length != 3 || !words[0].equals("PLAY")) {
				status = 400;
			} else if (!authorized(c, auth)) {
				status = 401;
			} else {
				String path = words[1];
				int q = path.indexOf('?');
				// "", camera-1, ["iframe" for the I-frame stream,] [session key]
				String[] parts = (q >= 0 ? path.substring(0, q) : path).split("/");
				int key = parts.length > 2 && parts[2].equals("iframe") ? 3 : 2;
				camera = parts.length > 1 && parts[1].matches("[0-9]+") ? Integer.parseInt(parts[1]) + 1 : -1;
				String no = String.valueOf(camera);
				if (Data.where("camera", "mac", c.get("mac")).stream().noneMatch(cam -> cam.get("no").equals(no))) {
					status = 404;
				} else if (parts.length > key) {
					synchronized (SamsungDvrServer.class) {
						if (!sessions.get(c.get("mac")).contains(parts[key])) {
							status = 454;
						}
					}
				}
			}
			String reason = status == 200 ? "OK" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found"
					: status == 454 ? "Session Not Found" : "Bad Request";
			raw.write(("RTSP/1.0 " + status + " " + reason + "\r\nCSeq: " + cseq + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			raw.flush();
			if (status != 200) {
				record("refused stream " + c.get("mac") + " " + status);
				return;
			}
			record("play " + c.get("mac") + " " + camera);
			DataOutputStream out = new DataOutputStream(raw);
			byte[] jpeg = DvrFrames.jpeg(camera, 160, 120);
			while (true) {
				out.writeInt(jpeg.length);
				out.write(jpeg);
				out.flush();
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException | InterruptedException e) {
			// the viewer closed the stream
		}
	}

}
