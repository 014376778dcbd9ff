/*
 * Holds one static socket and its streams for the camera login session. createSocket opens the
 * socket, sendLoginData writes the login packet, recvData fills a caller's buffer with an exact
 * byte count, and closeSocket sends the close packet and releases everything. Because the state is
 * static, only one session exists at a time. Each method reports a Const_S1CamView_Free code
 * instead of throwing.
 */
package com.s1.camviewer.socket;

import com.s1.camviewer.app.SocketConnect;
import com.s1.camviewer.constant.Const_S1CamView_Free;
import com.s1.camviewer.packet.Packet_S1CamView_Free;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Socket_S1CamView_Free {
	
	private static Socket socket = null; 
	public static InputStream is = null; 
	private static OutputStream os = null; 
	
	public static int createSocket(String str_ip, int port_number){
		try{
			SocketConnect mySocket = new SocketConnect(10000L);
			socket = mySocket.createSocket(str_ip, port_number);
						
			os = socket.getOutputStream();     
			is = socket.getInputStream();
			
		}catch(Exception e){
			e.printStackTrace();
			
			return Const_S1CamView_Free.CNT_CREATE_SOCKET_FAIL;
		}
		
		return Const_S1CamView_Free.CNT_CREATE_SOCKET_SUCCESS;
	}
		
	public static int sendLoginData(String str_userid, String str_pass){
		
		
		try{
			// Only a null packet leads to another try, and at most five packets are built. The
			// first non-null packet is written once. If all five are null, the result is
			// MAKE_LOGIN_PACKET_FAIL; a missing or unconnected socket raises IOException, which
			// gives WRITE_LOGIN_FAIL.
			for(int i = 0; i < 5; i++){				
				byte[] login_buf = Packet_S1CamView_Free.makeLoginPacket(str_userid, str_pass);
				if(login_buf != null){
					if(socket != null && os != null && socket.isConnected()){
						os. write(login_buf, 0, 1024);
						return Const_S1CamView_Free.CNT_WRITE_LOGIN_SUCCESS;
					}else{
						throw new IOException();	
					}
				}
			}
			return Const_S1CamView_Free.CNT_MAKE_LOGIN_PACKET_FAIL;			
		} catch (IOException e) {
			e.printStackTrace();			
		}
		
		return Const_S1CamView_Free.CNT_WRITE_LOGIN_FAIL;
		
	}
	
	public static int recvData(byte[] recv_buf, int readSize){
		int ret = 0; 
		int remainSize = 0;
		byte[] tmpBuffer = new byte[256000];
		try{
			for(int i = 0; i < readSize; i++){				
				recv_buf[i] = 0;
			}
			
			if(socket != null && is != null && socket.isConnected()){
				// One read may return fewer bytes than asked for, so the loop below tops the
				// buffer up until exactly readSize bytes have arrived.
				ret = is.read(recv_buf, 0, readSize);						
			}else{
				throw new IOException();	
			}
			
			// For example, with readSize 1024 and a first read of 700, remainSize is 324; the next
			// read goes into tmpBuffer and is copied to recv_buf from offset 700.
			remainSize = readSize - ret;
			while(remainSize > 0){
				if(socket != null && is != null && socket.isConnected()){
					int ret2 = is.read(tmpBuffer, 0, remainSize);
					
					if(ret2 <= 0) throw new IOException();	// closed before readSize bytes came
					
					System.arraycopy(tmpBuffer, 0, recv_buf, ret, ret2);
					
					remainSize -= ret2;
					ret += ret2;
				}else{
					throw new IOException();	
				}
			}						
		}catch(IOException e){
			e.printStackTrace();
			return Const_S1CamView_Free.CNT_RECV_DATA_FAIL;
		}
		
		return Const_S1CamView_Free.CNT_RECV_DATA_SUCCESS;			
	}
	
	public static int closeSocket(){		
		try{
			// The close packet is sent before the socket is closed. If the socket is not connected
			// or a stream is null, nothing is sent and the result is still success.
			if(socket != null && socket.isConnected()){
				if(os != null && is != null){
					byte[] close_buf = Packet_S1CamView_Free.makeClosePacket();
					
					if(close_buf == null) return Const_S1CamView_Free.CNT_MAKE_CLOSE_PACKET_FAIL;
					
					os.write(close_buf, 0, 1024);
					
					socket.close();
					os.close();
					is.close();
				}		
			}			
		}catch(IOException e){			
			e.printStackTrace();
			return Const_S1CamView_Free.CNT_CLOSE_SOCKET_FAIL;
		}
		
		return Const_S1CamView_Free.CNT_CLOSE_SOCKET_SUCCESS;
		
	}
	
}
