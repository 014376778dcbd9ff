/*
 * Stand-in (host only) for the IP camera (service type 1, viewer S1CamView) and the free-viewer
 * camera (service type 2, viewer S1CamView_Free): one TCP server on 127.0.0.1 per controller row of
 * standin-data.txt with that type, at its port.
 *
 * Protocol, as the viewers speak it: the client sends a 1024-byte login block (header at 0,
 * "SUBCODE=[8]", device ID at 100..119, the first 15 bytes of the EncryptJNI token at 200..214).
 * The server checks the ID and the token (standin.DesToken) against the row's id and pass and
 * answers 1024 bytes: "OK", or "ER" with code '5' at 100 (wrong ID or password), then closes.
 * After OK it sends frames: a 24-byte header ("M3", payload length as 24-bit big endian at 2..4,
 * zoom at 19, x at 20, y at 21) and a JPEG of the camera's own colour. For the free viewer the first
 * 1024 bytes of each JPEG are SEED-CBC encrypted with the app's SEEDEngine and its blank key and IV.
 * Client blocks after the login are commands: PTZ windows ("COMMAND=[ 1 ],WINDOW=[ 1 ],X0=..."),
 * which are recorded and move the window the next headers report, and the close block
 * ("SUBCODE=[7]"), which ends the session.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.s1.camviewer.app.SEEDEngine;

public final class CameraServer {
	/** Colours given out to cameras in turn (by the last byte of the MAC plus the camera number). */
	private static final Color[] PALETTE = { new Color(0xD03030), new Color(0x2060D0), new Color(0x20A040),
			new Color(0xE0A020), new Color(0x9030C0), new Color(0x20B0B0) };
	private static final Pattern WINDOW = Pattern.compile(
			"X0=\\[ ([0-9a-f]{4}) \\],Y0=\\[ ([0-9a-f]{4}) \\],X1=\\[ ([0-9a-f]{4}) \\],Y1=\\[ ([0-9a-f]{4}) \\]");
	private static final List<CameraServer> SERVERS = new ArrayList<>();

	private final Map<String, String> controller;
	private final boolean free;
	private final List<String> commands = new ArrayList<>();
	private int logins;

	private CameraServer(Map<String, String> controller) {
		this.controller = controller;
		this.free = "2".equals(controller.get("type"));
	}

	/** Starts a server for every type-1 and type-2 controller of the data file. */
	public static synchronized void startAll() {
		if (!SERVERS.isEmpty()) {
			return;
		}
		for (Map<String, String> row : Data.rows("controller")) {
			String type = row.get("type");
			if ("1".equals(type) || "2".equals(type)) {
				CameraServer server = new CameraServer(row);
				server.start(Integer.parseInt(row.get("port")));
				SERVERS.add(server);
			}
		}
	}

	/** The commands (PTZ windows and close blocks, as text) this controller's camera received. */
	public static List<String> commands(String mac) {
		CameraServer server = forMac(mac);
		if (server == null) {
			return new ArrayList<>();
		}
		synchronized (server) {
			return new ArrayList<>(server.commands);
		}
	}

	/** How many logins this controller's camera accepted. */
	public static int logins(String mac) {
		CameraServer server = forMac(mac);
		if (server == null) {
			return 0;
		}
		synchronized (server) {
			return server.logins;
		}
	}

	/** The colour of a camera's frames (RGB), so a test can tell whose frames are on screen. */
	public static int color(String mac, int cameraNo) {
		return colorOf(mac, cameraNo).getRGB() & 0xFFFFFF;
	}

	private static synchronized CameraServer forMac(String mac) {
		for (CameraServer server : SERVERS) {
			if (server.controller.get("mac").equals(mac)) {
				return server;
			}
		}
		return null; // not started yet
	}

	private static Color colorOf(String mac, int cameraNo) {
		int last = Integer.parseInt(mac.substring(mac.length() - 2), 16);
		return PALETTE[(last + cameraNo - 1) % PALETTE.length];
	}

	/** Listens on 127.0.0.1:port; while another process holds the port, it keeps trying in the background. */
	private void start(int port) {
		ServerSocket first = bind(port);
		StandIns.daemon("camera-standin-" + port, () -> {
			ServerSocket listen = first;
			if (listen == null) {
				System.err.println("camera stand-in: port " + port + " busy, trying again every second");
			}
			while (listen == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException stop) {
					return;
				}
				listen = bind(port);
			}
			StandIns.acceptEach(listen, "camera-session-" + port, this::session);
		});
	}

	private static ServerSocket bind(int port) {
		try {
			return new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			return null;
		}
	}

	/** One client: login check, then frames out and commands in until close or EOF. */
	private void session(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] login = new byte[1024];
			in.readFully(login);
			if (!text(login).contains("COMMAND=[ 3 ],SUBCODE=[8]")) {
				return;
			}
			byte[] reply = new byte[1024];
			if (!loginOk(login)) {
				reply[0] = 'E';
				reply[1] = 'R';
				reply[100] = '5';
				out.write(reply);
				out.flush();
				drain(in);
				return;
			}
			synchronized (this) {
				logins++;
			}
			reply[0] = 'O';
			reply[1] = 'K';
			Window window = new Window();
			synchronized (out) {
				out.write(reply);
				out.flush();
			}
			StandIns.daemon("camera-frames", () -> sendFrames(out, window));
			readCommands(in, window);
			window.closed = true;
		} catch (IOException e) {
			// the client went away
		}
	}

	private boolean loginOk(byte[] login) {
		String id = new String(login, 100, 20, StandardCharsets.ISO_8859_1).replace("\0", "");
		byte[] token = Arrays.copyOfRange(login, 200, 215);
		byte[] expected = Arrays.copyOf(DesToken.token(controller.get("id"), controller.get("pass")), 15);
		return id.equals(controller.get("id")) && Arrays.equals(token, expected);
	}

	private void readCommands(DataInputStream in, Window window) throws IOException {
		byte[] block = new byte[1024];
		while (true) {
			in.readFully(block);
			String cmd = text(block);
			synchronized (this) {
				commands.add(cmd);
			}
			if (cmd.contains("SUBCODE=[7]")) {
				return;
			}
			Matcher m = WINDOW.matcher(cmd);
			if (cmd.contains("COMMAND=[ 1 ]") && m.find()) {
				window.set(Integer.parseInt(m.group(1), 16), Integer.parseInt(m.group(2), 16),
						Integer.parseInt(m.group(3), 16), Integer.parseInt(m.group(4), 16));
			}
		}
	}

	private static void drain(InputStream in) {
		try {
			while (in.read(new byte[1024]) >= 0) {
				// wait for the client's close
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void sendFrames(OutputStream out, Window window) {
		byte[] jpeg = frame(colorOf(controller.get("mac"), 1));
		byte[] payload = free ? encryptHead(jpeg) : jpeg;
		try {
			while (!window.closed) {
				byte[] header = new byte[24];
				header[0] = 'M';
				header[1] = '3';
				header[2] = (byte) (payload.length >> 16);
				header[3] = (byte) (payload.length >> 8);
				header[4] = (byte) payload.length;
				synchronized (window) {
					header[19] = (byte) window.zoom;
					header[20] = (byte) window.x;
					header[21] = (byte) window.y;
				}
				synchronized (out) {
					out.write(header);
					out.write(payload);
					out.flush();
				}
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	/** A 320x240 JPEG of one colour; at least 1024 bytes (a comment segment fills it up if needed). */
	private static byte[] frame(Color color) {
		try {
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 320, 240);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", bytes);
			byte[] jpeg = bytes.toByteArray();
			if (jpeg.length >= 1100) {
				return jpeg;
			}
			int fill = 1100 - jpeg.length;
			byte[] padded = new byte[jpeg.length + 4 + fill];
			padded[0] = jpeg[0];
			padded[1] = jpeg[1];
			padded[2] = (byte) 0xFF;
			padded[3] = (byte) 0xFE;
			padded[4] = (byte) ((fill + 2) >> 8);
			padded[5] = (byte) (fill + 2);
			System.arraycopy(jpeg, 2, padded, 6 + fill, jpeg.length - 2);
			return padded;
		} catch (IOException e) {
			throw new IllegalStateException("jpeg", e);
		}
	}

	/** The free viewer's framing: the first 1024 bytes SEED-CBC encrypted (blank key and IV), the rest plain. */
	private static byte[] encryptHead(byte[] jpeg) {
		byte[] out = jpeg.clone();
		byte[] cipher = new byte[1024];
		SEEDEngine seed = new SEEDEngine();
		int[] roundKey = new int[32];
		seed.SeedRoundKey(roundKey, new byte[] {});
		seed.SeedEncryptExecute(jpeg, 1024, roundKey, new byte[] {}, cipher, 1024, false);
		System.arraycopy(cipher, 0, out, 0, 1024);
		return out;
	}

	private static String text(byte[] block) {
		int end = 0;
		while (end < block.length && block[end] != 0) {
			end++;
		}
		return new String(block, 0, end, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The camera's view window in its 1600x1200 picture, as the viewer encodes it: x = (960 - X0) / 80,
	 * y = (720 - Y0) / 60, zoom = (X1 - X0 - 640) / 160. A session starts centred at x 4, y 4, zoom 0.
	 */
	private static final class Window {
		int x = 4;
		int y = 4;
		int zoom;
		volatile boolean closed;

		synchronized void set(int x0, int y0, int x1, int y1) {
			zoom = (x1 - x0 - 640) / 160;
			x = (960 - x0) / 80;
			y = (720 - y0) / 60;
		}
	}
}
