/*
 * Stand-in (host only) for an ITX DVR (service types 8-11) on 127.0.0.1, one listener per such
 * controller of standin-data.txt at its port. It speaks the protocol of the ITXDvrLib stand-in:
 * a login (ID, password, ITX type, camera) checked against the controller's row (-13 when wrong),
 * then that camera's frames as JPEG (DvrFrames) five times a second; it records the camera
 * switches and PTZ commands it gets. A connection that closes without sending anything (the
 * camera list's reachability probe) is just closed.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ItxDvrServer {
	static final int FRAME_MS = 200;
	private static final List<String> log = new ArrayList<>();
	private static boolean started;

	private ItxDvrServer() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		for (Map<String, String> c : Data.rows("controller")) {
			int type = Integer.parseInt(c.get("type"));
			if (type >= 8 && type <= 11) {
				listen(c);
			}
		}
	}

	/** What the DVRs were told, in order: "login MAC ID", "probe MAC", "ptz MAC camera code", ... */
	public static synchronized List<String> log() {
		return new ArrayList<>(log);
	}

	static synchronized void record(String line) {
		log.add(line);
	}

	private static void listen(Map<String, String> controller) {
		final ServerSocket server;
		try {
			server = new ServerSocket(Integer.parseInt(controller.get("port")), 16,
					InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new IllegalStateException("ITX DVR stand-in port " + controller.get("port"), e);
		}
		StandIns.daemon("itx-dvr-" + controller.get("port"),
				() -> StandIns.acceptEach(server, "itx-dvr-client", s -> serve(controller, s)));
	}

	private static void serve(Map<String, String> c, Socket s) {
		String mac = c.get("mac");
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String first;
			try {
				first = in.readUTF();
			} catch (EOFException e) {
				record("probe " + mac);
				return;
			}
			if (!"LOGIN".equals(first)) {
				return;
			}
			String id = in.readUTF();
			String pass = in.readUTF();
			in.readInt();	// ITX type: the layout the viewer chose; the ID check covers it
			int camera = in.readInt();
			if (!id.equals(c.get("id")) || !pass.equals(c.get("pass"))) {
				record("refused " + mac + " " + id);
				out.writeInt(-13);
				out.flush();
				return;
			}
			record("login " + mac + " " + id + " camera " + camera);
			out.writeInt(0);
			out.flush();
			Sender sender = new Sender(c, out, camera);
			sender.start();
			try {
				while (true) {
					String cmd = in.readUTF();
					if ("CAM".equals(cmd)) {
						int cam = in.readInt();
						sender.camera = cam;
						record("camera " + mac + " " + cam);
					} else if ("PTZ".equals(cmd)) {
						int cam = in.readInt();
						int code = in.readInt();
						// PTZ codes are only recorded. No camera turns, so the frames that follow
						// are unchanged.
						record("ptz " + mac + " " + cam + " " + code);
					} else if ("BYE".equals(cmd)) {
						record("logout " + mac);
						break;
					} else {
						break;
					}
				}
			} finally {
				sender.running = false;
			}
		} catch (IOException e) {
			// the viewer went away
		}
	}

	/** Sends the chosen camera's frames while the session lasts; a camera the DVR lacks sends none. */
	private static final class Sender extends Thread {
		final Map<String, String> controller;
		final DataOutputStream out;
		volatile int camera;
		volatile boolean running = true;

		Sender(Map<String, String> controller, DataOutputStream out, int camera) {
			super("itx-dvr-frames");
			setDaemon(true);
			this.controller = controller;
			this.out = out;
			this.camera = camera;
		}

		@Override
		public void run() {
			try {
				while (running) {
					int cam = camera;
					if (hasCamera(cam)) {
						byte[] jpeg = DvrFrames.jpeg(cam, 160, 120);
						synchronized (out) {
							out.writeInt(cam);
							out.writeInt(jpeg.length);
							out.write(jpeg);
							out.flush();
						}
					}
					Thread.sleep(FRAME_MS);
				}
			} catch (IOException | InterruptedException e) {
				// session over
			}
		}

		private boolean hasCamera(int no) {
			for (Map<String, String> cam : Data.where("camera", "mac", controller.get("mac"))) {
				if (Integer.parseInt(cam.get("no")) == no) {
					return true;
				}
			}
			return false;
		}
	}
}
