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
	}
}
