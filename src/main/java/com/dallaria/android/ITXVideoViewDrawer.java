/*
 * Paces decoded frames taken from a shared queue and posts each one to the view for its channel.
 * run() looks at the queue head and keeps one pair of timestamps per channel, up to 16 channels.
 * It compares the frame's own clock with the wall clock, then removes the frame either to drop it
 * or to draw it. Connection state goes to the Handler as messages, and setRunning(false) ends the
 * loop.
 */
package com.dallaria.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.s1.camviewer.constant.Const_S1Viewer_ITX;
import com.s1.camviewer.idis.ScreenLayout_itx;
import com.s1.camviewer.view.ScreenView;

import java.util.concurrent.BlockingQueue;

public class ITXVideoViewDrawer implements Runnable {
	final static boolean DEBUG_LOG = false;
	final static String TAG = "LiveViewDrawer";
	private boolean isPause;
	/**
	 * Per channel, the stamp of the last frame that was drawn or dropped, and the wall-clock time
	 * when that happened; a zero in last_ts marks a channel not seen yet.
	 */
	private long last_frame_ts[];
	private long last_ts[];
	private boolean isRunning = true;
	private BlockingQueue<BitmapData> bmQueue;
	ScreenLayout_itx mScreenLayout;
	private boolean isConnected = false;
	Handler mHandler = null;

	public ITXVideoViewDrawer(BlockingQueue<BitmapData> bmQueue, Handler handler, ScreenLayout_itx screenLayout) {
		last_frame_ts = new long[16];
		last_ts = new long[16];
		this.bmQueue = bmQueue;
		this.mHandler = handler;
		this.mScreenLayout = screenLayout;
	}

	@Override
	public void run() {
		// ITX_DISCONNECTED is sent once when the loop starts; ITX_CONNECTED follows after the first
		// frame is drawn.
		if (mHandler != null)
			mHandler.sendEmptyMessage(Const_S1Viewer_ITX.ITX_DISCONNECTED);
		isConnected = false;
		while (isRunning) {
			try {
				if (bmQueue != null) {
					// peek leaves the frame queued so that an early frame can wait its turn; when
					// the queue is empty the loop polls again at once.
					BitmapData bmdata = bmQueue.peek();

					if (bmdata == null) {
						continue;
					}
					int ch = bmdata.getItxHeader().getChannelId();
					// Channels outside 0..15 have no timestamp slot, so their frames are
					// discarded.
					if (ch < 0 || ch >= last_ts.length) {
						bmQueue.remove();
						continue;
					}

					long ts = bmdata.getItxHeader().getTimeStamp();
					long tsl = bmdata.getItxHeader().getSubSec();
					// Frame time is compared against millisecond wall-clock differences; a
					// timestamp of 10 and sub-seconds of 20 give 10*1000+20*5 = 10100.
					long time = ts * 1000 + tsl * 5;

					if (last_ts[ch] == 0) {
						// first
						last_frame_ts[ch] = ts * 1000 + tsl * 5;
						last_ts[ch] = System.currentTimeMillis();
					} else {
						long timeDiff = System.currentTimeMillis() - last_ts[ch];
						long frameTimeDiff = time - last_frame_ts[ch];

						// The tolerance is 1.3. With 100 ms since the last frame, a frame stamped
						// 200 later waits (200 > 130), one stamped 50 later is dropped (65 < 100),
						// and one stamped 90 later is drawn.
						if (frameTimeDiff > timeDiff * 1.3) {
							// frame is ahead of the wall clock: leave it queued, measured against
							// the same last frame on the next pass
							continue;
						}
						last_frame_ts[ch] = ts * 1000 + tsl * 5;
						last_ts[ch] = System.currentTimeMillis();
						if (frameTimeDiff * 1.3 < timeDiff) {
							// frame is late: drop it
							bmdata = bmQueue.remove();
							continue;
						}
					}
					bmQueue.remove();

					// Reset by setScreenView, so ITX_CONNECTED is sent again after the layout changes.
					if (isConnected == false && mHandler != null) {
						mHandler.sendEmptyMessage(Const_S1Viewer_ITX.ITX_CONNECTED);
						isConnected = true;
					}

					if (mScreenLayout != null) {
						// There are only four views, so channel 5 draws into view 1.
						ScreenView v = mScreenLayout.getScreenView(ch % 4);
						if (v != null) {
							final Bitmap b = bmdata.getBmp();
							// drawImage runs on the view's UI thread through post; this thread
							// only hands over the bitmap.
							v.post(new Runnable() {
								public void run() {
									v.drawImage(b);
								}
							});
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public BlockingQueue<BitmapData> getBmQueue() {
		return bmQueue;
	}

	public void setBmQueue(BlockingQueue<BitmapData> bmQueue) {
		this.bmQueue = bmQueue;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public void setScreenView(ScreenLayout_itx screenLayout) {
		isConnected = false;
		this.mScreenLayout = screenLayout;
	}
}
