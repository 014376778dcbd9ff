package com.dallaria.stream.rtsp;

/**
 * Callbacks of an {@link RtspClient}.
 */
public interface RtspClientListener {
	public abstract void generalError(RtspClient client, Throwable error);

	/** The session description (SDP) of a DESCRIBE answered with 200, before its response(). */
	public abstract void mediaDescriptor(RtspClient client, String descriptor);

	public abstract void requestFailed(RtspClient client, Request request, Throwable cause);

	/**
	 * In ItxRtspClient, called for every matched response whatever its status, 401 included.
	 */
	public abstract void response(RtspClient client, Request request, Response response);
}
