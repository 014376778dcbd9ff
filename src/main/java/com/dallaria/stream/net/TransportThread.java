package com.dallaria.stream.net;

import com.dallaria.stream.rtsp.Message;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a PlainTCP connection and hands what comes to the TransportListener. Ends at the end of
 * the stream (remoteDisconnection) or when the socket is closed; a read timeout only reads again.
 */
public class TransportThread extends Thread {
	final Logger logger = LoggerFactory.getLogger(getClass());

	private final PlainTCP transport;
	/**
	 * Created once; only its target changes, so setListener takes effect on the running thread
	 * without replacing the wrapper.
	 */
	private final Listener listener = new Listener();

	public TransportThread(PlainTCP transport, TransportListener listener) {
		this.transport = transport;
		this.listener.target = listener;
	}

	public void setListener(TransportListener listener) {
		this.listener.target = listener;
	}

	/** The listener, wrapped so that its callbacks throw nothing. */
	public Listener getListener() {
		return listener;
	}

	@Override
	public void run() {
		// One 64 KiB array serves every read and is handed to dataReceived, so a listener must
		// copy what it keeps before returning.
		byte[] buf = new byte[64 * 1024];
		// Called on this thread before the first read.
		listener.connected(transport);
		while (true) {
			int n;
			try {
				n = transport.receive(buf);
			} catch (SocketTimeoutException e) {
				// A read timeout is no error: the loop simply reads again.
				continue;
			} catch (IOException e) {
				// a socket closed by disconnect() ends the thread quietly
				if (transport.isConnected()) {
					listener.error(transport, e);
				}
				break;
			}
			// A negative count is the end of the stream; a count of 0 is passed on to no one.
			if (n < 0) {
				listener.remoteDisconnection(transport);
				break;
			}
			if (n > 0) {
				listener.dataReceived(transport, buf, n);
			}
		}
	}

	/**
	 * Hands each callback on to the current listener and logs what it throws.
	 */
	public class Listener implements TransportListener {
		/**
		 * Volatile so the read thread sees a target set from another thread; with no target every
		 * callback is dropped.
		 */
		private volatile TransportListener target;

		public void connected(Transport t) {
			// Throwable, not Exception, so even an Error from a listener leaves the read loop
			// running.
			try {
				if (target != null)
					target.connected(t);
			} catch (Throwable e) {
				logger.error("connected", e);
			}
		}

		public void remoteDisconnection(Transport t) {
			try {
				if (target != null)
					target.remoteDisconnection(t);
			} catch (Throwable e) {
				logger.error("remoteDisconnection", e);
			}
		}

		public void dataReceived(Transport t, byte[] data, int size) {
			try {
				if (target != null)
					target.dataReceived(t, data, size);
			} catch (Throwable e) {
				logger.error("dataReceived", e);
			}
		}

		public void dataSent(Transport t) {
			try {
				if (target != null)
					target.dataSent(t);
			} catch (Throwable e) {
				logger.error("dataSent", e);
			}
		}

		public void error(Transport t, Message message, Throwable error) {
			try {
				if (target != null)
					target.error(t, message, error);
			} catch (Throwable e) {
				logger.error("error", e);
			}
		}

		public void error(Transport t, Throwable error) {
			try {
				if (target != null)
					target.error(t, error);
			} catch (Throwable e) {
				logger.error("error", e);
			}
		}
	}
}
