/*
 * String header bound to the name Session, created empty or holding the given value.
 */
package com.dallaria.stream.rtsp.header;

public class SessionHeader extends BaseStringHeader {
    public static final String NAME = "Session";

    public SessionHeader() {
        super(NAME);
    }

    public SessionHeader(String value) {
        super(NAME, value);
    }
}
