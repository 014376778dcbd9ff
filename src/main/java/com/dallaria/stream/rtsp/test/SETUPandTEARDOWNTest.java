package com.dallaria.stream.rtsp.test;

import com.dallaria.stream.net.PlainTCP;
import com.dallaria.stream.rtsp.RTSPRequest;
import com.dallaria.stream.rtsp.Request;
import com.dallaria.stream.rtsp.Response;
import com.dallaria.stream.rtsp.RtspClient;
import com.dallaria.stream.rtsp.RtspClientListener;
import com.dallaria.stream.rtsp.client.DvrRtspClient;
import com.dallaria.stream.rtsp.client.ItxRtspClient;
import com.dallaria.util.ITX_SEED;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command-line base of the RTSP tests: connects to a device, OPTIONS, DESCRIBE (answering the
 * device's authentication once), SETUP of each track, then sessionSet(); a TEARDOWN answered
 * with 200 closes the connection, which ends the program.
 * 
 * Arguments: rtsp-url user password [mac] [dvr|itx]
 * (mac: the device's MAC for the SEED key, default none; dvr, the default, uses DvrRtspClient and
 * the DVR's RTP framing with its codec header, itx the plain ItxRtspClient and ItxRtpClient).
 */
public class SETUPandTEARDOWNTest implements RtspClientListener {
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	protected boolean isDVR;
	protected ITX_SEED itx_seed;
	protected String userName;
	protected String password;
	protected String macaddr;

	private final URI uri;
	private final List<String> resources = new ArrayList<String>();
	private String controlURI;
	private int channel;

	public SETUPandTEARDOWNTest(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: " + getClass().getSimpleName() + " rtsp-url user password [mac] [dvr|itx]");
			throw new IllegalArgumentException("rtsp-url, user and password are needed");
		}
		uri = new URI(args[0]);
		userName = args[1];
		password = args[2];
		macaddr = args.length > 3 ? args[3] : "";
		isDVR = args.length <= 4 || !"itx".equalsIgnoreCase(args[4]);

		RtspClient client = isDVR ? new DvrRtspClient(userName, password) : new ItxRtspClient(userName, password);
		client.setTransport(new PlainTCP());
		client.getTransport().setTimeout(10000);
		client.setClientListener(this);
		logger.info("OPTIONS {} ({})", uri, isDVR ? "DVR" : "ITX");
		client.options(uri.toString(), uri);
	}

	public void response(RtspClient client, Request request, Response response) {
		logger.info("{} {} -> {}", request.getMethod(), request.getURI(), response.getStatusCode());
		try {
			if (response.getStatusCode() == 401) {
				if (request.getMethod() == Request.Method.DESCRIBE && client.getAuthMode() != RTSPRequest.AUTH_MODE.AUTH_END) {
					resources.clear();
					client.describe(uri);
				} else {
					logger.error("Authentication failed for {}", userName);
					client.getTransport().disconnect();
				}
				return;
			}
			if (response.getStatusCode() != 200) {
				return;
			}
			switch (request.getMethod()) {
			case OPTIONS:
				client.describe(uri);
				break;
			case DESCRIBE:
				controlURI = request.getURI();
				if (!resources.isEmpty() && resources.get(0).equals("*")) {
					resources.remove(0);
				}
				setupNext(client);
				break;
			case SETUP:
				setupNext(client);
				break;
			case TEARDOWN:
				logger.info("Session ended");
				client.getTransport().disconnect();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			generalError(client, e);
		}
	}

	/** SETUP of the next track, or sessionSet() once all are set up. */
	private void setupNext(RtspClient client) throws Exception {
		if (!resources.isEmpty()) {
			client.setup(new URI(controlURI), channel, resources.remove(0));
			channel += 2;
		} else if (channel == 0) {
			client.setup(new URI(controlURI), channel);
			channel += 2;
		} else {
			sessionSet(client);
		}
	}

	/** Called once every track is set up: starts the stream. */
	protected void sessionSet(RtspClient client) throws IOException {
		client.play();
	}

	public void mediaDescriptor(RtspClient client, String descriptor) {
		logger.info("Session description:\n{}", descriptor);
		for (String line : descriptor.split("\r?\n")) {
			if (line.startsWith("a=control:")) {
				resources.add(line.substring("a=control:".length()).trim());
			}
		}
	}

	public void requestFailed(RtspClient client, Request request, Throwable cause) {
		logger.error("Request failed: " + request, cause);
	}

	public void generalError(RtspClient client, Throwable error) {
		logger.error("RTSP error", error);
	}
}
