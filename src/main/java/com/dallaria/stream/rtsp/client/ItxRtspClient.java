/*
 * Drives one RTSP session over a Transport and splits up what comes back on it. Each request gets
 * the next CSeq and is stored in outstanding under that number before it goes out. dataReceived
 * appends incoming bytes to a MessageBuffer and keeps taking from its front either a '$'-framed
 * interleaved packet, handed to the interleave listener on the transport's thread, or a parsed
 * Response, matched to its request by CSeq. A matched response updates the auth mode after a 401,
 * the session after SETUP and the torn-down flag after TEARDOWN, then the listener callbacks are
 * queued on a single thread so they run in order. setTransport must come before any request,
 * because requests use the transport directly.
 */
package com.dallaria.stream.rtsp.client;

import com.dallaria.stream.net.Transport;
import com.dallaria.stream.net.TransportListener;
import com.dallaria.stream.rtsp.IncompleteMessageException;
import com.dallaria.stream.rtsp.Message;
import com.dallaria.stream.rtsp.MessageBuffer;
import com.dallaria.stream.rtsp.MissingHeaderException;
import com.dallaria.stream.rtsp.RTSPRequest;
import com.dallaria.stream.rtsp.Request;
import com.dallaria.stream.rtsp.Response;
import com.dallaria.stream.rtsp.RtspClient;
import com.dallaria.stream.rtsp.RtspClientListener;
import com.dallaria.stream.rtsp.header.AuthDigestHeader;
import com.dallaria.stream.rtsp.header.CSeqHeader;
import com.dallaria.stream.rtsp.header.Header;
import com.dallaria.stream.rtsp.header.SessionHeader;
import com.dallaria.stream.rtsp.header.UserAgentHeader;
import com.dallaria.stream.rtsp.header.WWWAuthHeader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RTSP client over one connection (RTP comes interleaved on it). Requests are sent on the caller's
 * thread; what the server sends is read on the transport's thread: interleaved data ('$') goes to
 * the interleave listener there, responses go to the client listener on the client's own callback
 * thread, in order, so that a listener may wait without stopping the data.
 */
public class ItxRtspClient implements RtspClient, TransportListener {

	final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The factory reads this client's authMode, realm, nonce and credentials each time it builds a
	 * request.
	 */
	protected final MessageFactory messageFactory = new MessageFactory();
	protected URI uri;
	protected SessionHeader session;
	protected RtspClientListener clientListener;

