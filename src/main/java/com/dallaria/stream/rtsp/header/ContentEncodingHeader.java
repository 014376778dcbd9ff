/*
 * String header bound to the name Content-Encoding, created either without a value or with one
 * given.
 */
package com.dallaria.stream.rtsp.header;

public class ContentEncodingHeader extends BaseStringHeader {
    public static final String NAME = "Content-Encoding";

    public ContentEncodingHeader() {
        super(NAME);
    }

    public ContentEncodingHeader(String value) {
        super(NAME, value);
    }
}
