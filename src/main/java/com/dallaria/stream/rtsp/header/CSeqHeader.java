/*
 * Integer header bound to the name CSeq, built empty, from an int value, or from a line.
 */
package com.dallaria.stream.rtsp.header;

public class CSeqHeader extends BaseIntegerHeader {
    public static final String NAME = "CSeq";

    public CSeqHeader() {
        super(NAME);
    }

    public CSeqHeader(int value) {
        super(NAME, value);
    }

    /**
     * Passes only the line to the parent, without NAME.
     */
    public CSeqHeader(String line) {
        super(line);
    }
}
