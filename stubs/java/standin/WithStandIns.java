/*
 * Stand-in (host only): runs a command-line program of the app (e.g. PLAYTest, PBTest) with the
 * stand-in servers started in the same process first.
 * Arguments: the program's main class, then its own arguments.
 */
package standin;

import java.util.Arrays;

public final class WithStandIns {
	private WithStandIns() {
	}

	public static void main(String[] args) throws Throwable {
		if (args.length == 0) {
			System.err.println("usage: standin.WithStandIns main-class [arguments]");
			System.exit(2);
		}
		StandIns.startAll();
		try {
			Class.forName(args[0]).getMethod("main", String[].class)
					.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
