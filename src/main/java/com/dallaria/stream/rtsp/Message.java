package com.dallaria.stream.rtsp;

/**
 * An RTSP message as it goes on the wire.
 */
public interface Message {
	/**
	 * The whole message (start line, headers, blank line and body) as bytes.
	 * 
	 * @throws MissingHeaderException
	 *             when a header the message needs (CSeq) is missing
	 */
	public abstract byte[] getBytes() throws MissingHeaderException;
}
