/*
 * Checks three rules the camera tests depend on. A wrong device password on two controllers brings
 * the invalid-login dialog back over the list. A viewer started straight from an intent logs in to
 * the camera server, which records every command it receives; that record shows zoom-in sends
 * nothing at the window limit and a second PTZ within 5 s is dropped. A raw socket read that ends
 * partway through a 24-byte header returns -3.
 */
package com.s1.camviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;
import com.s1.camviewer.socket.Socket_S1CamView_Free;

import standin.CameraServer;
import standin.Host;

/** Rules the camera jobs rest on: a refused device login, the viewer's PTZ window limits, a short read. */
@RunWith(RobolectricTestRunner.class)
public class CamRulesTest {

	@Test
	public void wrongDevicePasswordGivesItsDialogOnTheList() {
		Host host = LoginSteps.login("user01", "pass01");
		String message = RuntimeEnvironment.getApplication().getString(R.string.invalid_id_pwd);
		for (String mac : new String[] { "00-1A-2B-00-00-01", "00-1A-2B-00-00-02" }) {
			// The dialog is answered at the end of each pass, so the second controller starts
			// again from the list.
			LoginSteps.live(host, mac, "admin", "9999");
			assertTrue(mac, host.waitFor(() -> host.top() instanceof ConnItemListView
					&& Host.dialog() != null && host.texts().contains(message), 20000));
			host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		}
	}

	@Test
	public void zoomInStopsAtTheWidestViewAndPtzWaitsFiveSeconds() {
		String mac = "00-1A-2B-00-00-01";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), S1CamView.class);
		intent.putExtra("IP", "127.0.0.1");
		intent.putExtra("Port", 18301);
		intent.putExtra("ID", "admin");
		intent.putExtra("PASS", "1234");
		// The login count taken before the start lets the wait detect a new login by this viewer.
		int logins = CameraServer.logins(mac);
		Host host = Host.start(intent);
		assertTrue(host.waitFor(() -> CameraServer.logins(mac) > logins, 10000));
		host.run(500); // the first frame header sets the window
		int sent = CameraServer.commands(mac).size();

		host.click(R.id.zoom_in_img_button); // 640x480 already: nothing is sent
		host.click(R.id.zoom_out_img_button);
		host.click(R.id.zoom_out_img_button); // within 5 s of the last: dropped
		long clicked = SystemClock.uptimeMillis();
		host.run(500);
		// Three clicks send exactly one command: zoom-in sends nothing, the first zoom-out goes
		// out, and the second arrives inside the 5 s gap.
		assertEquals(1, CameraServer.commands(mac).size() - sent);
		// 5100 ms leaves 100 ms beyond the 5 s gap before the next click.
		host.waitFor(() -> SystemClock.uptimeMillis() - clicked > 5100, 30000); // on the app's clock
		host.click(R.id.zoom_in_img_button); // zoom 1 now: back in
		assertTrue(host.waitFor(() -> CameraServer.commands(mac).size() - sent == 2, 3000));
		// last joins every command since the baseline, so endsWith checks only the newest one.
		assertTrue(S1CamViewTest.last(mac, sent).endsWith("X0=[ 0280 ],Y0=[ 01e0 ],X1=[ 0500 ],Y1=[ 03c0 ]"));
		host.back();
	}

	@Test
	public void aStreamThatEndsInsideAPacketIsAFailedRead() throws Exception {
		// Port 0 takes any free port, and binding to loopback keeps the socket local.
		try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// createSocket returns 1 once it has connected.
			assertEquals(1, Socket_S1CamView_Free.createSocket("127.0.0.1", camera.getLocalPort()));
			try (Socket peer = camera.accept(); OutputStream out = peer.getOutputStream()) {
				// Leaving the try block closes the peer after 10 bytes, so the reader hits end of
				// stream inside the header.
				out.write(new byte[10]); // 10 of the 24 header bytes, then the camera goes
			}
			assertEquals(-3, Socket_S1CamView_Free.recvData(new byte[24], 24));
			// The socket belongs to the class, since every call is static, so it is closed here.
			Socket_S1CamView_Free.closeSocket();
		}
	}
}
