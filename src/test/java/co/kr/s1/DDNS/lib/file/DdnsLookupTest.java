package co.kr.s1.DDNS.lib.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.kr.s1.DDNS.lib.Const_DDNSConnect;

import standin.StandIns;

/** The DDNS lookup every device connect goes through, called as ConnItemListView.connectDDNS calls it. */
@RunWith(RobolectricTestRunner.class)
public class DdnsLookupTest {
	@Test
	public void knownMacGivesItsAddressAndPortsUnknownMacNone() throws Exception {
		StandIns.startAll();
		Socket_DDNSConnect ddns = new Socket_DDNSConnect();
		lookup(ddns, "00-1A-2B-00-00-03", Const_DDNSConnect.DDNS_TYPE_VIEWER);
		assertEquals("127.0.0.1", ddns.getCNT_IP(Const_DDNSConnect.DDNS_TYPE_VIEWER));
		assertEquals(18303, ddns.getCNT_Port(Const_DDNSConnect.DDNS_TYPE_VIEWER, 3));
		assertEquals(18313, ddns.getCNT_SearchPort());

		lookup(ddns, "00-1A-2B-00-00-0B", Const_DDNSConnect.DDNS_TYPE_ALARM);
		assertEquals("127.0.0.1", ddns.getCNT_IP(Const_DDNSConnect.DDNS_TYPE_ALARM));
		assertEquals(18311, ddns.getCNT_Port(Const_DDNSConnect.DDNS_TYPE_ALARM, 4));

		lookup(ddns, "00-1A-2B-00-00-99", Const_DDNSConnect.DDNS_TYPE_VIEWER);
		assertEquals("0.0.0.0", ddns.getCNT_IP(Const_DDNSConnect.DDNS_TYPE_VIEWER));
		assertEquals(0, ddns.getCNT_Port(Const_DDNSConnect.DDNS_TYPE_VIEWER, 1));
	}

	private static void lookup(Socket_DDNSConnect ddns, String mac, int type) {
		assertTrue(ddns.DDNS_connectSocket(mac, type) > 0);
		assertTrue(ddns.DDNS_requestData() > 0);
		assertTrue(ddns.DDNS_RecvHeader() > 0);
		assertTrue(ddns.DDNS_RecvData() > 0);
		assertTrue(ddns.DDNS_closeSocket() > 0);
	}
}
