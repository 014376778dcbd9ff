package com.dallaria.stream.rtsp;

import com.dallaria.stream.rtsp.header.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An RTSP request ready to send: request line and headers (no body).
 */
public class RTSPRequest implements Request {
	/**
	 * How requests authenticate: PLAIN sends no credentials; after a 401 the client answers the
	 * server's challenge (BASIC or DIGEST); a 401 to that gives AUTH_END (the credentials were
	 * refused).
	 */
	public enum AUTH_MODE {
		PLAIN, BASIC, DIGEST, AUTH_END
	}

	private final Method method;
	private final String uri;
	/**
	 * Written in this order; a replaced header moves to the end.
	 */
	private final List<Header> headers = new ArrayList<Header>();

	public RTSPRequest(Method method, String uri) {
		this.method = method;
		this.uri = uri;
	}

	/** Adds a header (null is skipped); one of the same name is replaced. */
	public void addHeader(Header header) {
		if (header == null) {
			return;
		}
		// Names match ignoring case, so "cseq" replaces "CSeq".
		Header old = getHeader(header.getName());
		if (old != null) {
			headers.remove(old);
		}
		headers.add(header);
	}

	public Header getHeader(String name) {
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}

	public Method getMethod() {
		return method;
	}

	public String getURI() {
		return uri;
	}

	public byte[] getBytes() throws MissingHeaderException {
		// Only getBytes insists on CSeq; toString writes whatever headers there are.
		if (getHeader("CSeq") == null) {
			throw new MissingHeaderException("CSeq");
		}
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(method.name()).append(' ').append(uri).append(" RTSP/1.0\r\n");
		for (Header h : headers) {
			sb.append(h).append("\r\n");
		}
		// The blank line ends the request; no body and no Content-Length are ever written.
		sb.append("\r\n");
		return sb.toString();
	}
}
