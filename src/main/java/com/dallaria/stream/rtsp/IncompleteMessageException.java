package com.dallaria.stream.rtsp;

import java.io.IOException;

/**
 * The buffer does not hold the whole message yet: wait for more data and try again.
 */
public class IncompleteMessageException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Catch it before IOException: it means wait, not fail.
	 */
	public IncompleteMessageException() {
		super("incomplete message");
	}
}
