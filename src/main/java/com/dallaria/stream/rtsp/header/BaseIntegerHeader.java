package com.dallaria.stream.rtsp.header;

/**
 * A header whose value is an integer. Built from a bare name, a raw line ("CSeq: 3"), or a name and
 * a value.
 */
public class BaseIntegerHeader extends Header {
	private int value;

	public BaseIntegerHeader(String nameOrLine) {
		super(nameOrLine);
		if (getRawValue() != null) {
			value = Integer.parseInt(getRawValue());
		}
	}

	public BaseIntegerHeader(String name, int value) {
		super(name, String.valueOf(value));
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
