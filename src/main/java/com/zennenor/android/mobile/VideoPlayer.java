package com.zennenor.android.mobile;

import android.os.Handler;
import android.os.Looper;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.idis.ScreenLayout;
import com.zennenor.android.sdk.util.ImageUtil;
import com.zennenor.android.sdk.util.PeerMemory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 디코더 하나의 재생기: 자기 FrameQueue 에서 프레임을 꺼내 512x256 RGB565 로 바꾸고
 * UI 스레드에서 현재 ScreenLayout 에 그린다. start/stop 을 몇 번이든 되풀이할 수 있다.
 */
public class VideoPlayer {
	private static final int DRAW_WIDTH = 512;
	private static final int DRAW_HEIGHT = 256;

	private final int mId;
	private Thread mThread;
	private volatile boolean mRunning = false;
	// 앞서 보낸 그리기가 UI 스레드에서 끝나기 전에는 새 프레임을 그리지 않고 버린다.
	private final AtomicBoolean mDrawPending = new AtomicBoolean(false);
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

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
		// 새 Idis_Main 이 이 디코더의 재생기를 바꾸면 이 재생기는 멈춘다.
		while (mRunning && !self.isInterrupted() && MainApp.idis_main.getVideoPlayer(mId) == this) {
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
		final ScreenLayout sl = MainApp.idis_main.getScreenLayout();
		if (sl == null || !mDrawPending.compareAndSet(false, true)) {
			FrameQueue.release(info);
			return;
		}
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

		if (image == null) {
			mDrawPending.set(false);
			return;
		}
		final byte[] ba = image;
		final long width = info._width;
		final long height = info._height;
		final int cam = info._hostcamera;
		mUiHandler.post(new Runnable() {
			public void run() {
				try {
					sl.drawImage(ba, width, height, cam);
				} finally {
					mDrawPending.set(false);
				}
			}
		});
	}
}
