/*
 * Stand-in (host only): starts every stand-in server on 127.0.0.1 once per process, before the app
 * runs. Each server reads standin-data.txt (Data).
 */
package standin;

public final class StandIns {
	private static boolean started;

	private StandIns() {
	}

	public static synchronized void startAll() {
		if (started) {
			return;
		}
		started = true;
		NvrServer.startAll();
		try {
			ViewerServer.start(port("viewer"));
			DdnsServer.start(port("ddns"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException("stand-in server", e);
		}
		CameraServer.startAll();
		OldViewerServer.start();
		ItxDvrServer.start();
		SamsungDvrServer.start();
	}

	/** The port of a stand-in server, from its "server" row of the data file. */
	public static int port(String name) {
		return Integer.parseInt(Data.find("server", "name", name).get("port"));
	}
}
