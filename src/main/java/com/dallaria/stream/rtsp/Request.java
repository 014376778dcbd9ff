package com.dallaria.stream.rtsp;

/**
 * An RTSP request: a method and the URI it is sent to.
 */
public interface Request extends Message {
	/**
	 * method.name() puts these names on the request line unchanged.
	 */
	public enum Method {
		OPTIONS, DESCRIBE, ANNOUNCE, SETUP, PLAY, PAUSE, TEARDOWN, GET_PARAMETER, SET_PARAMETER, REDIRECT, RECORD
	}

	public abstract Method getMethod();

	/** The request URI as sent on the request line. */
	public abstract String getURI();
}
