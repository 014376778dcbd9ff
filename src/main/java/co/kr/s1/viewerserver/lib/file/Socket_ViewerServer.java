/*
 * Connects to the viewer server at the address held in Main_ViewerServer and runs two
 * request/reply exchanges: authentication and the controller list. Each step is reported as an int
 * code from Const_ViewerServer, and failures are printed rather than thrown. createSocket has to
 * come first: it closes any earlier socket, opens a new one through SocketConnect and keeps its
 * input and output streams. After that, each request method writes one packet that
 * Packet_ViewerServer builds from the stored id and pw. The matching recv method reads one reply,
 * first a fixed-size header and then the data length that header gives, and passes the whole
 * packet to Packet_ViewerServer.checkPacket.
 */
package co.kr.s1.viewerserver.lib.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import co.kr.s1.viewerserver.lib.Main_ViewerServer;

import static co.kr.s1.viewerserver.lib.Const_ViewerServer.*;

/*Class
 * Viewer Server 소켓 통신 (인증 요청/응답, 컨트롤러 리스트 요청/응답)
 */
public class Socket_ViewerServer {

	private static final long CONNECT_TIMEOUT = 1000 * 20;

	private String id;
	private String pw;
	private Socket vw_socket = null;
	private InputStream vwin = null;
	private OutputStream vwos = null;

	public Socket_ViewerServer(String id, String pw) {
		this.id = id;
		this.pw = pw;
	}

	/* 소켓 생성 및 접속 (재시도 시 이전 소켓은 닫는다) */
	public int createSocket() {
		// Closing first means a retry leaves no earlier connection open.
		closeSocket();
		try {
			vw_socket = new SocketConnect(CONNECT_TIMEOUT).createSocket(Main_ViewerServer.VIEWER_SERVER_IP, Main_ViewerServer.VIEWER_SERVER_PORT);
			vwin = vw_socket.getInputStream();
			vwos = vw_socket.getOutputStream();
			return VWSERVER_CONNECT_SOCKET_SUCCEESS;
		} catch (Exception e) {
			e.printStackTrace();
			vw_socket = null;
			return VWSERVER_CONNECT_SOCKET_FAIL;
		}
	}

	/* 인증 요청 */
	public int requestAuth() {
		// send only reports whether the write and flush succeeded, and that boolean is mapped to
		// one of the two request codes.
		return send(VWSERVER_TYPE_REQUEST_AUTH) ? VWSERVER_REQUEST_AUTH_SUCCESS : VWSERVER_REQUEST_AUTH_FAIL;
	}

	/* 인증 응답 수신 */
	public int recvAuth() {
		return recv(VWSERVER_TYPE_REQUEST_AUTH, VWSERVER_RECV_AUTH_ACK_FAIL);
	}

	/* 컨트롤러 리스트 요청 */
	public int requestCNTList() {
		return send(VWSERVER_TYPE_REQUEST_LIST) ? VWSERVER_REQUEST_CNTLIST_SUCCESS : VWSERVER_REQUEST_CNTLIST_FAIL;
	}

	/* 컨트롤러 리스트 수신 및 저장 */
	public int recvCNTList() {
		return recv(VWSERVER_TYPE_REQUEST_LIST, VWSERVER_RECV_CNTLIST_FAIL);
	}

	/* 소켓 종료 */
	public int closeSocket() {
		try {
			if (vw_socket != null)
				vw_socket.close();
			vw_socket = null;
			return VWSERVER_CLOSE_SOCKET_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
			return VWSERVER_CLOSE_SOCKET_FAIL;
		}
	}

	private boolean send(int type) {
		try {
			byte[] send_buf = Packet_ViewerServer.makeRequestPacket(id, pw, type);
			vwos.write(send_buf, 0, send_buf.length);
			vwos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/* 헤더(18 Byte) 수신 후 Data Size 만큼 수신하여 패킷 확인 */
	private int recv(int type, int fail_code) {
		try {
			byte[] header = new byte[Packet_ViewerServer.HEADER_SIZE];
			if (!readFully(header, 0, header.length))
				return fail_code;
			// The data length is the 4 big-endian bytes at header offset 12. For example, bytes 00
			// 00 01 00 give 256, so the buffer below is HEADER_SIZE + 256 bytes.
			int data_size = UtilityClass_ViewerServer.BidEndian_output(header, 12, 4);
			// A length with its top bit set comes out negative and is refused before any
			// allocation, with the same code for both reply types.
			if (data_size < 0)
				return VWSERVER_RECV_CNTLIST_SIZE_ERROR;
			byte[] recv_buf = new byte[Packet_ViewerServer.HEADER_SIZE + data_size];
			// The header is copied to the front so that checkPacket sees the packet from its first
			// byte, with the data starting at HEADER_SIZE.
			System.arraycopy(header, 0, recv_buf, 0, header.length);
			if (!readFully(recv_buf, Packet_ViewerServer.HEADER_SIZE, data_size))
				return fail_code;
			// checkPacket is given the data size and the expected type, and its code is returned
			// as is.
			return Packet_ViewerServer.checkPacket(recv_buf, data_size, type);
		} catch (IOException e) {
			e.printStackTrace();
			return fail_code;
		} catch (RuntimeException e) {
			// 리스트 해석 오류 : 스레드가 죽지 않도록 실패 코드로 돌려준다.
			e.printStackTrace();
			return fail_code;
		}
	}

	/**
	 * Fills exactly len bytes, because a single read may return fewer. It returns false when no
	 * stream has been opened yet or when the stream ends early. With len 0 it returns true without
	 * reading.
	 */
	private boolean readFully(byte[] buf, int off, int len) throws IOException {
		if (vwin == null)
			return false;
		int done = 0;
		while (done < len) {
			int n = vwin.read(buf, off + done, len - done);
			if (n < 0)
				return false;
			done += n;
		}
		return true;
	}
}
