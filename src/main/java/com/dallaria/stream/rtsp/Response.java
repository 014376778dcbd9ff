/*
 * Parses one RTSP response from the front of a byte range and can write it back out as text. parse
 * finds the blank line that ends the head, splits out the status line and the headers, then takes
 * as many body bytes as Content-Length gives. It records how many bytes the whole response used,
 * so a receive buffer can drop exactly that much and move on to the next message. A response that
 * is cut off anywhere raises IncompleteMessageException, so the caller can wait for more bytes and
 * try again.
 */
package com.dallaria.stream.rtsp;

import com.dallaria.stream.rtsp.header.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An RTSP response: status line, headers and the body that Content-Length gives.
 */
public class Response implements Message {
	private int statusCode;
	private String reason;
	private final List<Header> headers = new ArrayList<Header>();
	private String body = "";
	/**
	 * Counted from the offset given to parse and covers the head, the blank line and the body.
	 */
	private int messageLength;

	/**
	 * Reads one response from the front of data[offset, offset+length).
	 * 
	 * @throws IncompleteMessageException
	 *             when the headers or the body are not all there yet
	 * @throws IllegalArgumentException
	 *             when the bytes are no RTSP response
	 */
	public static Response parse(byte[] data, int offset, int length) throws IncompleteMessageException {
		int end = offset + length;
		int headEnd = -1;
		int bodyStart = -1;
		// Looks for a '\n' followed by either '\n' or "\r\n". headEnd is that first '\n' and is
		// left out of the head text. In "CSeq: 1\r\n\r\n", the '\n' after "1\r" is followed by
		// "\r\n", so bodyStart is that index + 3.
		for (int i = offset; i < end; i++) {
			if (data[i] != '\n') {
				continue;
			}
			if (i + 1 < end && data[i + 1] == '\n') {
				headEnd = i;
				bodyStart = i + 2;
				break;
			}
			if (i + 2 < end && data[i + 1] == '\r' && data[i + 2] == '\n') {
				headEnd = i;
				bodyStart = i + 3;
				break;
			}
		}
		if (headEnd < 0) {
			// Without a blank line, bytes are rejected only when the first five are not "RTSP/".
			// Fewer than five bytes, or a matching prefix, is treated as incomplete.
			if (length >= 5 && !new String(data, offset, 5, StandardCharsets.US_ASCII).equals("RTSP/")) {
				throw new IllegalArgumentException("not an RTSP response");
			}
			throw new IncompleteMessageException();
		}
		String[] lines = new String(data, offset, headEnd - offset, StandardCharsets.UTF_8).split("\r?\n");
		String[] status = lines[0].trim().split(" ", 3);
		if (!status[0].startsWith("RTSP/") || status.length < 2) {
			throw new IllegalArgumentException("bad status line: " + lines[0]);
		}
		Response r = new Response();
		// A status code that is not a number throws NumberFormatException, which is a
		// RuntimeException.
		r.statusCode = Integer.parseInt(status[1]);
		r.reason = status.length > 2 ? status[2] : "";
		for (int i = 1; i < lines.length; i++) {
			// Lines with no colon, or with a colon in the first position, are skipped.
			if (lines[i].indexOf(':') > 0) {
				r.headers.add(new Header(lines[i]));
			}
		}
		int contentLength = 0;
		Header cl = r.getHeader("Content-Length");
		if (cl != null) {
			// A Content-Length value that is not a plain integer throws NumberFormatException.
			contentLength = Integer.parseInt(cl.getRawValue());
		}
		// A body that has not fully arrived is incomplete, just like a missing head.
		if (end - bodyStart < contentLength) {
			throw new IncompleteMessageException();
		}
		r.body = new String(data, bodyStart, contentLength, StandardCharsets.UTF_8);
		// For example, a 40-byte head including the blank line plus a 10-byte body gives 50,
		// whatever the offset was.
		r.messageLength = bodyStart + contentLength - offset;
		return r;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Header getHeader(String name) {
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}

	public String getBody() {
		return body;
	}

	/** Bytes the response took in the buffer it was parsed from. */
	public int getMessageLength() {
		return messageLength;
	}

	public byte[] getBytes() {
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The version is always written as RTSP/1.0, whatever the parsed status line said.
		sb.append("RTSP/1.0 ").append(statusCode).append(' ').append(reason).append("\r\n");
		for (Header h : headers) {
			sb.append(h).append("\r\n");
		}
		sb.append("\r\n").append(body);
		return sb.toString();
	}
}
