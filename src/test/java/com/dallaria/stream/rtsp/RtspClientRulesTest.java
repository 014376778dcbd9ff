package com.dallaria.stream.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallaria.stream.net.Transport;
import com.dallaria.stream.net.TransportListener;
import com.dallaria.stream.rtp.RtpClient;
import com.dallaria.stream.rtp.RtpClientListener;
import com.dallaria.stream.rtsp.client.DvrRtpClient;
import com.dallaria.stream.rtsp.client.DvrRtspClient;
import com.dallaria.util.icodecHeader.ITXCodecHeader;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the NVR jobs rest on: reading what the server sends, and answering its challenge. */
@RunWith(RobolectricTestRunner.class)
public class RtspClientRulesTest {

	/** Records what the client sends; the test plays the server. */
	static class Wire implements Transport {
		final List<String> sent = new ArrayList<String>();
		TransportListener listener;

		public void connect(URI uri) {
		}

		public void disconnect() {
		}

		public void setTransportListener(TransportListener l) {
			listener = l;
		}

		public void sendMessage(Message m) throws MissingHeaderException {
			sent.add(new String(m.getBytes(), StandardCharsets.UTF_8));
		}

		public boolean isConnected() {
			return true;
		}

		public void setTimeout(int t) {
		}

		public void setUserData(Object d) {
		}

		public int receive(byte[] d) {
			return -1;
		}

		public int receive(byte[] d, int o, int s) {
			return -1;
		}

		/** Hands bytes to the client in pieces of the given size, as TCP may. */
		void deliver(byte[] bytes, int piece) throws Throwable {
			for (int off = 0; off < bytes.length; off += piece) {
				byte[] part = new byte[Math.min(piece, bytes.length - off)];
				System.arraycopy(bytes, off, part, 0, part.length);
				listener.dataReceived(this, part, part.length);
			}
		}
	}

	/** Collects the client's callbacks. */
	static class Calls implements RtspClientListener, RtpClientListener {
		final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<Object>();

		public void generalError(RtspClient c, Throwable e) {
			got.add(e);
		}

		public void mediaDescriptor(RtspClient c, String sdp) {
			got.add(sdp);
		}

		public void requestFailed(RtspClient c, Request r, Throwable e) {
			got.add(e);
		}

		public void response(RtspClient c, Request r, Response res) {
			got.add(r.getMethod() + " " + res.getStatusCode());
		}

		public void generalError(RtpClient c, Throwable e) {
			got.add(e);
		}

		public void RTPPacketReceived(RtpClient c, byte[] h, int hl, byte[] payload, int len, Object codec, int mask) {
			got.add(new Object[] { codec, java.util.Arrays.copyOf(payload, len) });
		}

		Object next() throws InterruptedException {
			return got.poll(5, TimeUnit.SECONDS);
		}
	}

	private final Wire wire = new Wire();
	private final Calls calls = new Calls();

