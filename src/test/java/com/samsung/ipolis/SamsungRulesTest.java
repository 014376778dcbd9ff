package com.samsung.ipolis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gardarel.mediasync.WindowedRegressionEstimator;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Data;
import standin.StandIns;

/** The rules the Samsung DVR viewer rests on: its stream URL, stream slots, double tap, network and rate estimates. */
@RunWith(RobolectricTestRunner.class)
public class SamsungRulesTest {

	@Test
	public void theStreamUrlCarriesTheLoginEncodedAndAsksForIFramesOnlyWhenTold() throws Exception {
		DeviceData device = new DeviceData("창고동", "", "127.0.0.1", 18343, 18337, "", "", "ad@min", "p:w/1");
		HttpDvrControl http = new HttpDvrControl(device, null, null, 0);
		URI full = new URI(http.GetRtspUrl(0, false));
		assertEquals("ad@min:p:w/1", full.getUserInfo());
		assertEquals("127.0.0.1", full.getHost());
		assertEquals("/0", full.getPath());
		assertEquals("/0/iframe", new URI(http.GetRtspUrl(0, true)).getPath());
	}

	@Test
	public void aStreamStartedAgainAfterDestroyOpensItsChannelAgain() throws Exception {
		StandIns.startAll();
		int port = Integer.parseInt(Data.find("controller", "mac", "00-1A-2B-00-00-0D").get("port")) + 4;
		String url = "rtsp://admin:sam1234@127.0.0.1:" + port + "/0/iframe?tcp";
		BlockingQueue<Integer> opened = new LinkedBlockingQueue<>();
		MediaStream stream = new MediaStream(1, 1, new IMediaStreamCallback() {
			public void OnAudio(int iTime, StreamBufferItem buffer) {
			}

			public void OnVideo(int iTime, StreamBufferItem buffer) {
			}

			public void OnEvent(int iMsg, int iArg1, int iArg2, int iArg3) {
				if (iMsg == MediaStream.MEDIA_OPEN) {
					opened.add(iArg2);
				}
			}
		});
		stream.Pause(0); // no stream yet: nothing to pause
		for (int round = 0; round < 2; round++) {
			stream.Start(320, 240);
			stream.Open(0, url, 0);
			assertEquals("open " + round, Integer.valueOf(0), opened.poll(20, TimeUnit.SECONDS));
			stream.Destroy();
		}
	}

	@Test
	public void aDoubleTapCallsBackOnce() {
		int[] doubleTaps = new int[1];
		GestureDetector detector = new GestureDetector(RuntimeEnvironment.getApplication(), new MyGestureDetector(new IGestureCallback() {
			public void OnDown(int iChannel) {
			}

			public void OnUp(int iChannel) {
			}

			public void OnTap(int iChannel) {
			}

			public void OnDoubleTap(int iChannel) {
				doubleTaps[0]++;
			}

			public void OnLongPress(int iChannel) {
			}
		}));
		long t = SystemClock.uptimeMillis();
		detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		detector.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		detector.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
		detector.onTouchEvent(MotionEvent.obtain(t + 150, t + 170, MotionEvent.ACTION_MOVE, 51, 51, 0));
		detector.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 51, 51, 0));
		assertEquals(1, doubleTaps[0]);
	}

	@Test
	public void aNetworkStillConnectingIsAskedAgainLaterWithoutHoldingTheCaller() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		List<Integer> told = new ArrayList<>();
		NetworkReceiver.SetNetworkReceiver(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.arg1);
			}
		}, 24);

		long at = System.nanoTime();
		new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(System.nanoTime() - at < 1_000_000_000L);

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of(NetworkReceiver.NET_STATE_CONNECTED), told);
		NetworkReceiver.SetNetworkReceiver(null, 0);
	}

	@Test
	public void aResetEstimatorForgetsItsEarlierSamples() {
		WindowedRegressionEstimator estimator = new WindowedRegressionEstimator(4);
		for (int i = 0; i < 4; i++) {
			estimator.AddSample(1000 + i, 5000 + 7 * i);
		}
		estimator.Reset();
		for (int i = 0; i < 4; i++) {
			estimator.AddSample(i, 2 * i);
		}
		assertEquals(2.0, estimator.GetSlope(), 1e-9);
	}
}
