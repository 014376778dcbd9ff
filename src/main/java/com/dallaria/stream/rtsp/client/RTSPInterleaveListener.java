package com.dallaria.stream.rtsp.client;

import com.dallaria.stream.rtsp.MessageBuffer;

import java.io.IOException;

/**
 * Takes an interleaved packet ('$', channel, 16-bit length, data) from the front of the buffer.
 */
public interface RTSPInterleaveListener {
	/**
	 * @return true when a packet was taken (and discarded from the buffer)
	 * @throws com.dallaria.stream.rtsp.IncompleteMessageException
	 *             when the buffer does not hold the whole packet yet
	 */
	public abstract boolean interleavedPacketReceived(MessageBuffer buffer) throws IOException;
}
