/*
 * Drives an RTSP session through play, pause, playback and teardown, and logs each RTP packet,
 * decrypting it when its flags ask for it. The inherited setup calls sessionSet, which starts
 * playing and attaches an RTP client that reports packets back here. response then moves the
 * session one step on each answer, and isFirst tells the first successful PLAY apart from a later
 * one.
 */
package com.dallaria.stream.rtsp.test;

import com.dallaria.stream.rtp.RtpClient;
import com.dallaria.stream.rtp.RtpClientListener;
import com.dallaria.stream.rtsp.Request;
import com.dallaria.stream.rtsp.Response;
import com.dallaria.stream.rtsp.RtspClient;
import com.dallaria.stream.rtsp.client.DvrRtpClient;
import com.dallaria.stream.rtsp.client.DvrRtspClient;
import com.dallaria.stream.rtsp.client.ItxRtpClient;
import com.dallaria.util.ByteUtils;
import com.dallaria.util.ITX_SEED;
import com.dallaria.util.icodecHeader.ITXCodecHeader;

import java.io.IOException;

public class PBTest extends SETUPandTEARDOWNTest implements RtpClientListener {
	/**
	 * Set only in sessionSet when the client is a DvrRtspClient; the PAUSE branch uses it to
	 * request playback.
	 */
	DvrRtspClient dvrClient = null;
	/**
	 * True until the first successful PLAY answer, so that a later one ends the session instead of
	 * pausing it.
	 */
	private boolean isFirst = true;

	protected PBTest(String[] args) throws Exception {
		super(args);
	}

	public static void main(String[] args) throws Throwable {
		new PBTest(args);
	}

	@Override
	public void response(RtspClient client, Request request, Response response) {
		try {
			super.response(client, request, response);
			
			// Step order: the first PLAY 200 waits 1 s and then pauses; the PAUSE answer waits 2 s
			// and then asks for playback; a later PLAY 200 waits 5 s and tears down. Each sleep
			// blocks the thread that delivered the response.
			if (request.getMethod() == Request.Method.PLAY && response.getStatusCode() == 200) {

				logger.info("----------------PLAY : " + isFirst);
				if (isFirst) {
					isFirst = false;
					Thread.sleep(1000);
					logger.info("----------------PAUSE");
					client.pause();
				} else {
					Thread.sleep(5000);
					logger.info("--------------TearDown");
					client.teardown();
				}
			} else if (request.getMethod() == Request.Method.PAUSE) {
				Thread.sleep(2000);
				logger.info("--------PLAYBACK -------");
				dvrClient.playback(0, 0, 1, 1);
			} else {
				logger.info("-------ELSE------- : " + request.getMethod());
			}
		}catch (Throwable t) {
			generalError(client, t);
		}
	}

	@Override
	protected void sessionSet(RtspClient client) throws IOException {
		if (client instanceof DvrRtspClient) {
			dvrClient = (DvrRtspClient) client;
			// Bit mask; 15 sets the low four bits.
			dvrClient.setVideoChannelMask(15);
			dvrClient.setStreamIDX(2);
			dvrClient.setIFrameOnly(true);
			dvrClient.livePlay();
		} else {
			client.play();
		}
		// The RTP client becomes the interleave listener, so it receives the packets, and it
		// reports them back through RTPPacketReceived.
		if (isDVR) { // DVR
			DvrRtpClient rtpClient = new DvrRtpClient();
			client.setInterleaveListener(rtpClient);
			rtpClient.setClientListener(this);
		} else {
			ItxRtpClient rtpClient = new ItxRtpClient();
			client.setInterleaveListener(rtpClient);
			rtpClient.setClientListener(this);
		}
	}

	@Override
	public void generalError(RtpClient client, Throwable error) {
	}

	@Override
	public void RTPPacketReceived(RtpClient client, byte[] rtpHeader, int headerLen, byte[] rtpFrame, int frameLen, Object extra, int encryptionMask) {
		ITXCodecHeader icodec = null;
		if (extra != null && extra instanceof ITXCodecHeader) {
			logger.debug("Codec Header : {}", extra.toString());
			icodec = (ITXCodecHeader) extra;
		}
		// header
		logger.debug("Packet Sequence1 : seq: {} time: {} packet: {}", ByteUtils.toHexString(rtpHeader, 2, 2), ByteUtils.toHexString(rtpHeader, 4, 4),
				ByteUtils.toHexString(rtpFrame));
		// rtp frame
		if (icodec != null && encryptionMask > 0) {
			// The key object is built once from the inherited user name, password and MAC address,
			// and reused for later packets.
			if (itx_seed == null) {
				itx_seed = new ITX_SEED(userName, password, macaddr);
			}
			// frame type 10 is never decrypted; other frames only for codec types 1, 2, 6 and 7
			if (icodec.getFrameType() != 10) {
				switch (icodec.getCodecType()) {
				case 1:
				case 2:
				case 6:
				case 7:
					// Only bit 0 of the mask enables decryption: with mask 3 the frame is
					// decrypted, with mask 2 it passes through unchanged.
					if ((encryptionMask & 1) != 0) {
						rtpFrame = itx_seed.decrypt(rtpFrame, frameLen);
					}
					break;
				}
			}
		}
		// rtpFrame now holds the returned array if decryption ran, while frameLen keeps its old
		// value.
		logger.debug("Packet Sequence2 : seq: {} time: {} packet: {}",ByteUtils.toHexString(rtpHeader, 2, 2), ByteUtils.toHexString(rtpHeader, 4, 4),
				ByteUtils.toHexString(rtpFrame));
	}
}
