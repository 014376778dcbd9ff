package com.dallaria.stream.net;

import com.dallaria.stream.rtsp.Message;

/**
 * Callbacks for events of a {@link Transport}.
 */
public interface TransportListener {
	/**
	 * Callbacks may throw any Throwable, so callers must catch it.
	 */
	public abstract void connected(Transport transport) throws Throwable;

	public abstract void remoteDisconnection(Transport transport) throws Throwable;

	/**
	 * <code>data</code> is the byte array received from the server.
	 * <br><code>size</code> is the number of bytes in the byte array
	 */
	public abstract void dataReceived(Transport transport, byte[] data,
			int size) throws Throwable;

	/**
	 * PlainTCP calls this after each message is flushed.
	 */
	public abstract void dataSent(Transport transport) throws Throwable;

	public abstract void error(Transport transport, Message message,
			Throwable error);

	/**
	 * The overload without a Message covers failures not tied to a sent message.
	 */
	public abstract void error(Transport transport, Throwable error);
}
