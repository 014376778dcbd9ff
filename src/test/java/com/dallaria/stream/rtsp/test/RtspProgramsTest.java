/*
 * Runs two command-line programs in a child JVM against an RTSP NVR server started in this
 * process, then checks what they logged and which requests the server received. run starts the
 * servers and launches the program with this JVM's java binary and classpath, with debug logging
 * for the test package. It writes the merged output to a temporary file, waits up to 60 s for the
 * program to end and requires exit code 0. The playback test compares only the server requests
 * recorded after its own starting count.
 */
package com.dallaria.stream.rtsp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NvrServer;
import standin.StandIns;

/** PLAYTest and PBTest run from the command line against the NVR stand-in; their logs are read. */
@RunWith(RobolectricTestRunner.class)
public class RtspProgramsTest {
	private static final String NVR = "rtsp://127.0.0.1:18319/live";

	/** Runs a program as the README's command does (the stand-ins run in this process). */
	private static String run(String program, String... args) throws Exception {
		StandIns.startAll();
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dorg.slf4j.simpleLogger.log.com.dallaria.stream.rtsp.test=debug", program));
		command.addAll(Arrays.asList(args));
		File log = File.createTempFile("rtsp", ".log");
		// Merging stderr into the log keeps the simple logger's lines in the file, because that
		// logger writes to System.err.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		// With a timeout, waitFor returns false if the program is still running after 60 s, and
		// that fails the test.
		assertTrue("ends by itself", p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		// The log text is the failure message, so a non-zero exit shows what the program printed.
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	/**
	 * find resumes after the previous match, so this counts matches that do not overlap: "ab ab"
	 * with regex "ab" gives 2.
	 */
	private static int count(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	@Test
	public void playTestLogsTheLivePacketsThenTearsDown() throws Exception {
		String out = run("com.dallaria.stream.rtsp.test.PLAYTest", NVR, "admin", "nvr1234", "00-1A-2B-00-00-13");

		assertTrue(out, out.contains("Live_video_channel_mask=0x000000ff&Live_audio_channel_mask=0x00000000&Iframe_only=1&Stream_index=2 -> 200"));
		// 15 s at one frame a second of each of the NVR's three cameras
		assertTrue(out, count(out, "Packet Sequence1") >= 30);
		// Each of channels 0, 1 and 2 must log its codec line; the log has no space between the id
		// and "codec".
		for (int ch = 0; ch < 3; ch++)
			assertTrue(out, out.contains("chanel Id :" + ch + "codec type :iCODEC"));
		assertTrue(out, out.contains("TEARDOWN " + NVR + " -> 200"));
	}

	@Test
	public void pbTestPausesPlaysBackFromItsStartTimeThenTearsDown() throws Exception {
		// The server's request list persists across runs in this process, so only entries past
		// this count belong to this run.
		int before = NvrServer.requests().size();
		String out = run("com.dallaria.stream.rtsp.test.PBTest", NVR, "admin", "nvr1234", "00-1A-2B-00-00-13");

		List<String> seen = NvrServer.requests().subList(before, NvrServer.requests().size());
		// The compared value is the first space-separated token of each request, its method; index
		// 6 is the second PLAY.
		assertEquals(Arrays.asList("OPTIONS", "DESCRIBE", "DESCRIBE", "SETUP", "PLAY", "PAUSE", "PLAY", "TEARDOWN"),
				seen.stream().map(r -> r.split(" ")[0]).collect(java.util.stream.Collectors.toList()));
		// The second PLAY, the one that follows PAUSE, carries the playback query.
		assertTrue(seen.get(6), seen.get(6).contains("?Pb_video_channel_mask=0x0000000f&")
				&& seen.get(6).contains("&Pb_start_time=0&Pb_end_time=0&Pb_direction=Forward&Pb_speed=1"));
		assertTrue(out, out.contains("PAUSE " + NVR + " -> 200"));
		// played back from time 0: recorded frames with time stamps 0, 1, 2 ...
		assertTrue(out, out.contains("timestame : 0gst_buffer") && out.contains("timestame : 3gst_buffer"));
		assertTrue(out, out.contains("TEARDOWN " + NVR + " -> 200"));
	}
}
