/*
 * Unpacks RTSP interleaved frames into RTP packets and passes video data to the client listener,
 * with a 24-byte codec header split off. interleavedPacketReceived2 works one packet at a time. A
 * marker packet's first 24 payload bytes are parsed into itxheader, and later non-marker packets
 * are passed whole with that same header. Both notifyRTPListener variants split an already
 * reassembled frame instead. The four-argument one replaces the base class hook, so frames built
 * by the inherited interleavedPacketReceived arrive here.
 */
package com.dallaria.stream.rtsp.client;

import com.dallaria.stream.rtp.RtpPacket;
import com.dallaria.stream.rtsp.IncompleteMessageException;
import com.dallaria.stream.rtsp.MessageBuffer;
import com.dallaria.util.ByteUtils;
import com.dallaria.util.icodecHeader.ITXCodecHeader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DvrRtpClient extends ItxRtpClient {

	/**
	 * Holds the most recently parsed codec header between calls, so packets without the marker bit
	 * are sent with the header of the last marker packet. It is null before any marker packet
	 * arrives.
	 */
	private ITXCodecHeader itxheader;


	public boolean interleavedPacketReceived2(MessageBuffer buffer, int encryptionMask) throws IOException {

		ByteArrayInputStream in = new ByteArrayInputStream(buffer.getData(), buffer.getOffset(), buffer.getLength());



		int pos = in.read();

		// 0x24 ('$') starts an interleaved frame: a channel byte and a two-byte payload length
		// follow. The stream is rewound to its start so all four header bytes are read.
		if (pos == 0x24) {
			byte[] rtspH = new byte[4];
			in.reset();
			in.read(rtspH);

			int rtspPayloadLen = ByteUtils.toShort(rtspH, 2);
			int rtspChId = rtspH[1];

			if (rtspPayloadLen < 0) {
				return false;
			}

			byte[] rtspPayload = new byte[rtspPayloadLen];
			int cnt = in.read(rtspPayload);

			// With fewer bytes than the declared length, nothing is marked used, so the same data
			// can be parsed again once more has arrived.
			if (cnt < rtspPayloadLen) {
				// incomplete buffer.
				in.reset();
				throw new IncompleteMessageException();
			}

			if (rtspChId == 0) {
				RtpPacket rtp = makeRTPPacket(rtspPayload, rtspPayloadLen);

				int frameSize = 0;
				byte payload[];

				if (rtp.getM() == 1) {

					// A marker packet too short to hold the header is dropped, but its 4 + cnt
					// bytes are still consumed so the next frame can be parsed.
					if (rtp.getPayloadLength() < 24) {
						logger.debug("Frame shorter than codec header: {}", rtp.getPayloadLength());
						buffer.setused(cnt + 4);
						buffer.discardData();
						return true;
					}

					// the first 24 bytes of the payload are the ITX codec header
					ByteBuffer bb = ByteBuffer.wrap(rtp.getPayload(), 0, 24);
					itxheader = ITXCodecHeader.getITXHeader(bb.array());

					// For example, a 1024-byte payload yields a 1000-byte frame after the header.
					frameSize = rtp.getPayloadLength() - 24;
					payload = new byte[frameSize];
					System.arraycopy(rtp.getPayload(), 24, payload, 0, frameSize);

				} else {
					payload = rtp.getPayload();
					frameSize = rtp.getPayloadLength();
				}

				clientListener.RTPPacketReceived(this, rtp.getHeader(), rtp.getHeaderLength(), payload, frameSize, itxheader, encryptionMask);
			} else {
				logger.debug("RTCP");
			}

			// packet is complete: mark the interleave header and payload as used and discard them
			buffer.setused(cnt + 4);
			buffer.discardData();

			return true;
		} 

		return false;
	}

	protected void notifyRTPListener(RtpPacket rtp, int rtpPayloadLen, int encryptionMask) {

		// Reads from the shared frameBuffer, not from the packet. Lengths under 24 or past the
		// buffer end are logged and ignored.
		if (rtpPayloadLen < 24 || frameBuffer == null || rtpPayloadLen > frameBuffer.length) {
			logger.debug("Frame length out of range: {}", rtpPayloadLen);
			return;
		}

		byte payload[] = new byte[rtpPayloadLen - 24];
		System.arraycopy(frameBuffer, 24, payload, 0, rtpPayloadLen - 24);

		byte iheader[] = new byte[24];
		System.arraycopy(frameBuffer, 0, iheader, 0, 24);

		itxheader = ITXCodecHeader.getITXHeader(iheader);

		clientListener.RTPPacketReceived(this, rtp.getHeader(), rtp.getHeaderLength(), payload, payload.length, itxheader, encryptionMask);
	}

	@Override
	protected void notifyRTPListener(RtpPacket rtp, byte[] frame, int frameLen, int encryptionMask) {

		// A frame of 1024 bytes gives a 24-byte header and a 1000-byte payload. Shorter or
		// overlong lengths are logged and dropped.
		if (frameLen < 24 || frame == null || frameLen > frame.length) {
			logger.debug("Frame length out of range: {}", frameLen);
			return;
		}

		byte payload[] = new byte[frameLen - 24];
		byte iheader[] = new byte[24];

		System.arraycopy(frame, 24, payload, 0, frameLen - 24);
		System.arraycopy(frame, 0, iheader, 0, 24);

		itxheader = ITXCodecHeader.getITXHeader(iheader);

		clientListener.RTPPacketReceived(this, rtp.getHeader(), rtp.getHeaderLength(), payload, payload.length, itxheader, encryptionMask);
	}
}
