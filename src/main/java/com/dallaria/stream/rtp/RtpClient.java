/*
 * Declares what an RTP client provides: the transport it reads from, the listener it hands frames
 * to, its URI, a listener for RTP that arrives interleaved on the RTSP connection, turning raw
 * bytes into an RtpPacket, and an encryption mask setting.
 */
package com.dallaria.stream.rtp;

import com.dallaria.stream.net.Transport;
import com.dallaria.stream.rtsp.client.RTSPInterleaveListener;

import java.net.URI;

/**
 * Receives RTP packets and hands the frames to a RtpClientListener.
 */
public interface RtpClient {
	public abstract void setTransport(Transport transport);

	public abstract Transport getTransport();

	public abstract void setClientListener(RtpClientListener listener);

	public abstract URI getURI();

	public abstract RTSPInterleaveListener getInterleaveListener();

	public abstract RtpPacket makeRTPPacket(byte[] packet, int length);

	public abstract void setEncryptionMask(int encryptionMask);

	public abstract int getEncryptionMask();
}
