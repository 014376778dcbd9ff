package com.dallaria.android;

import com.dallaria.util.icodecHeader.ITXCodecHeader;

/**
 * One received frame for the decoder: its ITX codec header and its coded data.
 */
public class ITXRTPData {
	/**
	 * Both fields start null and are set separately; the setters keep the given array itself.
	 */
	private ITXCodecHeader header;
	private byte[] payload;

	public ITXCodecHeader getHeader() {
		return header;
	}

	public void setHeader(ITXCodecHeader header) {
		this.header = header;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
