package com.zennenor.android.mobile;

import com.zennenor.android.sdk.util.PeerMemory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 디코더 하나의 프레임 큐. put 은 막히지 않는다: 큐가 차면 가장 오래된 프레임을 버린다.
 * 큐에 들어온 프레임의 버퍼는 큐가 맡는다: 꺼낸 쪽(VideoPlayer)이 그리고 나서 해제하고,
 * 버려지거나 clear 되는 프레임은 여기서 해제한다.
 */
public class FrameQueue {
	private final ArrayBlockingQueue<ImageFrameInfo> mQueue;

	public FrameQueue(int capacity) {
		mQueue = new ArrayBlockingQueue<ImageFrameInfo>(capacity);
	}

	public synchronized boolean put(ImageFrameInfo info) {
		if (info == null) {
			return false;
		}
		while (!mQueue.offer(info)) {
			release(mQueue.poll());
		}
		return true;
	}

	/** 다음 프레임, 없으면 timeoutMs 까지 기다리고 null. */
	public ImageFrameInfo take(long timeoutMs) throws InterruptedException {
		return mQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public int size() {
		return mQueue.size();
	}

	public synchronized void clear() {
		ImageFrameInfo info;
		while ((info = mQueue.poll()) != null) {
			release(info);
		}
	}

	static void release(ImageFrameInfo info) {
		if (info != null && info._peerBuffer != 0) {
			PeerMemory.free(info._peerBuffer);
			info._peerBuffer = 0;
		}
	}
}
