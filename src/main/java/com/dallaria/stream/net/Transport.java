package com.dallaria.stream.net;

import com.dallaria.stream.rtsp.Message;
import com.dallaria.stream.rtsp.MissingHeaderException;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;

/**
 * Connection used by the stream code: connect, exchange messages and raw bytes, and report events
 * to a TransportListener.
 */
public interface Transport {
	/**
	 * Connect to the server addressed by the given URI.
	 * 
	 * @param uri
	 * @throws IOException
	 */
	public abstract void connect(URI uri) throws IOException;

	/**
	 * Disconnects from the current server.
	 */
	public abstract void disconnect();

	/**
	 * Sets the transport listener.
	 * 
	 * @param listener
	 */
	public abstract void setTransportListener(TransportListener listener);

	/**
	 * Sends a message to the current connected server.
	 * 
	 * @param message
	 * @throws IOException
	 * @throws MissingHeaderException
	 */
	public abstract void sendMessage(Message message) throws IOException,
			MissingHeaderException;

	/**
	 * Allows the Transport to know if it's connected to a server or not.
	 * @return <code>true</code> if connected to a server, <code>false</code> otherwise.
	 */
	public abstract boolean isConnected();

	/**
	 * Set the timeout for read operations on the transport
	 * @param timeout
	 * @throws SocketException
	 */
	public abstract void setTimeout(int timeout) throws SocketException;

	/**
	 * Sets extra data the transport may need for the connection.
	 * 
	 * @param data
	 *            The wrapper data for the connection.
	 */
	public abstract void setUserData(Object data);

	/**
	 * Fills data from the connection and returns the count read. The PlainTCP version returns -1
	 * at end of stream.
	 */
	public abstract int receive(byte[] data) throws IOException;
	/**
	 * Reads at most size bytes into data starting at off.
	 */
	public abstract int receive(byte[] data, int off, int size) throws IOException;
}
