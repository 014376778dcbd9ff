package com.s1.camviewer.activity;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Struct_CNTList;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.LoginSteps;
import com.s1.camviewer.R;
import com.samsung.ipolis.StreamMediaPlayer4View;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Data;
import standin.DvrFrames;
import standin.Host;
import standin.SamsungDvrServer;
import standin.SurfaceHost;

/** J11: the type-13 DVR. */
@RunWith(RobolectricTestRunner.class)
public class SamsungDvrTest {
	static final String MAC = "00-1A-2B-00-00-0D";

	@Test
	public void theListSaysThisAndroidIsNotSupported() {
		Map<String, String> c = Data.find("controller", "mac", MAC);
		Host host = LoginSteps.login("user01", "pass01");
		LoginSteps.live(host, MAC, c.get("id"), c.get("pass"));
		assertTrue("not-supported message", host.waitFor(() -> host.texts().contains("2.3버전까지 지원"), 20000));
		assertTrue(host.top() instanceof ConnItemListView);
	}

	/** Started as the list would start it: grid of cameras, double tap to one, Back to the grid, exit. */
	@Test
	public void viewerGridOneCameraBackAndExit() {
		Map<String, String> c = Data.find("controller", "mac", MAC);
		select(c);
		Host host = Host.start(viewer(c, c.get("pass")));
		StreamMediaPlayer4View view = (StreamMediaPlayer4View) host.top().findViewById(R.id.Video_StreamMediaPlayer);
		SurfaceHost surface = (SurfaceHost) view.getHolder();
		int w = view.getWidth(), h = view.getHeight();

		int top = h / 4 - h / 16;
		assertTrue("camera 1 top left, camera 2 top right", host.waitFor(() ->
				near(surface.pixel(w / 4, top), DvrFrames.colour(1)) && near(surface.pixel(3 * w / 4, top), DvrFrames.colour(2)), 60000));

		int[] at = new int[2];
		view.getLocationInWindow(at);
		host.touch(at[0] + 3 * w / 4, at[1] + h / 4, 2);
		assertTrue("camera 2 alone", host.waitFor(() ->
				near(surface.pixel(w / 4, h / 2), DvrFrames.colour(2)) && near(surface.pixel(3 * w / 4, 3 * h / 4), DvrFrames.colour(2)), 60000));

		host.back();
		assertTrue("grid again", host.waitFor(() -> near(surface.pixel(w / 4, top), DvrFrames.colour(1)), 60000));

		host.back();
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue("session deleted, viewer closed", host.waitFor(() -> host.top() == null
				&& SamsungDvrServer.log().stream().anyMatch(l -> l.startsWith("delete " + MAC)), 30000));
	}

	@Test
	public void wrongPasswordEndsTheViewerWithoutAStream() {
		Map<String, String> c = Data.find("controller", "mac", MAC);
		select(c);
		int seen = SamsungDvrServer.log().size();
		Host host = Host.start(viewer(c, "wrong"));
		assertTrue("viewer closed", host.waitFor(() -> host.top() == null, 30000));
		List<String> asked = SamsungDvrServer.log().subList(seen, SamsungDvrServer.log().size());
		assertTrue(asked.contains("refused " + MAC));
		assertTrue(asked.stream().noneMatch(l -> l.startsWith("add ") || l.startsWith("play ")));
	}

	/** The intent the list gives the viewer: the DVR's address, ports and login. */
	static Intent viewer(Map<String, String> c, String pass) {
		return new Intent(RuntimeEnvironment.getApplication(), S1CamView_SAMSUNG.class)
				.putExtra("IP", "127.0.0.1").putExtra("MAC", MAC)
				.putExtra("ID", c.get("id")).putExtra("PASS", pass)
				.putExtra("Port", Integer.parseInt(c.get("port"))).putExtra("Port2", Integer.parseInt(c.get("port2")));
	}

	/** The controller the list would have selected, with its cameras (ID = number - 1, as listed). */
	static void select(Map<String, String> c) {
		List<Map<String, String>> cams = Data.where("camera", "mac", c.get("mac"));
		Main_Structure.initStrArray_CntList(1);
		Main_Structure.initStr_CNTList(0);
		Struct_CNTList cnt = Main_Structure.getStr_CNTList(0);
		cnt.setMAC(c.get("mac"));
		cnt.setControllerName(c.get("name"));
		cnt.setServiceType(Integer.parseInt(c.get("type")));
		cnt.setCamSize(cams.size());
		cnt.newCamArray();
		for (int i = 0; i < cams.size(); i++) {
			cnt.Init_cam_struct(i);
			cnt.getCamStruct(i).setID(Integer.parseInt(cams.get(i).get("no")) - 1);
			cnt.getCamStruct(i).setCamName(cams.get(i).get("name"));
			cnt.getCamStruct(i).setPTZ(Integer.parseInt(cams.get(i).get("ptz")));
		}
		MainApp.cnt_selected = 0;
	}

	static boolean near(int pixel, int rgb) {
		return Math.abs(Color.red(pixel) - ((rgb >> 16) & 0xFF)) < 24
				&& Math.abs(Color.green(pixel) - ((rgb >> 8) & 0xFF)) < 24
				&& Math.abs(Color.blue(pixel) - (rgb & 0xFF)) < 24;
	}
}
