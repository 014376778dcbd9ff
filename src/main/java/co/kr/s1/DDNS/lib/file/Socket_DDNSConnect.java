/*
 * Runs one DDNS lookup over a single socket and reads device addresses out of the reply. Calls
 * must go DDNS_connectSocket, DDNS_requestData, DDNS_RecvHeader, DDNS_RecvData, then the getters.
 * The header step sets the payload length and SEED flag that the data step uses, and the data step
 * leaves the reply in ddns_recv_buf for the getters to read at fixed offsets. Each step returns a
 * code from Const_DDNSConnect instead of throwing.
 */
package co.kr.s1.DDNS.lib.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;

import co.kr.s1.DDNS.lib.Const_DDNSConnect;
import co.kr.s1.DDNS.lib.Main_DDNS;

public class Socket_DDNSConnect {
	
	private Socket ddns_socket;
	private InputStream ddnsin;
	private OutputStream ddnsos;
	private byte[] ddns_send_buf;
	private byte[] ddns_recv_buf = new byte[256];
	/**
	 * Payload length from the last header; an out-of-range header leaves the previous value in
	 * place.
	 */
	private int nDataLength = 0;
	private boolean bSEEDflag = false;
	
	public int DDNS_connectSocket(String str_MAC, int ddns_type){
		
		int result = 0;
		
		// The request is always built in SEED mode, before any connection is tried; 1000 * 20
		// below is a 20-second connect timeout.
		ddns_send_buf = Packet_DDNSConnect.MakeDDNSSendData(str_MAC, true, ddns_type);
		
		try {
			ddns_socket = new SocketConnect(1000 * 20).createSocket(Main_DDNS.DDNS_SERVER_IP, Main_DDNS.DDNS_SERVER_PORT);
			ddnsos = ddns_socket.getOutputStream();
			ddnsin = ddns_socket.getInputStream();
			
			result = Const_DDNSConnect.DDNS_CONNECT_SOCKET_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			result = Const_DDNSConnect.DDNS_CONNECT_SOCEKT_FAIL;
		}
		
		return result;
	}
	
	public int DDNS_closeSocket(){
		
		int result = 0;
		
		try{
			// Only valid after DDNS_connectSocket has succeeded, since ddns_socket is otherwise
			// null.
			if(ddns_socket.isConnected()){
				ddns_socket.close();
				ddnsin.close();
				ddnsos.close();
			}
			
			result = Const_DDNSConnect.DDNS_CLOSE_SOCKET_SUCCESS;
		}catch(IOException e){
			e.printStackTrace();
			result = Const_DDNSConnect.DDNS_CLOSE_SOCKET_FAIL;
		}
		
		return result; 
	}
	
	public int DDNS_requestData(){
		
		int result = 0;
		
		try {
			ddnsos.write(ddns_send_buf, 0, ddns_send_buf.length);
			result = Const_DDNSConnect.DDNS_REQUEST_DATA_SUCCESS;
		} catch (IOException e) {
			e.printStackTrace();
			result = Const_DDNSConnect.DDNS_REQUEST_DATA_FAIL;
		}
		
		return result;
	}
	
	public int DDNS_RecvHeader(){
		
		int result = 0;
		int byteRead = 0;
		
		try{
			byte[] bHeader = new byte[Packet_DDNSConnect.HEADER_PACKET_SIZE];
			// One read of up to 7 bytes; byte 1 gives the payload length and byte 4 the SEED flag.
			byteRead = ddnsin.read(bHeader, 0, bHeader.length);
			
			if(byteRead>0){
				
				// A length of 0 or above 249 is ignored.
				if((bHeader[1] & 0xff) > 0 && (bHeader[1] & 0xff) <= 249){
					nDataLength = bHeader[1] & 0xff;
				}
				
				if(bHeader[2] == (byte)0x01){
					//VIEWER_MODEL_ID
				}
				
				if(bHeader[3] == (byte)0x00){
					//PACKET_MODE
				}
				
				if(bHeader[4] == (byte)0x01){
					bSEEDflag = true;
				}
			}
			result = Const_DDNSConnect.DDNS_RECV_HEADER_SUCCESS;
		}catch(IOException e){
			e.printStackTrace();
			result = Const_DDNSConnect.DDNS_RECV_HEADER_FAIL;
		}
		
		return result;
	}
	
