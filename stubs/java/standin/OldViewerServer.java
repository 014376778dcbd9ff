/*
 * Stand-in (host only) for the old viewer server that Intro_Old asks by phone number
 * (Socket_ViewerServer_Old, Packet_ViewerServer_Old), on 127.0.0.1 at the port of the data file's
 * "server name=oldviewer" row (44431). It answers from standin-data.txt: the account whose phone=
 * is the number asked, its controllers and their cameras.
 *
 * One connection, plain bytes, requests of 76 bytes until the client closes:
 *   [0] command (2 = controller list, 3 = controller info), [1..12] MAC (command 3),
 *   [31..41] phone number, [43] 0x11.
 * List reply: [8..11] text length, low byte first, then the text: "name,mac" per controller,
 *   joined by ';' (mac: 12 hex digits, no '-'). A number with no controllers gets length 0. The
 *   12 header bytes and the text are sent apart, 100 ms between them.
 * Info reply: [18..25] the type tag (ASCII, zero-filled; all zero for a MAC the number does not
 *   own), then from [26] "camNo,ptz,name" per camera, joined by ';', ending in a zero byte.
 * The charset, the separators and the tags are the ones Socket_ViewerServer_Old reads.
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class OldViewerServer {
	static final Charset CHARSET = StandardCharsets.UTF_8;
	/** The old protocol's type tag of each service type 1..18; other types it does not know. */
	static final String[] TAGS = { null, "amber", "birch", "cedar", "delta", "ember", "fjord", "grove",
			"harbor", "island", "cnt", "juniper", "kelp", "quartz", "river", "summit", "tundra", "umber",
			"valley" };
	static final int REQUEST_SIZE = 76;

	private static ServerSocket server;

	private OldViewerServer() {
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		int port = StandIns.port("oldviewer");
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (BindException e) {
			// another sandbox's copy of this class serves the port in this process, from the same data
			System.err.println("standin: old viewer server port " + port + " already served");
			return;
		} catch (IOException e) {
			throw new IllegalStateException("old viewer server stand-in on port " + port, e);
		}
		StandIns.daemon("standin-oldviewer",
				() -> StandIns.acceptEach(server, "standin-oldviewer-conn", OldViewerServer::serve));
	}

	private static void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] req = new byte[REQUEST_SIZE];
			while (true) {
				try {
					in.readFully(req);
				} catch (EOFException e) {
					return;
				}
				String phone = ascii(req, 31, 11);
				byte[] reply;
				if (req[0] == 2) {
					reply = listReply(phone);
					// the list comes in two pieces, header then text, as TCP may hand it over
					out.write(reply, 0, 12);
					out.flush();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					reply = Arrays.copyOfRange(reply, 12, reply.length);
				} else if (req[0] == 3) {
					reply = infoReply(phone, ascii(req, 1, 12));
				} else {
					return;
				}
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The controllers of the account with this phone number that the old protocol has a tag for. */
	static List<Map<String, String>> controllers(String phone) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> account : Data.rows("account")) {
			String p = account.get("phone");
			if (p == null || phone.isEmpty() || !phone.equals(p.length() > 11 ? p.substring(0, 11) : p)) {
				continue;
			}
			for (Map<String, String> c : Data.where("controller", "owner", account.get("id"))) {
				int type = Integer.parseInt(c.get("type"));
				if (type > 0 && type < TAGS.length) {
					out.add(c);
				}
			}
		}
		return out;
	}

	static String mac12(Map<String, String> controller) {
		return controller.get("mac").replace("-", "");
	}

	private static byte[] listReply(String phone) {
		StringBuilder text = new StringBuilder();
		for (Map<String, String> c : controllers(phone)) {
			if (text.length() > 0) {
				text.append(';');
			}
			text.append(c.get("name")).append(',').append(mac12(c));
		}
		byte[] body = text.toString().getBytes(CHARSET);
		byte[] reply = new byte[12 + body.length];
		reply[0] = 2;
		for (int i = 0; i < 4; i++) {
			reply[8 + i] = (byte) (body.length >>> (8 * i));
		}
		System.arraycopy(body, 0, reply, 12, body.length);
		return reply;
	}

	private static byte[] infoReply(String phone, String mac) {
		Map<String, String> found = null;
		for (Map<String, String> c : controllers(phone)) {
			if (mac12(c).equalsIgnoreCase(mac)) {
				found = c;
			}
		}
		byte[] tag = new byte[8];
		StringBuilder text = new StringBuilder();
		if (found != null) {
			byte[] t = TAGS[Integer.parseInt(found.get("type"))].getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(t, 0, tag, 0, t.length);
			for (Map<String, String> cam : Data.where("camera", "mac", found.get("mac"))) {
				if (text.length() > 0) {
					text.append(';');
				}
				text.append(cam.get("no")).append(',').append(cam.get("ptz")).append(',').append(cam.get("name"));
			}
		}
		byte[] body = text.toString().getBytes(CHARSET);
		byte[] reply = new byte[26 + body.length + 1];
		reply[0] = 3;
		System.arraycopy(tag, 0, reply, 18, 8);
		System.arraycopy(body, 0, reply, 26, body.length);
		return reply;
	}

	private static String ascii(byte[] b, int from, int max) {
		int n = 0;
		while (n < max && b[from + n] != 0) {
			n++;
		}
		return new String(b, from, n, StandardCharsets.US_ASCII);
	}
}
