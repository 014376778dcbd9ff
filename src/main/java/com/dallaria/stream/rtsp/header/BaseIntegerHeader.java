package com.dallaria.stream.rtsp.header;

/**
 * A header whose value is an integer. Built from a bare name, a raw line ("CSeq: 3"), or a name and
 * a value.
 */
public class BaseIntegerHeader extends Header {

	public BaseIntegerHeader(String nameOrLine) {
		super(nameOrLine);
	}

	public BaseIntegerHeader(String name, int value) {
		super(name, String.valueOf(value));
	}
}
