package com.zennenor.android.mobile;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.idis.ScreenLayout;
import com.zennenor.android.sdk.util.ImageUtil;
import com.zennenor.android.sdk.util.PeerMemory;

/**
 * 디코더 하나의 재생기: 자기 FrameQueue 에서 프레임을 꺼내 512x256 RGB565 로 바꾸고
 * 현재 ScreenLayout 의 UI 스레드에서 그린다. start/stop 을 몇 번이든 되풀이할 수 있다.
 */
public class VideoPlayer {
	private static final int DRAW_WIDTH = 512;
	private static final int DRAW_HEIGHT = 256;

	private final int mId;
	private Thread mThread;
	private volatile boolean mRunning = false;

	public VideoPlayer(int id) {
		mId = id;
	}

	public synchronized void start() {
		if (mRunning) {
			return;
		}
		mRunning = true;
		mThread = new Thread(new Runnable() {
			public void run() {
				loop();
			}
		}, "VideoPlayer-" + mId);
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void stop() {
		mRunning = false;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	public boolean isRunning() {
		return mRunning;
	}

	private void loop() {
		Thread self = Thread.currentThread();
		while (mRunning && !self.isInterrupted()) {
			ImageFrameInfo info;
			try {
				info = MainApp.idis_main.getFrameQueue(mId).take(100);
			} catch (InterruptedException e) {
				break;
			}
			if (info == null) {
				continue;
			}
			draw(info);
		}
	}

	private void draw(ImageFrameInfo info) {
		byte[] image = null;
		long dst = PeerMemory.malloc(DRAW_WIDTH * DRAW_HEIGHT * 2);
		if (dst != 0) {
			if (ImageUtil.convert(info._peerBuffer, ImageUtil.RGB_32, info._width, info._height,
					dst, ImageUtil.RGB_565, DRAW_WIDTH, DRAW_HEIGHT)) {
				image = PeerMemory.allocateByteArray(dst, DRAW_WIDTH * DRAW_HEIGHT * 2);
			}
			PeerMemory.free(dst);
		}
		FrameQueue.release(info);

		final ScreenLayout sl = MainApp.idis_main.getScreenLayout();
		if (image == null || sl == null) {
			return;
		}
		final byte[] ba = image;
		final long width = info._width;
		final long height = info._height;
		final int cam = info._hostcamera;
		sl.post(new Runnable() {
			public void run() {
				sl.drawImage(ba, width, height, cam);
			}
		});
	}
}
