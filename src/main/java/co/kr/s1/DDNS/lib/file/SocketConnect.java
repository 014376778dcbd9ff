/*
 * Opens a TCP socket on a daemon thread so the caller can stop waiting after a fixed number of
 * milliseconds. createSocket starts run, joins for the timeout and throws if no socket arrived,
 * while run closes any socket that connects after the caller gave up.
 */
package co.kr.s1.DDNS.lib.file;

import java.io.IOException;
import java.net.Socket;

/*
 * Socket Timeout.
 */
public class SocketConnect implements Runnable {

	String hostname;
	int port;
	Socket socket;
	boolean isTimeOut;
	Exception err;
	public int error;
	long timeout;

	protected SocketConnect(long timeout) {
		socket = null;
		isTimeOut = false;
		error = 0;
		this.timeout = timeout;
	}

	protected Socket createSocket(String hostname, int port) throws Exception {
		this.hostname = hostname;
		this.port = port;

		socket = null;
		isTimeOut = false;
		error = 0;
		err = null;
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		try {
			t.join(timeout);
		} catch (InterruptedException e) {
			t.interrupt();
		}
		// No socket after the wait means either a timeout, reported as an IOException, or a
		// connect failure, rethrown as run captured it.
		if (socket == null) {
			isTimeOut = true;
			if (error == 0) {
				throw new IOException("socket time out");
			} else {
				throw err;
			}
		}
		return socket;
	}

	public void run() {
		try {
			socket = new Socket(hostname, port);
		} catch (IOException ioe) {
			error = 2;
			err = ioe;
		}

		if (isTimeOut) {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}
}
