/*
 * Stand-in (host only): starts every stand-in server on 127.0.0.1 once per process, before the app
 * runs. Each server reads standin-data.txt (Data).
 */
package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

public final class StandIns {
	private static boolean started;

	private StandIns() {
	}

	public static synchronized void startAll() {
		if (started) {
			return;
		}
		started = true;
		OldViewerServer.start();
		NvrServer.startAll();
		try {
			ViewerServer.start(port("viewer"));
			DdnsServer.start(port("ddns"));
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server", e);
		}
		CameraServer.startAll();
		ItxDvrServer.start();
		SamsungDvrServer.start();
	}

	/** Starts task on a daemon thread of that name. */
	static void daemon(String name, Runnable task) {
		Thread t = new Thread(task, name);
		t.setDaemon(true);
		t.start();
	}

	/** Takes the server's connections until it closes, each one served by session on a daemon thread. */
	static void acceptEach(ServerSocket server, String name, Consumer<Socket> session) {
		while (true) {
			Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			daemon(name, () -> session.accept(s));
		}
	}

	/** The port of a stand-in server, from its "server" row of the data file. */
	public static int port(String name) {
		return Integer.parseInt(Data.find("server", "name", name).get("port"));
	}
}
