/*
 * Host runner (stand-in for a phone): the README's start command. Starts the stand-in servers, then
 * the app under Robolectric as Android would (MainApp, then the launcher activity), plays the steps
 * given as arguments the way a user would, saves the screen to target/screen.png and prints the
 * texts on it. Steps:
 *   type ID TEXT | click ID | tap ID | touch X Y [N] | swipe X Y DX | pick ID N... | check ID | row N
 *   ok | cancel | back | turn | wait MS | until ACTIVITY [MS] | shot FILE | phone NUMBER
 *   start ACTIVITY [KEY=TEXT | KEY:=INT]...
 * (ID is a view id name of R.id; X, Y are the screenshot's pixels, touch taps N times 100 ms apart,
 * swipe moves the finger by DX; pick sets a DatePicker to year, month, day or a TimePicker to hour,
 * minute; start, as the first step, starts that activity instead of the launcher, and later starts
 * it from the top activity, as the list starts a viewer; phone sets the phone's number before the
 * app starts.)
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class HostRunner {
	private static final String STEPS = "host.steps";

	public static void main(String[] args) {
		System.setProperty(STEPS, String.join("\n", args));
		Result result = new JUnitCore().run(Phone.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The phone: runs in Robolectric's sandbox. */
	@RunWith(RobolectricTestRunner.class)
	public static class Phone {
		@Test
		public void run() throws Exception {
			// The arguments come one word each: a step is a verb and the words up to the next verb.
			List<String[]> steps = group(System.getProperty(STEPS, "").split("\n"));
			Context app = RuntimeEnvironment.getApplication();
			while (!steps.isEmpty() && steps.get(0)[0].equals("phone")) {
				TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
				shadowOf(tm).setLine1Number(steps.remove(0)[1]);
			}
			Host host;
			if (!steps.isEmpty() && steps.get(0)[0].equals("start")) {
				host = Host.start(intent(app, steps.remove(0)));
			} else {
				host = Host.launch();
			}
			host.run(500);
			for (String[] step : steps) {
				System.out.println("host: " + String.join(" ", step));
				play(host, step);
			}
			host.run(500);
			show(host, new File("target/screen.png"));
		}

		private static void play(Host host, String[] step) throws Exception {
			switch (step[0]) {
			case "type":
				host.type(id(step[1]), step.length > 2 ? step[2] : "");
				break;
			case "click":
				host.click(id(step[1]));
				break;
			case "tap":
				host.tap(host.top().findViewById(id(step[1])));
				break;
			case "touch":
				host.touch(Float.parseFloat(step[1]), Float.parseFloat(step[2]),
						step.length > 3 ? Integer.parseInt(step[3]) : 1);
				break;
			case "swipe":
				host.swipe(Float.parseFloat(step[1]), Float.parseFloat(step[2]), Float.parseFloat(step[3]));
				break;
			case "pick":
				host.pick(id(step[1]), Arrays.stream(step, 2, step.length).mapToInt(Integer::parseInt).toArray());
				break;
			case "check":
				host.check(id(step[1]), true);
				break;
			case "row":
				host.row(Integer.parseInt(step[1]));
				break;
			case "ok":
				host.dialogButton(DialogInterface.BUTTON_POSITIVE);
				break;
			case "cancel":
				host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
				break;
			case "back":
				host.back();
				break;
			case "turn":
				host.turnAsRequested();
				break;
			case "wait":
				host.run(Long.parseLong(step[1]));
				break;
			case "until":
				long ms = step.length > 2 ? Long.parseLong(step[2]) : 30000;
				if (!host.waitFor(() -> host.top() != null
						&& host.top().getClass().getSimpleName().equals(step[1]), ms)) {
					System.out.println("host: " + step[1] + " did not come up");
				}
				break;
			case "shot":
				show(host, new File(step[1]));
				break;
			case "start":
				// as the list would start a viewer
				host.top().startActivityForResult(intent(host.top(), step), 2);
				host.run(0);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step[0]);
			}
		}

		private static void show(Host host, File file) throws Exception {
			host.screenshot(file);
			System.out.println("== " + host.top().getClass().getSimpleName() + " (" + file + ") ==");
			System.out.print(host.texts());
		}

		private static int id(String name) {
			Context app = RuntimeEnvironment.getApplication();
			int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			if (id == 0) {
				throw new IllegalArgumentException("no view id " + name);
			}
			return id;
		}

		private static Intent intent(Context app, String[] step) throws ClassNotFoundException {
			Intent intent = new Intent(app, Class.forName(step[1]));
			for (int i = 2; i < step.length; i++) {
				int eq = step[i].indexOf('=');
				String key = step[i].substring(0, eq);
				if (key.endsWith(":")) {
					intent.putExtra(key.substring(0, key.length() - 1), Integer.parseInt(step[i].substring(eq + 1)));
				} else {
					intent.putExtra(key, step[i].substring(eq + 1));
				}
			}
			return intent;
		}

		private static final List<String> VERBS = Arrays.asList("type", "click", "tap", "touch", "swipe", "pick", "check", "row", "ok",
				"cancel", "back", "turn", "wait", "until", "shot", "phone", "start");

		// Each step starts at a verb and takes the words up to the next verb.
		private static List<String[]> group(String[] words) {
			List<String[]> steps = new ArrayList<>();
			List<String> current = null;
			for (String word : words) {
				if (word.isEmpty()) {
					continue;
				}
				if (VERBS.contains(word) || current == null) {
					current = new ArrayList<>();
					steps.add(new String[0]);
				}
				current.add(word);
				steps.set(steps.size() - 1, current.toArray(new String[0]));
			}
			return steps;
		}
	}
}
