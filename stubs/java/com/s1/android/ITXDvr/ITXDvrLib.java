/*
 * Stand-in for the DVR maker's native library (com.s1.android.ITXDvr.ITXDvrLib), which nobody
 * serves. It has the members S1CamView_ITX calls and talks over TCP to the ITX DVR stand-in
 * server (standin.ItxDvrServer) at the address and port the DDNS lookup gave:
 *   client -> server: UTF "LOGIN", UTF id, UTF password, int itx type, int camera;
 *                     then UTF "CAM" int camera | UTF "PTZ" int camera int code | UTF "BYE"
 *   server -> client: int result (0 logged in, -13 wrong ID or password),
 *                     then frames: int camera, int length, that many bytes of JPEG.
 * A reader thread keeps the latest frame; getVideoStream hands it over without blocking.
 */
package com.s1.android.ITXDvr;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ITXDvrLib {
	/** connect's answer for a wrong ID or password (S1CamView_ITX reads it). */
	public static final int ERR_PASSWORD = -13;
	/** connect's answer when the DVR can't be reached or talks nonsense. */
	public static final int ERR_CONNECT = -1;

	private static final int TIMEOUT_MS = 10000;
	private static final AtomicInteger nextHandle = new AtomicInteger();

	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private int pendingCamera = 1;

	public ITXDvrLib() {
	}

	/** The library's global set-up; nothing to set up here. */
	public static void initialize() {
	}

	/** Chooses the camera of a session; before connect (no such session) it is kept for connect. */
	public synchronized int selectCamera(int dvrId, int camId) {
		Session s = sessions.get(dvrId);
		if (s == null) {
			pendingCamera = camId;
			return 0;
		}
		return s.command("CAM", camId, Integer.MIN_VALUE) ? 0 : ERR_CONNECT;
	}

	/** Logs in at the DVR; a handle >= 0, ERR_PASSWORD or ERR_CONNECT. */
	public int connect(String ip, int port, String id, String pw, int itxType) {
		int camera;
		synchronized (this) {
			camera = pendingCamera;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out.writeUTF("LOGIN");
			out.writeUTF(id == null ? "" : id);
			out.writeUTF(pw == null ? "" : pw);
			out.writeInt(itxType);
			out.writeInt(camera);
			out.flush();
			int result = in.readInt();
			if (result != 0) {
				socket.close();
				return result == ERR_PASSWORD ? ERR_PASSWORD : ERR_CONNECT;
			}
			socket.setSoTimeout(0);
			int handle = nextHandle.getAndIncrement();
			Session s = new Session(socket, in, out);
			synchronized (this) {
				sessions.put(handle, s);
			}
			s.start();
			return handle;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return ERR_CONNECT;
		}
	}

	/** Copies the latest unread frame (encoded JPEG) to buf[0..]; its length, or 0 when none is new. */
	public int getVideoStream(int dvrId, byte[] buf) {
		Session s;
		synchronized (this) {
			s = sessions.get(dvrId);
		}
		if (s == null) {
			return ERR_CONNECT;
		}
		byte[] frame = s.latest.getAndSet(null);
		if (frame == null) {
			return s.closed ? ERR_CONNECT : 0;
		}
		if (frame.length > buf.length) {
			return 0;
		}
		System.arraycopy(frame, 0, buf, 0, frame.length);
		return frame.length;
	}

	/** Sends a PTZ code (0 stop, 1 left, 2 right, 3 down, 4 up, 5 zoom out, 6 zoom in). */
	public int setPTZ(int dvrId, int camId, int code) {
		Session s;
		synchronized (this) {
			s = sessions.get(dvrId);
		}
		if (s == null) {
			return ERR_CONNECT;
		}
		return s.command("PTZ", camId, code) ? 0 : ERR_CONNECT;
	}

	/** Logs out and closes the session. */
	public int disconnect(int dvrId) {
		Session s;
		synchronized (this) {
			s = sessions.remove(dvrId);
		}
		if (s == null) {
			return ERR_CONNECT;
		}
		s.command("BYE", Integer.MIN_VALUE, Integer.MIN_VALUE);
		s.close();
		return 0;
	}

	private static final class Session extends Thread {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		final AtomicReference<byte[]> latest = new AtomicReference<byte[]>();
		volatile boolean closed;

		Session(Socket socket, DataInputStream in, DataOutputStream out) {
			super("ITXDvrLib-recv");
			setDaemon(true);
			this.socket = socket;
			this.in = in;
			this.out = out;
		}

		@Override
		public void run() {
			try {
				while (!closed) {
					in.readInt();	// camera
					int len = in.readInt();
					byte[] frame = new byte[len];
					in.readFully(frame);
					latest.set(frame);
				}
			} catch (IOException e) {
				// the DVR closed the session
			} finally {
				close();
			}
		}

		synchronized boolean command(String name, int a, int b) {
			if (closed) {
				return false;
			}
			try {
				out.writeUTF(name);
				if (a != Integer.MIN_VALUE) {
					out.writeInt(a);
				}
				if (b != Integer.MIN_VALUE) {
					out.writeInt(b);
				}
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}
}
