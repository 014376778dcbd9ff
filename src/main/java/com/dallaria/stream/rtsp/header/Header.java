package com.dallaria.stream.rtsp.header;

/**
 * An RTSP header, "Name: value". Built from a bare name ("CSeq"), from a raw line ("CSeq: 3"),
 * or from a name and a value (a value given as a whole line of that name loses its "Name:").
 */
public class Header {
	private String name;
	private String rawValue;

	public Header(String nameOrLine) {
		int colon = nameOrLine.indexOf(':');
		if (colon < 0) {
			name = nameOrLine.trim();
		} else {
			name = nameOrLine.substring(0, colon).trim();
			rawValue = nameOrLine.substring(colon + 1).trim();
		}
	}

	public Header(String name, String value) {
		this.name = name;
		if (value != null) {
			value = value.trim();
			if (value.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
				value = value.substring(name.length() + 1).trim();
			}
		}
		this.rawValue = value;
	}

	public String getName() {
		return name;
	}

	public String getRawValue() {
		return rawValue;
	}

	public String toString() {
		return name + ": " + (rawValue == null ? "" : rawValue);
	}
}
