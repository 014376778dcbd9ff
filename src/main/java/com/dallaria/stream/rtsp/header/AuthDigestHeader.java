/*
 * Authorization header type; both constructors fix the name, the second also forwarding a line.
 */
package com.dallaria.stream.rtsp.header;

public class AuthDigestHeader extends Header {
    public static final String NAME = "Authorization";

    public AuthDigestHeader() {
        super(NAME);
    }

    public AuthDigestHeader(String line) {
        super(NAME, line);
    }

}
