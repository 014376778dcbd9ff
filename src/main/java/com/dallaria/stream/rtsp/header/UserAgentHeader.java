/*
 * User-Agent header whose constructors pass that fixed name, the second together with a given
 * line.
 */
package com.dallaria.stream.rtsp.header;

public class UserAgentHeader extends Header {
    public static final String NAME = "User-Agent";

    public UserAgentHeader() {
        super(NAME);
    }

    public UserAgentHeader(String line) {
        super(NAME, line);
    }
}
