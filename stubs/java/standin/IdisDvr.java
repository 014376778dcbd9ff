/*
 * Stand-in (host only) for an IDIS DVR on the network: the device that the IDIS SDK's native side
 * (standin.shadow.ShadowWatcher / ShadowSearcher) talks to. It answers from standin-data.txt: the
 * controller whose live port ("port") or search port ("sport") the app connects to, its login,
 * its cameras (channel = camera no - 1), and its recording rows. It makes the frames (one solid
 * colour per camera, RGB32) and keeps a log of the PTZ commands it gets.
 */
package standin;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class IdisDvr {
	/** Reason codes the SDK reports in onDisconnected (the SDK's WhyDisconnected values). */
	public static final int LOGOUT = 1;
	public static final int LOGIN_FAIL = 4;
	public static final int HOST_UNREACHABLE = 16;

	/** Frame size the DVR streams (RGB32, 4 bytes a pixel: B, G, R, unused). */
	public static final int FRAME_WIDTH = 64;
	public static final int FRAME_HEIGHT = 32;

	/** One colour per channel (0xRRGGBB), all exact in RGB565, so tiles are told apart. */
	private static final int[] COLOURS = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
			0xFF8400, 0x8400FF };

	private static final List<String> PTZ_LOG = Collections.synchronizedList(new ArrayList<>());

	/** A login the DVR refused, with the reason the SDK reports. */
	public static final class Refused extends Exception {
		public final int reason;

		Refused(int reason, String why) {
			super(why);
			this.reason = reason;
		}
	}

	private final Map<String, String> controller;
	private final List<Map<String, String>> cameras;

	private IdisDvr(Map<String, String> controller) {
		this.controller = controller;
		this.cameras = Data.where("camera", "mac", controller.get("mac"));
	}

	/**
	 * Logs in as the SDK does: the address must reach this host, a controller must listen on port
	 * (its portKey column: "port" for live, "sport" for search), and the ID and password must be
	 * that controller's.
	 */
	public static IdisDvr login(String address, int port, String portKey, String id, String password)
			throws Refused {
		try {
			// Only a loopback address counts as reachable, so a real DVR's network address is
			// refused here as unreachable. The port alone picks the controller row.
			if (address == null || address.trim().isEmpty() || !InetAddress.getByName(address).isLoopbackAddress()) {
				throw new Refused(HOST_UNREACHABLE, "no DVR at " + address);
			}
		} catch (java.net.UnknownHostException e) {
			throw new Refused(HOST_UNREACHABLE, "unknown host " + address);
		}
		Map<String, String> found = Data.find("controller", portKey, String.valueOf(port));
		if (found == null) {
			throw new Refused(HOST_UNREACHABLE, "no DVR on port " + port);
		}
		if (!found.get("id").equals(id) || !found.get("pass").equals(password)) {
			throw new Refused(LOGIN_FAIL, "wrong ID or password for " + found.get("mac"));
		}
		return new IdisDvr(found);
	}

	public String mac() {
		return controller.get("mac");
	}

	/** Channels of the DVR: up to its highest camera number. */
	public int channelCount() {
		int count = 0;
		for (Map<String, String> camera : cameras) {
			count = Math.max(count, Integer.parseInt(camera.get("no")));
		}
		return count;
	}

	/** The camera on a channel (0-based), or null. */
	public Map<String, String> camera(int channel) {
		for (Map<String, String> camera : cameras) {
			if (Integer.parseInt(camera.get("no")) == channel + 1) {
				return camera;
			}
		}
		return null;
	}

	public boolean hasPtz(int channel) {
		Map<String, String> camera = camera(channel);
		return camera != null && "1".equals(camera.get("ptz"));
	}

	public String cameraName(int channel) {
		Map<String, String> camera = camera(channel);
		return camera == null ? "" : camera.get("name");
	}

	public static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Dates with recordings, as {year, month (1-12), day}. */
	public List<int[]> recordedDates() {
		List<int[]> out = new ArrayList<>();
		for (Map<String, String> row : Data.where("recording", "mac", mac())) {
			String[] ymd = row.get("date").split("-");
			out.add(new int[] { Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]) });
		}
		return out;
	}

	/** Hours (0-23) with recordings on one date. */
	public boolean[] recordedHours(int year, int month, int day) {
		boolean[] hours = new boolean[24];
		String date = String.format("%04d-%02d-%02d", year, month, day);
		for (Map<String, String> row : Data.where("recording", "mac", mac())) {
			if (date.equals(row.get("date"))) {
				for (String hour : row.get("hours").split(",")) {
					hours[Integer.parseInt(hour)] = true;
				}
			}
		}
		return hours;
	}

	/** The colour (0xRRGGBB) of a channel's frames. */
	public static int colour(int channel) {
		return COLOURS[channel % COLOURS.length];
	}

	/** One frame of a channel: RGB32 (B, G, R, unused per pixel), one solid colour. */
	public static byte[] frame(int channel) {
		int rgb = colour(channel);
		byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 4];
		for (int i = 0; i < frame.length; i += 4) {
			frame[i] = (byte) rgb;
			frame[i + 1] = (byte) (rgb >> 8);
			frame[i + 2] = (byte) (rgb >> 16);
			frame[i + 3] = (byte) 0xFF;
		}
		return frame;
	}

	/** Takes a PTZ command ("move" or "use", channel, command, method); true if the camera has PTZ. */
	public boolean ptz(String kind, int channel, int command, int method) {
		// The command is only logged. No camera moves and frames stay the same solid colour. The
		// result only says whether the camera has PTZ.
		PTZ_LOG.add(mac() + " " + kind + " " + channel + " " + command + " " + method);
		return hasPtz(channel);
	}

	/** The PTZ commands the DVRs got, oldest first ("mac kind channel command method"). */
	public static List<String> ptzLog() {
		synchronized (PTZ_LOG) {
			return new ArrayList<>(PTZ_LOG);
		}
	}
}
