/*
 * Header named Security-Type; the no-argument constructor fixes that name, while the line
 * constructor forwards only the line.
 */
package com.dallaria.stream.rtsp.header.itx;

import com.dallaria.stream.rtsp.header.Header;

public class SecurityType extends Header {
    public static final String NAME = "Security-Type";

    public SecurityType() {
        super(NAME);
    }

    public SecurityType(String line) {
        super(line);
    }
}
