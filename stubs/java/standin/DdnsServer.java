/*
 * Stand-in (host only) for the DDNS server that the controller list asks for a controller's address
 * (Socket_DDNSConnect, port 9001): it decrypts the request's MAC (SEED, the code's blank key and IV),
 * looks the controller up in standin-data.txt and answers 127.0.0.1 with the controller's ports in
 * both layouts the client reads (viewer: IP at 44, ports at 54/56/58; alarm: IP at 18, port at 28).
 * An unknown MAC gets a reply with no address (0.0.0.0, port 0).
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import com.s1.camviewer.app.SEEDEngine;
import com.s1.camviewer.app.UtilityClass;

public final class DdnsServer {
	static final int REQUEST = 30, BODY = 64;

	private DdnsServer() {
	}

	public static void start(int port) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		StandIns.daemon("standin-ddns", () -> {
			while (true) {
				try (Socket socket = server.accept()) {
					byte[] request = new byte[REQUEST];
					new DataInputStream(socket.getInputStream()).readFully(request);
					OutputStream out = socket.getOutputStream();
					out.write(answer(request));
					out.flush();
				} catch (IOException e) {
					if (server.isClosed()) {
						return;
					}
				}
			}
		});
	}

	/** The reply to one 30-byte request: 7-byte header, 64 encrypted bytes, CRC. */
	static byte[] answer(byte[] request) {
		byte[] cipher = new byte[16];
		System.arraycopy(request, 7, cipher, 0, 16);
		byte[] plain = new byte[16];
		seed(false, cipher, 16, plain);
		StringBuilder mac = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			mac.append(i > 1 ? "-" : "").append(String.format("%02X", plain[i] & 0xFF));
		}
		Map<String, String> controller = null;
		for (Map<String, String> c : Data.rows("controller")) {
			if (c.get("mac").equalsIgnoreCase(mac.toString())) {
				controller = c;
			}
		}

		byte[] body = new byte[BODY];
		if (controller != null) {
			byte[] ip = InetAddress.getLoopbackAddress().getAddress();
			int port = port(controller, "port");
			int port2 = controller.containsKey("port2") ? port(controller, "port2") : port;
			// viewer layout
			System.arraycopy(ip, 0, body, 44, 4);
			System.arraycopy(ip, 0, body, 48, 4);
			UtilityClass.BidEndian_input(port2, body, 54, 2);
			UtilityClass.BidEndian_input(port, body, 56, 2);
			UtilityClass.BidEndian_input(port(controller, "sport"), body, 58, 2);
			// alarm layout
			System.arraycopy(ip, 0, body, 18, 4);
			System.arraycopy(ip, 0, body, 22, 4);
			UtilityClass.BidEndian_input(port, body, 28, 2);
		}
		byte[] reply = new byte[7 + BODY + 2];
		reply[1] = (byte) (BODY + 2);
		reply[2] = 0x01;
		reply[4] = 0x01;
		UtilityClass.BidEndian_input(UtilityClass.CalcCRC16(reply, 5), reply, 5, 2);
		byte[] out = new byte[BODY];
		seed(true, body, BODY, out);
		System.arraycopy(out, 0, reply, 7, BODY);
		UtilityClass.BidEndian_input(UtilityClass.CalcCRC16(out, BODY), reply, 7 + BODY, 2);
		return reply;
	}

	private static int port(Map<String, String> controller, String key) {
		String value = controller.get(key);
		return value == null ? 0 : Integer.parseInt(value);
	}

	// SEED with the code's own (blank) key and IV, as Packet_DDNSConnect does; the reply unpadded.
	private static void seed(boolean encrypt, byte[] in, int len, byte[] out) {
		SEEDEngine engine = new SEEDEngine();
		int[] rk = new int[32];
		engine.SeedRoundKey(rk, new byte[] {});
		if (encrypt) {
			engine.SeedEncryptExecute(in, len, rk, new byte[] {}, out, len, false);
		} else {
			engine.SeedDecryptExecute(in, len, rk, new byte[] {}, out, len, true);
		}
	}
}
