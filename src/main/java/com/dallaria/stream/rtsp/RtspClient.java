package com.dallaria.stream.rtsp;

import com.dallaria.stream.net.Transport;
import com.dallaria.stream.rtsp.client.RTSPInterleaveListener;
import com.dallaria.stream.rtsp.header.SessionHeader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * An RTSP client: sends the requests; answers come back through the RtspClientListener.
 */
public interface RtspClient {
	/** Connects to endpoint when not connected yet and sends OPTIONS for uri. */
	public abstract void options(String uri, URI endpoint) throws IOException, URISyntaxException;

	/**
	 * The SDP of a 200 answer comes through mediaDescriptor before response.
	 */
	public abstract void describe(URI uri) throws IOException;

	public abstract void setup(URI uri, int localPort) throws IOException;

	/** SETUP of one resource (an SDP control value) under uri; localPort is the interleaved channel. */
	public abstract void setup(URI uri, int localPort, String resource) throws IOException;

	public abstract void play() throws IOException;

	public abstract void pause() throws IOException;

	/**
	 * Declares no exception; in ItxRtspClient a failure goes to the listener's generalError
	 * instead.
	 */
	public abstract void teardown();

	public abstract Transport getTransport();

	public abstract void setTransport(Transport transport);

	public abstract void setClientListener(RtspClientListener listener);

	/** Receives the interleaved ('$') data that comes on the RTSP connection. */
	public abstract void setInterleaveListener(RTSPInterleaveListener listener);

	public abstract RTSPRequest.AUTH_MODE getAuthMode();

	public abstract void setAuthMode(RTSPRequest.AUTH_MODE mode);

	/**
	 * The Session header that PLAY, PAUSE and TEARDOWN carry; null sends none.
	 */
	public abstract void setSession(SessionHeader session);
}
