package com.dallaria.stream.rtp;

/**
 * Callbacks of a {@link RtpClient}.
 */
public interface RtpClientListener {
	/**
	 * Listeners should read the arrays of RTPPacketReceived only up to headerLen and payloadLen,
	 * not up to the arrays' own length.
	 */
	public abstract void generalError(RtpClient client, Throwable error);

	/**
	 * A frame (or packet) came in.
	 * 
	 * @param rtpHeader
	 *            the RTP header of its last packet, headerLen bytes
	 * @param payload
	 *            its data, payloadLen bytes
	 * @param codecHeader
	 *            what the RTP client read ahead of the data (an ITXCodecHeader), or null
	 * @param encryptionMask
	 *            which kinds of frame are encrypted
	 */
	public abstract void RTPPacketReceived(RtpClient client, byte[] rtpHeader, int headerLen, byte[] payload,
			int payloadLen, Object codecHeader, int encryptionMask);
}
