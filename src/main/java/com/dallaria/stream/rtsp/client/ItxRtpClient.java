/*
 * Receives RTSP interleaved data and rebuilds video frames from RTP packets on channel 0. Packets
 * are appended to a growing frameBuffer until one carries the marker bit. The whole frame is then
 * handed to notifyRTPListener, and position and limit are reset for the next frame. Subclasses
 * change what the listener gets by overriding notifyRTPListener. The frame buffer, its soft
 * reference and the position counters are shared instance state kept between calls.
 */
package com.dallaria.stream.rtsp.client;

import com.dallaria.stream.net.Transport;
import com.dallaria.stream.net.TransportListener;
import com.dallaria.stream.rtp.RtpClient;
import com.dallaria.stream.rtp.RtpClientListener;
import com.dallaria.stream.rtp.RtpPacket;
import com.dallaria.stream.rtsp.IncompleteMessageException;
import com.dallaria.stream.rtsp.Message;
import com.dallaria.stream.rtsp.MessageBuffer;
import com.dallaria.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItxRtpClient implements RtpClient, RTSPInterleaveListener, TransportListener {

	final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Holds the last packet built by makeRTPPacket.
	 */
	protected RtpPacket rtpPacket;	
	private Transport transport;
	protected RtpClientListener clientListener;
	
	protected RTSPInterleaveListener interleavedListener;
	/**
	 * Frame bytes gathered so far; valid data runs from 0 to limit.
	 */
	protected byte[] frameBuffer;
	protected SoftReference<byte[]> frameBufferRef;
	
	private List<RtpPacket> outstanding;
	
	protected int limit;
	/**
	 * Write offset for the next packet's payload in frameBuffer.
	 */
	protected int position;
	/**
	 * Payload length of the packet most recently appended, not the whole frame.
	 */
	protected int frameLen;
	
	private int encryptionMask = 0;
	
	public ItxRtpClient (){
		frameBuffer = null;
		frameBufferRef = null;
	}
	
	@Override
	public void connected(Transport t) throws Throwable {
		
	}

	@Override
	public void error(Transport t, Throwable error) {
		
	}

	@Override
	public void remoteDisconnection(Transport t) throws Throwable {
		if (outstanding != null) {
			synchronized (outstanding) {
			}
		}
	}

	@Override
	public void dataSent(Transport t) throws Throwable {
		
	}

	@Override
	public void setTransport(Transport transport) {
		this.transport = transport;
		// Registers this object as the transport's listener, so transport must not be null.
		transport.setTransportListener(this);
	}

	@Override
	public Transport getTransport() {
		return transport;
	}


	@Override
	public void setClientListener(RtpClientListener listener) {
		this.clientListener = listener;
	}

	@Override
	public URI getURI() {
		return null;
	}

	@Override
	public void error(Transport t, Message message, Throwable error) {
		
	}

	public boolean interleavedPacketReceived(MessageBuffer buffer, int encryptionMask) throws IOException{
		
		ByteArrayInputStream in = new ByteArrayInputStream(buffer.getData(), buffer.getOffset(), buffer.getLength());

		int pos = in.read();

		if (pos == 0x24) {
			byte[] rtspH  = new byte[4];
			in.reset();
			in.read(rtspH);

			// The channel is the second header byte and the length comes from bytes 2 and 3. A
			// negative length rejects the data.
			int rtspPayloadLen = ByteUtils.toShort(rtspH, 2);
			int rtspChId = rtspH[1];

			if (rtspPayloadLen < 0) {
				logger.error("Packet Fail: {}", rtspPayloadLen);
				return false;
			}

			byte[] rtspPayload = new byte[rtspPayloadLen];
			int cnt = in.read(rtspPayload);

			if ( logger.isDebugEnabled() )
				logger.debug("Header {} {}",ByteUtils.toHexString(rtspH),rtspPayloadLen);

			// A short read means the frame has not fully arrived; the exception leaves the buffer
			// unconsumed for a later retry.
			if (cnt < rtspPayloadLen) {
				// incomplete buffer.
				if ( logger.isDebugEnabled() )
					logger.debug("is interleave incomplete: {} {} {} {}", buffer.getOffset(), buffer.getLength(), cnt, rtspPayloadLen);

				in.reset();
				throw new IncompleteMessageException();
			}
			
			if (rtspChId == 0) {
				
				RtpPacket rtp = makeRTPPacket(rtspPayload, rtspPayloadLen);
				
				// The marker packet ends a frame: its payload is appended first, then the whole
				// frame is sent out and the counters reset.
				if (rtp.getM() == 1) {

					// Frame data.
					appendFrameData(rtp);

					int completeFrameLen = completeFrameData();

					if ( logger.isDebugEnabled() )
						logger.debug("is interleave complete M1: {} {} {} {}", buffer.getOffset(), buffer.getLength(), cnt, rtspPayloadLen);

					notifyRTPListener(rtp, frameBuffer, completeFrameLen, encryptionMask);

					resetFrameData();
					
				} else {

						if ( logger.isDebugEnabled() )
							logger.debug("is interleave complete M0: {} {} {} {} {}", buffer.getOffset(), buffer.getLength(), cnt, rtspPayloadLen, rtp.getSN());
						
						appendFrameData(rtp);
					}

			} else {
				logger.debug("RTCP");
			}

			// packet is complete: mark the interleave header and payload as used and discard them
			buffer.setused(cnt + 4);
			buffer.discardData();

			return true;
		} else {
			if ( logger.isDebugEnabled() )
				logger.debug("Not interleave: {} {}", buffer.getOffset(), buffer.getLength());
		}

		return false;
	}

	protected void notifyRTPListener(RtpPacket rtp, byte[] frame, int frameLen, int encryptionMask) {

		clientListener.RTPPacketReceived(this, rtp.getHeader(), rtp.getHeaderLength(), frame, frameLen, null, encryptionMask);
	}

	@Override
	public boolean interleavedPacketReceived(MessageBuffer buffer) throws IOException {
		// Passes a mask of 0; the value set by setEncryptionMask is not used on this path.
		return interleavedPacketReceived(buffer, 0 );
	}

	@Override
	public void dataReceived(Transport t, byte[] data, int size) throws Throwable {
	}

	@Override
	public RTSPInterleaveListener getInterleaveListener() {
		return null;
	}



	@Override
	public RtpPacket makeRTPPacket(byte []payload, int length) {
		rtpPacket = new RtpPacket(payload,length);
		return rtpPacket;
	}

	@Override
	public void setEncryptionMask(int encryptionMask) {
		this.encryptionMask = encryptionMask;
	}

	@Override
	public int getEncryptionMask() {
		return encryptionMask;
	}

	protected int appendFrameData(RtpPacket rtp) {

		frameLen = rtp.getPayloadLength();

		// The first packet sizes the buffer to its own payload. Later calls reuse the buffer held
		// by the soft reference.
		if (frameBufferRef == null) {
			if (logger.isInfoEnabled())
				logger.info(">>> new allocate frame buffer(M0) {}", rtp.getPayloadLength());

			frameBuffer = new byte[rtp.getPayloadLength()];
			frameBufferRef = new SoftReference<byte[]>(frameBuffer);
			position = 0;
		} else {
			frameBuffer = frameBufferRef.get();
		}


		// The buffer grows to exactly the bytes needed. With 1400 bytes stored and another 1400
		// arriving, it becomes 2800 bytes long.
		if (frameLen + position > frameBuffer.length) {
			// extend buffer
			byte[] tmp = new byte[frameLen + position];
			System.arraycopy(frameBuffer, 0, tmp, 0, frameBuffer.length);
			frameBuffer = tmp;
			frameBufferRef = new SoftReference<byte[]>(frameBuffer);

			if (logger.isInfoEnabled())
				logger.info(">>> more allocate frame buffer(M) [{}:{} > {}]", frameLen, position, frameBuffer.length);
		}

		System.arraycopy(rtp.getPayload(), 0, frameBuffer, position, rtp.getPayloadLength());

		position += frameLen;
		limit += frameLen;

		// Returns the buffer's capacity, not the number of bytes stored.
		return frameBuffer.length;

	}

	protected int completeFrameData() {

		if (logger.isInfoEnabled())
			logger.info(">>> frame buffer complete {} ", limit);

		// limit is the byte count appended since the last reset, which is the length of the
		// assembled frame.
		return limit;
	}

	protected void resetFrameData() {

		// The buffer itself is kept for reuse; only the counters go back to zero.
		position = 0;
		limit = 0;
	}
}
