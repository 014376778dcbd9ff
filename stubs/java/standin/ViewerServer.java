/*
 * Stand-in (host only) for the viewer server that the new login talks to (Intro_New through
 * Socket_ViewerServer, port 18180): it reads the auth and list requests (18-byte header with CRC,
 * SEED-encrypted ID and password), checks them against the accounts of standin-data.txt, and
 * answers the result code and, for the list, the account's controllers and cameras in the text
 * form Packet_ViewerServer parses (tag|name|mac|cameras TAB no|name|ptz\\no|name|ptz && ...).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.s1.camviewer.app.SEEDEngine;
import com.s1.camviewer.app.UtilityClass;

public final class ViewerServer {
	static final int HEADER = 18;
	static final int OK = 0, NO_ID = 2, BAD_PW = 3, NO_DEVICE = 6, CRC_ERROR = 7, BAD_COMMAND = 5;

	/** The device-type tag the list gives each service type (the ones Packet_ViewerServer tests). */
	static final Map<Integer, String> TAGS = new HashMap<>();
	static {
		String[] tags = { "1=semip1", "2=lens", "3=deck", "4=bay", "5=idis_any", "6=rack", "7=grid",
				"8=cnt21", "9=cnt2", "10=cnt", "11=intellix", "12=kiosk", "13=samsung_", "14=alpha",
				"15=bravo", "16=delta", "17=echo", "18=gamma", "19=mast", "20=pole" };
		for (String t : tags) {
			String[] kv = t.split("=");
			TAGS.put(Integer.valueOf(kv[0]), kv[1]);
		}
	}

	private ViewerServer() {
	}

	public static void start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		StandIns.daemon("standin-viewer", () -> StandIns.acceptEach(server, "standin-viewer-conn", ViewerServer::serve));
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] header = new byte[HEADER];
				try {
					in.readFully(header);
				} catch (IOException eof) {
					return;
				}
				int size = UtilityClass.BidEndian_output(header, 12, 4);
				byte[] body = new byte[size];
				in.readFully(body);
				out.write(answer(header, body));
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** The reply (header and encrypted body) to one request. */
	static byte[] answer(byte[] header, byte[] body) {
		int command = header[7] & 0xFF;
		byte[] plain = new byte[128];
		seed(false, body, body.length, plain);
		String id = text(plain, 0, 64);
		String pw = text(plain, 64, 64);

		int result;
		byte[] list = null;
		int count = 0;
		Map<String, String> account = Data.find("account", "id", id);
		List<Map<String, String>> controllers = Data.where("controller", "owner", id);
		if (!crcOk(header)) {
			result = CRC_ERROR;
		} else if (command != 0x10 && command != 0x20) {
			result = BAD_COMMAND;
		} else if (account == null) {
			result = NO_ID;
		} else if (!account.get("pass").equals(pw)) {
			result = BAD_PW;
		} else if (controllers.isEmpty()) {
			result = NO_DEVICE;
		} else {
			result = OK;
			if (command == 0x20) {
				list = listText(controllers).getBytes(StandardCharsets.UTF_8);
				count = controllers.size();
			}
		}

		byte[] reply = new byte[list == null ? 4 : 12 + list.length];
		UtilityClass.BidEndian_input(result, reply, 0, 4);
		if (list != null) {
			UtilityClass.BidEndian_input(count, reply, 4, 4);
			UtilityClass.BidEndian_input(list.length, reply, 8, 4);
			System.arraycopy(list, 0, reply, 12, list.length);
		}
		byte[] cipher = new byte[reply.length + 16];
		int n = seed(true, reply, reply.length, cipher);

		byte[] packet = new byte[HEADER + n];
		packet[0] = (byte) 0xFF;
		packet[1] = 0x55;
		packet[2] = 0x01;
		packet[7] = (byte) command;
		UtilityClass.BidEndian_input(n, packet, 12, 4);
		UtilityClass.BidEndian_input(UtilityClass.CalcCRC16(packet, HEADER - 2), packet, HEADER - 2, 2);
		System.arraycopy(cipher, 0, packet, HEADER, n);
		return packet;
	}

	/** tag|name|mac|count TAB no|name|ptz\\no|name|ptz, controllers joined by &&. */
	static String listText(List<Map<String, String>> controllers) {
		StringBuilder text = new StringBuilder();
		for (Map<String, String> c : controllers) {
			List<Map<String, String>> cams = Data.where("camera", "mac", c.get("mac"));
			if (text.length() > 0) {
				text.append("&&");
			}
			text.append(TAGS.get(Integer.valueOf(c.get("type")))).append('|').append(c.get("name")).append('|')
					.append(c.get("mac")).append('|').append(cams.size());
			String sep = "\t";
			for (Map<String, String> cam : cams) {
				text.append(sep).append(cam.get("no")).append('|').append(cam.get("name")).append('|')
						.append(cam.get("ptz"));
				sep = "\\\\";
			}
		}
		return text.toString();
	}

	private static boolean crcOk(byte[] header) {
		byte[] crc = new byte[2];
		UtilityClass.BidEndian_input(UtilityClass.CalcCRC16(header, HEADER - 2), crc, 0, 2);
		return crc[0] == header[16] && crc[1] == header[17];
	}

	// SEED with the code's own (blank) key and IV, as Packet_ViewerServer does.
	private static int seed(boolean encrypt, byte[] in, int len, byte[] out) {
		SEEDEngine engine = new SEEDEngine();
		int[] rk = new int[32];
		engine.SeedRoundKey(rk, new byte[] {});
		return encrypt ? engine.SeedEncryptExecute(in, len, rk, new byte[] {}, out, len, true)
				: engine.SeedDecryptExecute(in, len, rk, new byte[] {}, out, len, true);
	}

	private static String text(byte[] b, int off, int max) {
		int end = off;
		while (end < off + max && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

}
