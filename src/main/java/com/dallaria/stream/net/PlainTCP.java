/*
 * Sends messages over one TCP socket and leaves reading to a TransportThread, which connect starts
 * with the current listener and which pulls bytes through receive. connect must come before
 * sendMessage, because sending reports through the thread's listener.
 */
package com.dallaria.stream.net;

import com.dallaria.stream.rtsp.Message;
import com.dallaria.stream.rtsp.MissingHeaderException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;

/**
 * Plain TCP transport. No additional layer, just plain data.
 */
public class PlainTCP implements Transport {
	private Socket socket;
	private BufferedOutputStream bos;
	private BufferedInputStream bis;
	private TransportThread thread;
	private TransportListener transportListener;
	/**
	 * Read timeout in milliseconds; the default of 0 lets reads block without limit. It is stored
	 * so that connect can apply it to the new socket.
	 */
	private int timeout = 0;

	public void connect(URI to) throws IOException {
		int port = to.getPort();

		if (-1 == port)
			port = 5554; // default port when the URI has none

		socket = new Socket(to.getHost(), port);
		bos = new BufferedOutputStream(socket.getOutputStream());
		bis = new BufferedInputStream(socket.getInputStream());

		socket.setSoTimeout(timeout);

		// The thread gets the listener set so far; setTransportListener forwards later changes to
		// it.
		thread = new TransportThread(this, transportListener);
		thread.setName("PlainTCPThread");
		thread.start();
	}

	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
			// Ignore
		}

	}

	public boolean isConnected() {
		return socket != null && socket.isClosed() == false;
	}

	public void setTransportListener(TransportListener listener) {
		transportListener = listener;

		if (null != thread)
			thread.setListener(listener);
	}

	public void setUserData(Object data) {
		// Plain TCP does not need extra user data
	}

	/**
	 * synchronized keeps reads from separate threads from interleaving on the buffered stream.
	 */
	public synchronized int receive(byte[] data) throws IOException {
		return bis.read(data);
	}

	public synchronized int receive(byte[] data, int off, int size) throws IOException {
		return bis.read(data, off, size);
	}

	public void sendMessage(Message message) throws IOException, MissingHeaderException {
		bos.write(message.getBytes());
		bos.flush();
		thread.getListener().dataSent(this);
	}

	public void setTimeout(int timeout) throws SocketException {
		this.timeout = timeout;

		// Before a connection exists, only the stored value changes, and connect applies it later.
		if (null != socket && socket.isConnected())
			socket.setSoTimeout(timeout);
	}
}