	/** The NVR's RTSP client on the test's wire, its callbacks collected. */
	private DvrRtspClient client() {
		DvrRtspClient client = new DvrRtspClient("admin", "pw");
		client.setTransport(wire);
		client.setClientListener(calls);
		return client;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void responsesAreReadWholeEvenWhenTheyComeInPieces() throws Throwable {
		String sdp = "v=0\r\na=control:*\r\nm=video 0 RTP/AVP 96\r\na=control:trackID=0\r\n";
		byte[] two = ascii("RTSP/1.0 200 OK\r\nCSeq: 1\r\nPublic: OPTIONS\r\n\r\n"
				+ "RTSP/1.0 200 OK\r\nCSeq: 2\r\nContent-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp);
		try {
			Response.parse(two, 0, 20);
			throw new AssertionError("a cut header must wait for more");
		} catch (IncompleteMessageException expected) {
		}
		Response first = Response.parse(two, 0, two.length);
		assertEquals(200, first.getStatusCode());
		assertEquals("1", first.getHeader("cseq").getRawValue());
		try {
			Response.parse(two, first.getMessageLength(), two.length - first.getMessageLength() - 5);
			throw new AssertionError("a cut body must wait for more");
		} catch (IncompleteMessageException expected) {
		}
		Response second = Response.parse(two, first.getMessageLength(), two.length - first.getMessageLength());
		assertEquals(sdp, second.getBody());
		assertEquals(two.length, first.getMessageLength() + second.getMessageLength());

		// Through the client, three bytes at a time: the SDP comes before DESCRIBE's response.
		DvrRtspClient client = client();
		URI uri = new URI("rtsp://127.0.0.1:5554/live");
		client.options(uri.toString(), uri);
		client.describe(uri);
		wire.deliver(two, 3);
		assertEquals("OPTIONS 200", calls.next());
		assertEquals(sdp, calls.next());
		assertEquals("DESCRIBE 200", calls.next());
	}

	@Test
	public void aChallengeIsAnsweredOnceThenTheCredentialsCountAsRefused() throws Throwable {
		DvrRtspClient client = client();
		URI uri = new URI("rtsp://127.0.0.1:5554/live");
		client.describe(uri);
		assertTrue(!wire.sent.get(0).contains("Authorization"));
		wire.deliver(ascii("RTSP/1.0 401 Unauthorized\r\nCSeq: 1\r\nWWW-Authenticate: Digest realm=\"NVR\", nonce=\"abc\"\r\n\r\n"), 100);
		assertEquals("DESCRIBE 401", calls.next());
		assertEquals(RTSPRequest.AUTH_MODE.DIGEST, client.getAuthMode());

		client.describe(uri);
		String retry = wire.sent.get(1);
		assertTrue(retry, retry.contains("Authorization: Digest username=\"admin\", realm=\"NVR\", nonce=\"abc\""));
		wire.deliver(ascii("RTSP/1.0 401 Unauthorized\r\nCSeq: 2\r\nWWW-Authenticate: Digest realm=\"NVR\", nonce=\"def\"\r\n\r\n"), 100);
		assertEquals("DESCRIBE 401", calls.next());
		assertEquals(RTSPRequest.AUTH_MODE.AUTH_END, client.getAuthMode());
	}

	@Test
	public void interleavedPacketsMakeOneFrameWithItsCodecHeader() throws Throwable {
		DvrRtspClient client = client();
		DvrRtpClient rtp = new DvrRtpClient();
		rtp.setClientListener(calls);
		client.setInterleaveListener(rtp);

		byte[] frame = new byte[24 + 500];
		frame[0] = 2; // channel 3
		frame[8] = 1; // I-frame
		frame[10] = 0x11; // 352x288
		for (int i = 24; i < frame.length; i++)
			frame[i] = (byte) i;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(interleaved(0, frame, 0, 300, false));
		stream.write(interleaved(1, frame, 0, 0, false)); // RTCP on channel 1 is passed over
		stream.write(interleaved(0, frame, 300, frame.length - 300, true));
		wire.deliver(stream.toByteArray(), 7);

		Object[] got = (Object[]) calls.next();
		ITXCodecHeader header = (ITXCodecHeader) got[0];
		assertEquals(2, header.getChannelId());
		assertEquals(352, header.getWidth());
		assertEquals(288, header.getHeight());
		assertArrayEquals(java.util.Arrays.copyOfRange(frame, 24, frame.length), (byte[]) got[1]);
		assertNull(calls.got.poll(200, TimeUnit.MILLISECONDS));

		frame[10] = (byte) ITXCodecHeader.NF_RES_960H_NTSC_4CIFP; // progressive: full height
		assertEquals(480, ITXCodecHeader.getITXHeader(frame).getHeight());
	}

	/** '$', channel, length, then an RTP packet (12-byte header) carrying frame[off, off+len). */
	private static byte[] interleaved(int channel, byte[] frame, int off, int len, boolean last) {
		byte[] p = new byte[4 + 12 + len];
		p[0] = '$';
		p[1] = (byte) channel;
		p[2] = (byte) ((12 + len) >> 8);
		p[3] = (byte) (12 + len);
		p[4] = (byte) 0x80;
		p[5] = (byte) ((last ? 0x80 : 0) | 96);
		System.arraycopy(frame, off, p, 16, len);
		return p;
	}
}