	public int DDNS_RecvData(){
		
		int result = 0;
		int byteRead = 0;
		
		try{
			// One read of up to nDataLength bytes; the count is only checked to be above zero.
			byteRead = ddnsin.read(ddns_recv_buf, 0, nDataLength);
			
			if(byteRead > 0){
				if(bSEEDflag){
					try {
						// Decryption swaps ddns_recv_buf for the returned 256-byte array.
						ddns_recv_buf = Packet_DDNSConnect.DecryptRecvData(ddns_recv_buf, nDataLength);
					} catch (InvalidKeyException e) {
						e.printStackTrace();
						return Const_DDNSConnect.PACKET_INVALID_KEY;
					}
				}
			}
			
			result = Const_DDNSConnect.DDNS_RECV_DATA_SUCCESS;
		}catch(IOException e){
			e.printStackTrace();
			result = Const_DDNSConnect.DDNS_RECV_DATA_FAIL;
		}
		
		return result;
	}
	
	public String getCNT_IP(int ddns_type) throws InvalidKeyException{
		
		byte[] CNTIP = new byte[4];
		String temp = null;
		
		// Each reply layout has a selector byte: zero picks the first 4-byte address slot,
		// anything else the slot after it. Any other ddns_type leaves the address at 0.0.0.0.
		if(ddns_type == Const_DDNSConnect.DDNS_TYPE_ALARM){
			
			if(ddns_recv_buf[17] == 0x00){
				System.arraycopy(ddns_recv_buf, 18, CNTIP, 0, 4);
			}else{
				System.arraycopy(ddns_recv_buf, 22, CNTIP, 0, 4);
			}
			
		}else if(ddns_type == Const_DDNSConnect.DDNS_TYPE_VIEWER){
			
			if(ddns_recv_buf[43] == 0x00){
				System.arraycopy(ddns_recv_buf, 44, CNTIP, 0, 4);
			}else{
				System.arraycopy(ddns_recv_buf, 48, CNTIP, 0, 4);
			}
			
		}
		
		try {
			temp = InetAddress.getByAddress(CNTIP).toString();
			temp = temp.substring(1);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return temp;
	}
	
	public int getCNT_Port(int ddns_type, int dvr_type) throws InvalidKeyException{
		
		int device_port;
		byte[] CNTPort = new byte[2];
		
		if(ddns_type == Const_DDNSConnect.DDNS_TYPE_ALARM){
			
			System.arraycopy(ddns_recv_buf, 28, CNTPort, 0, 2);
		
		}else if(ddns_type == Const_DDNSConnect.DDNS_TYPE_VIEWER){
			
			if(dvr_type == Const_DDNSConnect.CAMERA_TYPE_DVR_ITX){
				System.arraycopy(ddns_recv_buf, 54, CNTPort, 0, 2);
			}else{
				System.arraycopy(ddns_recv_buf, 56, CNTPort, 0, 2);
			}
		}
		
		// Bytes join high byte first as unsigned values: 0x1F and 0x90 (signed -112, plus 256 is
		// 144) give 31 * 256 + 144 = 8080. An unknown ddns_type gives 0.
		if(CNTPort[0] < 0){
			device_port = (CNTPort[0] + 256) * 256;
		}else{
			device_port = CNTPort[0] * 256;
		}
		if(CNTPort[1] < 0){
			device_port += (CNTPort[1] + 256);
		}else{
			device_port += (CNTPort[1] % 256);
		}
		
		return device_port;
	}
	
	public int getCNT_SearchPort() throws InvalidKeyException{

		int device_port;
		byte[] CNTPort = new byte[2];
		
		// The search port sits at bytes 58 and 59, decoded as in getCNT_Port.
		System.arraycopy(ddns_recv_buf, 58, CNTPort, 0, 2);
		
		if(CNTPort[0] < 0){
			device_port = (CNTPort[0] + 256) * 256;
		}else{
			device_port = CNTPort[0] * 256;
		}
		if(CNTPort[1] < 0){
			device_port += (CNTPort[1] + 256);
		}else{
			device_port += (CNTPort[1] % 256);
		}
				
		return device_port;
	}
	
	public int getCNT_Port2() throws InvalidKeyException{
		
		int device_port;
		byte[] CNTPort = new byte[2];
		
		// Reads bytes 54 and 55, the slot getCNT_Port uses for viewer replies with the ITX camera
		// type.
		System.arraycopy(ddns_recv_buf, 54, CNTPort, 0, 2);
		
		if(CNTPort[0] < 0){
			device_port = (CNTPort[0] + 256) * 256;
		}else{
			device_port = CNTPort[0] * 256;
		}
		if(CNTPort[1] < 0){
			device_port += (CNTPort[1] + 256);
		}else{
			device_port += (CNTPort[1] % 256);
		}
		
		return device_port;
	}
	
}