	private Transport transport;
	private volatile RTSPInterleaveListener interleaveListener;
	private final MessageBuffer buffer = new MessageBuffer();
	/**
	 * Keyed by CSeq. It is synchronized because send runs on the caller's thread and received runs
	 * on the transport's thread.
	 */
	private final Map<Integer, Request> outstanding = Collections.synchronizedMap(new HashMap<Integer, Request>());
	/** One thread, ended after a second without callbacks. */
	private final ThreadPoolExecutor callbacks = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "RtspCallback"));
	{
		// The single worker may end when idle and a new one starts with the next task. Because
		// there is at most one thread and a queue, callbacks still run in submission order.
		callbacks.allowCoreThreadTimeOut(true);
	}
	/**
	 * Starts at 0, so the first request carries CSeq 1.
	 */
	private int cseq = 0;
	/**
	 * Set by a 200 to TEARDOWN and cleared on connect, so that the server closing the connection
	 * after a teardown is not reported as an error.
	 */
	private boolean tornDown;

	private final String userName;
	private final String password;
	private RTSPRequest.AUTH_MODE authMode = RTSPRequest.AUTH_MODE.PLAIN;
	/**
	 * realm and nonce come from the latest 401 challenge and are only used in DIGEST mode.
	 */
	private String realm;
	private String nonce;

	public ItxRtspClient() {
		this(null, null);
	}

	public ItxRtspClient(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void options(String uri, URI endpoint) throws IOException, URISyntaxException {
		// uri is set to the endpoint, while the OPTIONS request line uses the uri string. play and
		// pause later use whatever uri was last set, either here or by describe.
		this.uri = endpoint;
		if (!transport.isConnected()) {
			transport.connect(endpoint);
		}
		request(uri, Request.Method.OPTIONS);
	}

	public void describe(URI uri) throws IOException {
		this.uri = uri;
		request(uri.toString(), Request.Method.DESCRIBE, new Header("Accept", "application/sdp"));
	}

	public void setup(URI uri, int localPort) throws IOException {
		setup(uri, localPort, null);
	}

	public void setup(URI uri, int localPort, String resource) throws IOException {
		String target = uri.toString();
		if (resource != null && resource.startsWith("rtsp://")) {
			target = resource;
		} else if (resource != null && resource.length() > 0) {
			target = target + (target.endsWith("/") ? "" : "/") + resource;
		}
		// localPort names the interleaved channel pair. For example, 0 sends interleaved=0-1.
		request(target, Request.Method.SETUP,
				new Header("Transport", "RTP/AVP/TCP;unicast;interleaved=" + localPort + "-" + (localPort + 1)));
	}

	public void play() throws IOException {
		// Before a SETUP has set a session this header is null, and the factory skips it.
		request(uri.toString(), Request.Method.PLAY, session);
	}

	public void pause() throws IOException {
		request(uri.toString(), Request.Method.PAUSE, session);
	}

	public void teardown() {
		// With no session, nothing is sent.
		if (session != null) {
			try {
				request(uri.toString(), Request.Method.TEARDOWN, session);
			} catch (Exception e) {
				if (clientListener != null)
					clientListener.generalError(this, e);
			}
		}
	}

	private void request(String url, Request.Method method, Header... extras) throws IOException {
		try {
			send(messageFactory.outgoingRequest(url, method, nextCSeq(), extras));
		} catch (MissingHeaderException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Synchronized so that concurrent callers never get the same number.
	 */
	protected synchronized int nextCSeq() {
		return ++cseq;
	}

	/** Sends a message, connecting the transport to uri first if needed. */
	protected void send(Message message) throws IOException, MissingHeaderException {
		if (!transport.isConnected()) {
			transport.connect(uri);
		}
		if (message instanceof RTSPRequest) {
			RTSPRequest r = (RTSPRequest) message;
			// The request is stored before it is sent, so a fast reply on the transport thread can
			// still find it. The raw CSeq value must parse as an int.
			outstanding.put(Integer.valueOf(r.getHeader(CSeqHeader.NAME).getRawValue()), r);
			if (logger.isDebugEnabled())
				logger.debug("Send:\n{}", r);
		}
		transport.sendMessage(message);
	}

	public Transport getTransport() {
		return transport;
	}

	public void setTransport(Transport transport) {
		this.transport = transport;
		// Registers this client to receive the transport's callbacks, which is how received bytes
		// reach dataReceived.
		transport.setTransportListener(this);
	}

	public void setClientListener(RtspClientListener listener) {
		this.clientListener = listener;
	}

	public void setInterleaveListener(RTSPInterleaveListener listener) {
		this.interleaveListener = listener;
	}

	public RTSPRequest.AUTH_MODE getAuthMode() {
		return authMode;
	}

	public void setAuthMode(RTSPRequest.AUTH_MODE mode) {
		this.authMode = mode;
	}

	public void setSession(SessionHeader session) {
		this.session = session;
	}

	// ---- TransportListener

	public void connected(Transport t) throws Throwable {
		tornDown = false;
	}

	public void remoteDisconnection(Transport t) throws Throwable {
		if (!tornDown && clientListener != null) {
			final RtspClientListener l = clientListener;
			// Goes through the callback queue, so it arrives after any responses that are already
			// queued.
			callbacks.execute(() -> l.generalError(this, new IOException("connection closed by the server")));
		}
	}

	public void dataSent(Transport t) throws Throwable {
	}

	public void error(Transport t, Message message, Throwable error) {
		error(t, error);
	}

	public void error(Transport t, Throwable error) {
		if (clientListener != null) {
			final RtspClientListener l = clientListener;
			callbacks.execute(() -> l.generalError(this, error));
		}
	}

	public void dataReceived(Transport t, byte[] data, int size) throws Throwable {
		// Holding the buffer lock keeps each chunk's bytes appended and drained as one step.
		synchronized (buffer) {
			buffer.addData(data, size);
			while (buffer.getLength() > 0) {
				byte[] d = buffer.getData();
				int off = buffer.getOffset();
				int len = buffer.getLength();
				// An interleaved frame is '$', a channel byte and a 2-byte length. Fewer than 4
				// bytes do not yet give that length.
				if (d[off] == '$') {
					if (len < 4 || !interleaved(d, off, len)) {
						break;
					}
				} else {
					Response response;
					try {
						response = Response.parse(d, off, len);
					} catch (IncompleteMessageException e) {
						break;
					} catch (RuntimeException e) {
						// no response here: skip a byte and look again
						logger.error("Bad data from the server: {}", e.getMessage());
						// Dropping a single byte resynchronizes on the next byte instead of
						// stalling on data that can never parse.
						buffer.setused(1);
						buffer.discardData();
						continue;
					}
					// The parsed response is removed before received runs, so the loop then sees
					// the next message.
					buffer.setused(response.getMessageLength());
					buffer.discardData();
					received(response);
				}
			}
		}
	}

	/**
	 * Hands the interleaved packet at the front of the buffer to the listener (or drops it when
	 * there is none). A packet the listener fails on is dropped.
	 * 
	 * @return false when the packet is not all there yet
	 */
	private boolean interleaved(byte[] d, int off, int len) {
		// Adds the 4 framing bytes to the big-endian length. For example, 24 00 01 00 gives 256 +
		// 4 = 260.
		int packetLength = 4 + (((d[off + 2] & 0xFF) << 8) | (d[off + 3] & 0xFF));
		RTSPInterleaveListener listener = interleaveListener;
		if (listener == null) {
			if (len < packetLength) {
				return false;
			}
			buffer.setused(packetLength);
			buffer.discardData();
			return true;
		}
		try {
			// The listener gets the buffer itself, and true means it dealt with the packet.
			if (listener.interleavedPacketReceived(buffer)) {
				return true;
			}
		} catch (IncompleteMessageException e) {
			return false;
		} catch (Throwable e) {
			logger.error("Interleaved packet dropped", e);
		}
		// If the listener returned false or threw and left the buffer untouched, the packet is
		// dropped here. Without this, the loop would hand over the same packet forever.
		if (buffer.getOffset() == off && buffer.getLength() == len) {
			if (len < packetLength) {
				return false;
			}
			buffer.setused(packetLength);
			buffer.discardData();
		}
		return true;
	}

	private void received(final Response response) {
		Header cseqHeader = response.getHeader(CSeqHeader.NAME);
		// The value is trimmed to tolerate spaces. A response with no CSeq, or one whose CSeq
		// matches nothing outstanding, is logged and dropped.
		final Request request = cseqHeader == null ? null
				: outstanding.remove(Integer.valueOf(cseqHeader.getRawValue().trim()));
		if (logger.isDebugEnabled())
			logger.debug("Received:\n{}", response);
		if (request == null) {
			logger.error("Response to no request: {}", response.getStatusCode());
			return;
		}
		int status = response.getStatusCode();
		if (status == 401) {
			Header challenge = response.getHeader(WWWAuthHeader.NAME);
			String value = challenge == null || challenge.getRawValue() == null ? "" : challenge.getRawValue();
			realm = parameter(value, "realm");
			nonce = parameter(value, "nonce");
			// The first 401 with credentials present picks DIGEST if the challenge starts with
			// "Digest" (any case), otherwise BASIC. Any later 401, or a 401 without credentials,
			// gives AUTH_END. Nothing is resent here; the listener sees the 401.
			if (authMode == RTSPRequest.AUTH_MODE.PLAIN && userName != null && password != null) {
				authMode = value.regionMatches(true, 0, "Digest", 0, 6) ? RTSPRequest.AUTH_MODE.DIGEST
						: RTSPRequest.AUTH_MODE.BASIC;
			} else {
				authMode = RTSPRequest.AUTH_MODE.AUTH_END;
			}
		} else if (status == 200 && request.getMethod() == Request.Method.SETUP) {
			Header s = response.getHeader(SessionHeader.NAME);
			if (s != null && s.getRawValue() != null) {
				String id = s.getRawValue();
				int semi = id.indexOf(';');
				// Only the id before ';' is kept, so "abc;timeout=60" becomes "abc".
				session = new SessionHeader(semi < 0 ? id : id.substring(0, semi));
			}
		} else if (status == 200 && request.getMethod() == Request.Method.TEARDOWN) {
			tornDown = true;
			session = null;
		}
		// The listener is captured now, so the queued task uses the one set when the response
		// arrived.
		final RtspClientListener l = clientListener;
		if (l == null) {
			return;
		}
		callbacks.execute(() -> {
			try {
				// mediaDescriptor runs before response for the same DESCRIBE. Anything either
				// callback throws is reported as generalError on the same thread.
				if (status == 200 && request.getMethod() == Request.Method.DESCRIBE)
					l.mediaDescriptor(ItxRtspClient.this, response.getBody());
				l.response(ItxRtspClient.this, request, response);
			} catch (Throwable e) {
				l.generalError(ItxRtspClient.this, e);
			}
		});
	}

	/** A name="value" (or name=value) parameter of an authentication header, or null. */
	private static String parameter(String value, String name) {
		// Drops the scheme word, then splits on commas. For 'Digest realm="cam", nonce="n1"',
		// asking for realm gives cam.
		for (String part : value.replaceFirst("^\\S+\\s", "").split(",")) {
			String p = part.trim();
			if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
				String v = p.substring(name.length() + 1).trim();
				// Quotes are removed only when both ends carry one.
				return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static String md5(String s) {
		try {
			// Produces the 32-character lower-case hex form of the digest.
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes the requests of this client: CSeq, User-Agent, the credentials the auth mode calls for
	 * and the extra headers given (null ones, such as a session not set up yet, are skipped).
	 */
	protected class MessageFactory {
		public RTSPRequest outgoingRequest(String url, Request.Method method, int cseq, Header... extras) {
			RTSPRequest r = new RTSPRequest(method, url);
			r.addHeader(new CSeqHeader(cseq));
			r.addHeader(new UserAgentHeader("ItxRtspClient"));
			// Basic sends base64 of "user:password".
			if (authMode == RTSPRequest.AUTH_MODE.BASIC) {
				String token = Base64.getEncoder()
						.encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
				r.addHeader(new AuthDigestHeader("Basic " + token));
			} else if (authMode == RTSPRequest.AUTH_MODE.DIGEST) {
				// The digest response is MD5(HA1:nonce:HA2), where HA1 = MD5(user:realm:password)
				// and HA2 = MD5(method:uri), without qop.
				String ha1 = md5(userName + ":" + realm + ":" + password);
				String ha2 = md5(method.name() + ":" + url);
				r.addHeader(new AuthDigestHeader("Digest username=\"" + userName + "\", realm=\"" + realm
						+ "\", nonce=\"" + nonce + "\", uri=\"" + url + "\", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\""));
			}
			if (extras != null) {
				// addHeader skips null entries and replaces an earlier header of the same name.
				for (Header h : extras) {
					r.addHeader(h);
				}
			}
			return r;
		}
	}
}
