package com.dallaria.stream.rtsp.header;

/**
 * A header whose value is a string.
 */
public class BaseStringHeader extends Header {

	public BaseStringHeader(String name) {
		super(name);
	}

	public BaseStringHeader(String name, String value) {
		super(name, value);
	}
}
