/*
 * Runs a thread that takes encoded frames from an input queue, decodes them through the native
 * library into RGB_565 bitmaps, and puts them on an output queue of BitmapData. The queues are set
 * through the setters or useDefaultQueue, then startDecode starts the thread. The thread runs
 * until setRunning(false). Each channel has its own BitmapData slot, which is reused until it is
 * queued.
 */
package com.dallaria.decoder;

import android.graphics.Bitmap;
import android.util.Log;

import com.dallaria.android.BitmapData;
import com.dallaria.android.ITXRTPData;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITXDecoder implements Runnable {

	final Logger logger = LoggerFactory.getLogger(getClass());

	Thread decodeThread;

	final static String name = "ITXDecoder";

	private boolean isFirst = true;
	private boolean isRunning = true;
	public BlockingQueue<byte[]> output_queue_bytearray = null;
	public BlockingQueue<BitmapData> output_queue_bmdata = null;
	public BlockingQueue<ITXRTPData> input_queue = null;

	private int nCh = 1;

	public ITXDecoder() {
		nCh = 1;
		makeDecoderObj();
	}

	public ITXDecoder(int nCh) {
		this.nCh = nCh;
		makeDecoderObj();
	}

	/**
	 * The thread is created here but started only by startDecode. One native decoder is
	 * initialised per channel, and nCh also sizes the per-channel slots, so channel ids must be
	 * below nCh.
	 */
	private void makeDecoderObj() {
		decodeThread = new Thread(this, name);
		for (int i = 0; i < nCh; i++) {
			int c = ITXNative.itxDecodeInit();
			Log.d("DECODER", "make Decoder Objectc:" + c);
		}
		bmdata = new BitmapData[nCh];
	}

	public void startDecode() {
		decodeThread.start();
	}

	/**
	 * These hold the current frame's values while run works on it; only the decoder thread writes
	 * them.
	 */
	private byte[] rgbData;

	private BitmapData[] bmdata;
	private byte frameType;
	private byte[] payload;
	private int width;
	private int height;
	private int chId;

	public void run() {
		Log.e(this.getClass().getSimpleName(), "Start Live View...");

		long firstFrameTime = System.currentTimeMillis();
		boolean chkFirst = false;
		ITXRTPData item = null;

		while (isRunning) {
			try {
				// The first pass waits one second before taking the first frame.
				if (!chkFirst) {
					Thread.sleep(1000);
					chkFirst = true;
				}
				if (input_queue != null) {
					item = input_queue.take();
				}
				if (item == null) {
					continue;
				}
			} catch (InterruptedException e1) {
				item = null;
				continue;
			}

			// Only frame types 0, 1 and 5 are decoded; any other item is skipped.
			if (item != null
					&& (item.getHeader().getFrameType() == 1 || item.getHeader().getFrameType() == 0 || item
							.getHeader().getFrameType() == 5)) {

				this.frameType = item.getHeader().getFrameType();
				this.payload = item.getPayload();
				width = item.getHeader().getWidth();
				height = item.getHeader().getHeight();
				chId = item.getHeader().getChannelId();

				// Frames whose channel falls outside the slots, or whose size is not positive, are
				// skipped before any decode.
				if (chId < 0 || chId >= bmdata.length || width <= 0 || height <= 0) {
					continue;
				}

				// A new BitmapData is made when the channel has none (the last one was queued) or
				// its resolution changed.
				if (bmdata[chId] == null || bmdata[chId].getWidth() != width
						|| bmdata[chId].getHeight() != height) {
					Log.d("LiveView", "Create Bitmap data");
					bmdata[chId] = new BitmapData(item.getHeader());
				}
				bmdata[chId].setItxHeader(item.getHeader());

				// Type 5 is handed to the native decoder as type 1.
				if (frameType == 5) {
					frameType = 1;
				}
				// isFirst is one flag for the whole decoder, not one per channel, so only the very
				// first decoded frame of any channel passes 1 in this argument.
				if (isFirst) {
					rgbData = ITXNative.itxDecode(payload, width, height,
							frameType, 0, 1, 3);
					isFirst = false;
				} else {
					rgbData = ITXNative.itxDecode(payload, width, height,
							frameType, 0, 0, 3);
				}
				try {
					// RGB_565 takes two bytes per pixel, so a 640x480 frame needs at least 614400
					// bytes; the long cast keeps the product from overflowing int.
					if (rgbData != null && rgbData.length > 0
							&& rgbData.length >= (long) width * height * 2) {
						ByteBuffer buf = ByteBuffer.wrap(rgbData);
						Bitmap bmp = Bitmap.createBitmap(width, height,
								Bitmap.Config.RGB_565);
						bmp.copyPixelsFromBuffer(buf);
						bmdata[chId].setBmp(bmp);
						// put blocks while the queue is full (4 with the default queues), which
						// stalls decoding. The queued object is the drawer's from now on: the
						// channel's next frame gets a new one.
						output_queue_bmdata.put(bmdata[chId]);
						bmdata[chId] = null;
					} else {
						logger.error("Decode Fail");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e(this.getClass().getSimpleName(), "End Live View...");

	}

	public void setRunning(boolean b) {
		this.isRunning = b;
	}

	public BlockingQueue<byte[]> getOutput_queue_bytearray() {
		return output_queue_bytearray;
	}

	public void setOutput_queue_bytearray(
			BlockingQueue<byte[]> output_queue_bytearray) {
		this.output_queue_bytearray = output_queue_bytearray;
	}

	public BlockingQueue<BitmapData> getOutput_queue_bmdata() {
		return output_queue_bmdata;
	}

	public void setOutput_queue_bmdata(
			BlockingQueue<BitmapData> output_queue_bmdata) {
		this.output_queue_bmdata = output_queue_bmdata;
	}

	public BlockingQueue<ITXRTPData> getInput_queue() {
		return input_queue;
	}

	public void setInput_queue(BlockingQueue<ITXRTPData> input_queue) {
		this.input_queue = input_queue;
	}

	/**
	 * The input queue holds 20 encoded frames and the output queue holds 4 bitmaps; a full queue
	 * blocks its producer.
	 */
	public void useDefaultQueue() {
		this.setInput_queue(new ArrayBlockingQueue<ITXRTPData>(20));
		this.setOutput_queue_bmdata(new ArrayBlockingQueue<BitmapData>(4));
	}
}
