package com.dallaria.stream.rtp;

/**
 * One RTP packet (RFC 3550): the fixed 12-byte header, CSRCs, an optional extension, the payload
 * and optional padding.
 */
public class RtpPacket {
	private final byte[] header;
	private final byte[] payload;
	private final int m;
	private final int sn;

	/**
	 * @param packet
	 *            the packet from its first byte
	 * @param length
	 *            its length in bytes
	 */
	public RtpPacket(byte[] packet, int length) {
		// 12 bytes is the fixed header; anything shorter is refused before any byte is read.
		if (length < 12) {
			throw new IllegalArgumentException("RTP packet shorter than its header: " + length);
		}
		// Byte 0: CSRC count in the low 4 bits, extension flag 0x10, padding flag 0x20.
		int cc = packet[0] & 0x0F;
		boolean extension = (packet[0] & 0x10) != 0;
		boolean padding = (packet[0] & 0x20) != 0;
		// The shift sign-extends a negative byte, so the mask keeps just the marker bit.
		m = (packet[1] >> 7) & 0x01;
		sn = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);

		// Each CSRC adds 4 bytes: a count of 2 gives a 20-byte header.
		int headerLength = 12 + 4 * cc;
		// The extension starts with 2 profile bytes and a 2-byte length in 32-bit words; 3 words
		// add 4 + 12 = 16 bytes.
		if (extension && headerLength + 4 <= length) {
			int words = ((packet[headerLength + 2] & 0xFF) << 8) | (packet[headerLength + 3] & 0xFF);
			headerLength += 4 + 4 * words;
		}
		int end = length;
		if (padding && end > headerLength) {
			// The last byte counts the padding bytes, itself included.
			end -= packet[length - 1] & 0xFF;
		}
		// Rejects a header that overruns the packet and padding that eats into the header: length
		// 20, header 12 and a padding count of 10 give end 10, below 12.
		if (headerLength > length || end < headerLength) {
			throw new IllegalArgumentException("bad RTP packet: header " + headerLength + ", length " + length);
		}
		// Both parts are copied, so the caller may reuse packet.
		header = new byte[headerLength];
		System.arraycopy(packet, 0, header, 0, headerLength);
		payload = new byte[end - headerLength];
		System.arraycopy(packet, headerLength, payload, 0, payload.length);
	}

	/** The marker bit: 1 on the last packet of a frame. */
	public int getM() {
		return m;
	}

	public int getSN() {
		return sn;
	}

	/** The header bytes from the packet's first byte (sequence number at 2, timestamp at 4). */
	public byte[] getHeader() {
		return header;
	}

	public int getHeaderLength() {
		return header.length;
	}

	public byte[] getPayload() {
		return payload;
	}

	public int getPayloadLength() {
		return payload.length;
	}
}
