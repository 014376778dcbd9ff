package com.dallaria.stream.rtsp;

/**
 * A message lacks a header it needs to be sent.
 */
public class MissingHeaderException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Gives a message such as "missing header: CSeq".
	 */
	public MissingHeaderException(String header) {
		super("missing header: " + header);
	}
}
