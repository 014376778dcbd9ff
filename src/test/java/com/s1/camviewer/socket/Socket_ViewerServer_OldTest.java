package com.s1.camviewer.socket;

import static org.junit.Assert.assertEquals;

import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Struct_CNTList;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The old viewer server's replies as Socket_ViewerServer_Old reads them. */
@RunWith(RobolectricTestRunner.class)
public class Socket_ViewerServer_OldTest {

	@Test
	public void typeTagsAndCameraListAreParsed() {
		String[] tags = { "amber", "birch", "cedar", "delta", "ember", "fjord", "grove", "harbor", "island", "cnt",
				"juniper", "kelp", "quartz", "river", "summit", "tundra", "umber", "valley", "birchold", "other" };
		int[] types = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, -1, -1 };
		Socket_ViewerServer_Old s = new Socket_ViewerServer_Old("01000000000");
		s.cnt_cnt = tags.length;
		for (int i = 0; i < tags.length; i++) {
			s.temp_struct[i] = new Struct_CNTList();
			// the tag comes in 8 bytes, zero-filled
			s.setServiceType(new String((tags[i] + "\0\0\0\0\0\0\0\0").substring(0, 8)), i);
			assertEquals(tags[i], types[i], s.temp_struct[i].getServiceType());
		}

		// cameras from byte 26: "camNo,ptz,name" joined by ';' up to a zero byte; camNo is 1-based
		byte[] reply = new byte[4096];
		byte[] cams = "2,1,계산대;4,0,주차장".getBytes(StandardCharsets.UTF_8);
		System.arraycopy(cams, 0, reply, 26, cams.length);
		s.saveCAMData(2, reply);

		// unknown tags are left out of the list
		s.filterData();
		assertEquals(18, Main_Structure.getCNTSize());
		Struct_CNTList c = Main_Structure.getStr_CNTList(2);
		assertEquals(2, c.getCamSize());
		assertEquals(1, c.getCamStruct(0).getID());
		assertEquals(1, c.getCamStruct(0).getPTZ());
		assertEquals("주차장", c.getCamStruct(1).getCamName());
		assertEquals(3, c.getCamStruct(1).getID());
	}

	@Test
	public void numberWithoutControllersGetsTheEmptyList() {
		StandIns.startAll();
		Socket_ViewerServer_Old s = new Socket_ViewerServer_Old("01099990000");
		assertEquals(1, s.createSocket());
		assertEquals(2, s.requestCNTList());
		assertEquals(-10, s.recvCNTList());
		assertEquals(0, Main_Structure.getCNTSize());
		s.closeSocket();
	}
}
