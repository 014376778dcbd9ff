/*
 * Unchecked error whose message reads "expected X but got Y", built from the expected header and
 * the actual input.
 */
package com.dallaria.stream.rtsp.header;

public class HeaderMismatchException extends RuntimeException {
    private static final long serialVersionUID = -7499805314488187595L;
    public HeaderMismatchException(final String expectedHeader, final String actualInput) {
        super("expected " + expectedHeader + " but got " + actualInput);
    }
}
