package co.kr.s1.viewerserver.lib.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.app.SEEDEngine;
import com.s1.camviewer.app.UtilityClass;

import standin.StandIns;

/** The viewer-server rules the login rests on: the connect, result codes, the packet fields and the controller list text. */
@RunWith(RobolectricTestRunner.class)
public class ViewerServerRulesTest {
	@Test
	public void authAnswersEachFailureWithItsCode() {
		StandIns.startAll();
		assertEquals(31, auth("user01", "pass01"));
		assertEquals(-32, auth("nobody", "pass01"));
		assertEquals(-33, auth("user01", "wrong1"));
		assertEquals(-36, auth("nodev01", "pass01"));
	}

	@Test
	public void listGivesEachTagItsTypeAndDropsUnknownAndCameralessControllers() {
		String[] tags = { "semip1", "lens", "deck", "bay", "idis_any", "rack", "grid", "cnt21", "cnt2", "cnt",
				"intellix", "kiosk", "samsung_", "alpha", "bravo", "delta", "echo", "gamma", "mast", "pole" };
		StringBuilder list = new StringBuilder("oldunit|구형|00-00-00-00-00-99|1\t1|a|0&&zzz|미지|00-00-00-00-00-98|1\t1|a|0"
				+ "&&semip1|빈|00-00-00-00-00-97|0");
		for (int i = 0; i < tags.length; i++) {
			list.append("&&").append(tags[i]).append("|기기").append(i + 1).append("|00-00-00-00-00-").append(i)
					.append("|2\t1|입구|0\\\\2|복도|1");
		}
		assertEquals(31, check(reply(list.toString(), 23)));
		assertEquals(20, Main_Structure.getCNTSize());
		for (int i = 0; i < tags.length; i++) {
			int type = i < 12 ? i + 1 : new int[] { 13, 14, 15, 16, 17, 18, 19, 20 }[i - 12];
			assertEquals(tags[i], type, Main_Structure.getStr_CNTList(i).getServiceType());
		}
		assertEquals("기기1", Main_Structure.getStr_CNTList(0).getControllerName());
		assertEquals(1, Main_Structure.getStr_CNTList(0).getCamStruct(1).getID());
		assertEquals("복도", Main_Structure.getStr_CNTList(0).getCamStruct(1).getCamName());
		assertEquals(1, Main_Structure.getStr_CNTList(0).getCamStruct(1).getPTZ());

		assertEquals(-14, check(reply("semip1|a|00|1\t1|a|0", 2)));
	}

	private static int check(byte[] packet) {
		return Packet_ViewerServer.checkPacket(packet, packet.length - Packet_ViewerServer.HEADER_SIZE, 2);
	}

	private static int auth(String id, String pw) {
		Socket_ViewerServer socket = new Socket_ViewerServer(id, pw);
		socket.createSocket();
		socket.requestAuth();
		int code = socket.recvAuth();
		socket.closeSocket();
		return code;
	}

	// A list reply as the server sends it: header (command 0x20, CRC) and the SEED-encrypted body.
	private static byte[] reply(String text, int count) {
		byte[] list = text.getBytes(StandardCharsets.UTF_8);
		byte[] plain = new byte[12 + list.length];
		UtilityClass_ViewerServer.BidEndian_input(count, plain, 4, 4);
		UtilityClass_ViewerServer.BidEndian_input(list.length, plain, 8, 4);
		System.arraycopy(list, 0, plain, 12, list.length);
		SEEDEngine seed = new SEEDEngine();
		int[] rk = new int[32];
		seed.SeedRoundKey(rk, new byte[] {});
		byte[] cipher = new byte[plain.length + 16];
		int n = seed.SeedEncryptExecute(plain, plain.length, rk, new byte[] {}, cipher, 0, true);
		byte[] packet = new byte[Packet_ViewerServer.HEADER_SIZE + n];
		packet[0] = (byte) 0xFF;
		packet[1] = 0x55;
		packet[2] = 0x01;
		packet[7] = 0x20;
		UtilityClass_ViewerServer.BidEndian_input(n, packet, 12, 4);
		try {
			UtilityClass_ViewerServer.BidEndian_input(UtilityClass_ViewerServer.CalcCRC16(packet, 16), packet, 16, 2);
		} catch (java.security.InvalidKeyException e) {
			throw new AssertionError(e);
		}
		System.arraycopy(cipher, 0, packet, Packet_ViewerServer.HEADER_SIZE, n);
		return packet;
	}

	@Test
	public void aConnectAfterAFailedOneStartsAfresh() throws Exception {
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int deadPort = gone.getLocalPort();
		gone.close();
		SocketConnect connect = new SocketConnect(5000);
		try {
			connect.createSocket("127.0.0.1", deadPort);
			fail("nothing listens there");
		} catch (Exception refused) {
			// the first connect fails
		}
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = connect.createSocket("127.0.0.1", server.getLocalPort())) {
			assertTrue(socket.isConnected());
		}
	}

	@Test
	public void aNegativeNumberFillsItsFourBytesInTwosComplement() {
		byte[] field = new byte[4];
		UtilityClass.BidEndian_input(-2, field, 0, 4);
		assertArrayEquals(new byte[] { -1, -1, -1, -2 }, field);
	}
}
