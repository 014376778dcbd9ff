/*
 * WWW-Authenticate header; the line constructor passes only the line to the parent, not the name.
 */
package com.dallaria.stream.rtsp.header;

public class WWWAuthHeader extends Header {
    public static final String NAME = "WWW-Authenticate";

    public WWWAuthHeader() {
        super(NAME);
    }

    public WWWAuthHeader(String line) {
        super(line);
    }
}
