/*
 * Talks to a viewer server over one socket per instance to collect a phone number's controllers
 * and their cameras. The calls run in this order: createSocket; requestCNTList then recvCNTList;
 * saveCNTData, which parses the "name,MAC" entries into temp_struct; then, for each controller,
 * requestServiceType and recvServiceType, which classify the reply and parse its camera list; and
 * finally filterData, which copies the valid controllers into Main_Structure. The fields cnt_cnt
 * and invalid_cnt, set by recvCNTList and setServiceType, size the result in filterData.
 */
package com.s1.camviewer.socket;

import co.kr.s1.viewerserver.lib.Const_CNT_Type;
import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Struct_CNTList;

import com.s1.camviewer.app.SocketConnect;
import com.s1.camviewer.constant.Const_ViewerServer_Old;
import com.s1.camviewer.packet.Packet_ViewerServer_Old;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.InvalidKeyException;

public class Socket_ViewerServer_Old {
	
	private String m_strPhoneNumber;
	
	private Socket viewer_server_sock;
	private OutputStream sos = null;                    
	private InputStream sin = null;
	
	private byte[] send_buf;
	/**
	 * Every reply is read into this one 4096-byte buffer, which is zeroed before each read.
	 */
	private byte[] recv_buf = new byte[4096];
	
	private String[] m_strCntList;
	
	int try_cnt = 0;
	int cnt_cnt = 0;
	/**
	 * Counts the controllers that setServiceType found invalid; it grows across calls, and nothing
	 * in this class resets it.
	 */
	int invalid_cnt = 0;
	
	/**
	 * saveCNTData fills slots 0 to n-1. More entries than the 1024 slots throw, and that throw is
	 * reported as SAVE_DATA_FAIL.
	 */
	Struct_CNTList[] temp_struct = new Struct_CNTList[1024];
	
	public Socket_ViewerServer_Old(String phonenumber)
	{
		m_strPhoneNumber = phonenumber;
	}
	
	public int createSocket(){
		try{			
			viewer_server_sock = new SocketConnect(20000L).createSocket("", 44431);
			sos = viewer_server_sock.getOutputStream();
			sin = viewer_server_sock.getInputStream();
		}catch(Exception e){
			e.printStackTrace();
			
			return Const_ViewerServer_Old.VWSERVER_CONNECT_SOCKET_FAIL;
		}
		
		return Const_ViewerServer_Old.VWSERVER_CONNECT_SOCKET_SUCCEESS;		
	}
	
	public int closeSocket(){
		
		try{
			if(viewer_server_sock.isConnected()){
				viewer_server_sock.close();
				sos.close();
				sin.close();	
			}
			
		}catch(IOException e){
			e.printStackTrace();
			return Const_ViewerServer_Old.VWSERVER_CLOSE_SOCKET_FAIL;
		}
			
		return Const_ViewerServer_Old.VWSERVER_CLOSE_SOCKET_SUCCESS;
	}
	
	public int requestCNTList(){
		try {       			
            send_buf = Packet_ViewerServer_Old.GetControllerList(m_strPhoneNumber);

            sos.write(send_buf, 0, Packet_ViewerServer_Old.SEND_PACKET_SIZE);
		} catch (IOException e1) {
			
			e1.printStackTrace();
			
			return Const_ViewerServer_Old.VWSERVER_REQUEST_CNTLIST_FAIL;
		} 
		catch (InvalidKeyException e1)
		{
			e1.printStackTrace();
			
			return Const_ViewerServer_Old.PACKET_INVALID_KEY;
		}
		
		return Const_ViewerServer_Old.VWSERVER_REQUEST_CNTLIST_SUCCESS;
	}
	
	public int recvCNTList(){
		for(int i = 0; i < 4096; i++){
			recv_buf[i] = 0;
		}
		
		try {
			// A reply has a 12-byte header whose bytes 8 to 11 hold the payload length, followed
			// by the payload.
			int ret = sin.read(recv_buf);
			
			if(ret > 0){
				int data_len = GetDataLen(recv_buf);
				// The payload must fit after the header in the 4096-byte buffer, so it can be at
				// most 4084 bytes. A length whose top bit is set comes out negative and is
				// rejected.
				if(data_len < 0 || data_len > recv_buf.length - 12){
					return Const_ViewerServer_Old.VWSERVER_RECV_CNTLIST_FAIL;
				}
				// the list may come over several reads
				while(ret < 12 + data_len){
					int more = sin.read(recv_buf, ret, 12 + data_len - ret);
					if(more <= 0) return Const_ViewerServer_Old.VWSERVER_RECV_CNTLIST_FAIL;
					ret += more;
				}
				byte[] cpybyte = new byte[data_len];
				System.arraycopy(recv_buf, 12, cpybyte, 0, data_len);
				
				String str = new String(cpybyte,"UTF-8");		    			    			    				    			
				
				if(!str.equals("")){
					// The list is split on ';' into one entry per controller. Trailing empty
					// pieces are dropped, so "a,1;b,2;" gives 2 entries.
					m_strCntList = str.split(";");				
					cnt_cnt = m_strCntList.length;
				}else{
					Main_Structure.setCNTSize(0);
					return Const_ViewerServer_Old.VWSERVER_NO_DATA;
				}
			}else{
				return Const_ViewerServer_Old.VWSERVER_RECV_CNTLIST_FAIL;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			
			return Const_ViewerServer_Old.VWSERVER_RECV_CNTLIST_FAIL;
		}			
		
		return Const_ViewerServer_Old.VWSERVER_RECV_CNTLIST_SUCCESS;
		
		
	}
	
	public int requestServiceType(int index){
		
		if(index > -1){
			try {
				// temp_struct[index] must already be filled by saveCNTData; an unfilled slot or an
				// index of 1024 or more throws out of this method.
				send_buf = Packet_ViewerServer_Old.GetControllInfo(m_strPhoneNumber,temp_struct[index].getMAC());
				sos.write(send_buf, 0, Packet_ViewerServer_Old.SEND_PACKET_SIZE);
				
			} catch (IOException e) {
				e.printStackTrace();			
				return Const_ViewerServer_Old.VWSERVER_REQUEST_SERIVCETYPE_FAIL;
			} 
			catch (InvalidKeyException e1)
			{
				e1.printStackTrace();
				
				return Const_ViewerServer_Old.PACKET_INVALID_KEY;
			}   	
		}else{
			return Const_ViewerServer_Old.INVALID_INDEX;			
		}
		
		return Const_ViewerServer_Old.VWSERVER_REQUEST_SERIVCETYPE_SUCCESS;
		
	}
	
	public int recvServiceType(int index){

		for(int i = 0; i < 4096; i++){
			recv_buf[i] = 0;
		}
		
		try {
			// A single read is taken here, with no length loop. The service type sits in the 8
			// bytes at offsets 18 to 25.
			int ret = sin.read(recv_buf);
			
			if(ret > 0){
				byte[] cpybyte = new byte[8];
				System.arraycopy(recv_buf, 18, cpybyte, 0, 8);
				
				String temp = new String(cpybyte,"UTF-8");
				
				if(index > -1){
					// A zero first byte means no type: both classification and the camera parse
					// are skipped, and the result is still success.
					if(cpybyte[0] != 0){						
						setServiceType(temp,index);
						saveCAMData(index, recv_buf);
					}
				}else{
					return Const_ViewerServer_Old.INVALID_INDEX;
				}
				
			}else{
				return Const_ViewerServer_Old.VWSERVER_NULL_PACKET;
			}

			
		} catch (IOException e) {
			e.printStackTrace();
			
			return Const_ViewerServer_Old.VWSERVER_RECV_SERIVCETYPE_FAIL;
		}
		
		return Const_ViewerServer_Old.VWSERVER_RECV_SERIVCETYPE_SUCCESS;
		
	}
	
	public int saveCNTData(){
		try{
			// Each entry is split on ','; piece 0 is the name and piece 1 the MAC. An entry
			// without a comma throws, which gives SAVE_DATA_FAIL, and the slots filled before it
			// keep their values.
			for(int index = 0; index < m_strCntList.length; index++){
				String str = new String(m_strCntList[index]);
	            String[] cnt_list = str.split(",");
	            temp_struct[index] = new Struct_CNTList();
	            temp_struct[index].setControllerName(cnt_list[0]);            
				temp_struct[index].setMAC(cnt_list[1]);
			}	
		}catch(Exception e){
			return Const_ViewerServer_Old.VWSERVER_SAVE_DATA_FAIL;
		}
		
		return Const_ViewerServer_Old.VWSERVER_SAVE_DATA_SUCCESS;
		
		
	}
	
	public void saveCAMData(int index, byte[] recv_buf){
		try {
			byte[] temp = new byte[4096];
			
			// The camera list starts at offset 26. The 4070 copied bytes leave the tail of temp
			// zero, so the scan below always finds a zero within 4096 bytes.
			System.arraycopy(recv_buf, 26, temp, 0, recv_buf.length - 26);
			
			int list_size = 0;
			
			for(int k = 0; k < 4096; k++){
				if(temp[k] == 0) break;
				++list_size;				
			}
			
			byte[] temp2 = new byte[list_size];
			System.arraycopy(temp, 0, temp2, 0, list_size);
			String list_str = new String(temp2,"UTF-8");	
			
			// Cameras are separated by ';' and written as "id,ptz,name". For example,
			// "1,0,Door;3,1,Yard" gives IDs 1 and 3, which are stored 0-based as 0 and 2.
			String temp_list[] = list_str.split(";");
			String temp_str[];
			
			// These arrays hold at most 100 cameras; a longer list, or a non-numeric id or ptz,
			// throws out of this method uncaught.
			int tempID[] = new int[100];
			int tempArray[] = new int[32];
			String tempCamName[] = new String[100];
			int tempPTZ[] = new int[100];
			
			
			int temp_cam_cnt = temp_list.length;
			
			for(int i = 0; i < temp_cam_cnt; i++){
	    		temp_str = temp_list[i].split(",");
	    		tempID[i] = Integer.valueOf(temp_str[0]);
	    		tempPTZ[i] = Integer.valueOf(temp_str[1]);
	    		tempCamName[i] = temp_str[2];
			}
			
			// tempArray[j] becomes 1 when some camera has ID j+1 and -1 otherwise, covering 32
			// channels. Setting i past the count ends the inner loop at the first match.
			for(int j = 0; j < 32; j++){
				tempArray[j] = -1;
	    		for(int i = 0; i < temp_cam_cnt; i++){
	    			if(j == (tempID[i] - 1)){
	    				tempArray[j] = 1;
	    				i = temp_cam_cnt + 1;
	    			}
	    		}
			}
	    			    			    		
    		// The camera count is set and the array created before any slot is initialised, in
    		// that order.
    		temp_struct[index].setCamSize(temp_cam_cnt);
    		temp_struct[index].newCamArray();    		
    		
    		for(int l = 0; l < temp_cam_cnt; l++){
    			temp_struct[index].Init_cam_struct(l);
    			temp_struct[index].getCamStruct(l).setID((tempID[l]-1));
    			temp_struct[index].getCamStruct(l).setCamName(tempCamName[l]);
    			temp_struct[index].getCamStruct(l).setPTZ(tempPTZ[l]);
    		}    		    					
						
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
	}
	
	
	public int getListSize(){
		return m_strCntList.length;
	}
	
	private int GetDataLen(byte[] buf)
	{
	    int nLen = 0;
	 
	    // big-endian length stored in bytes 8..11
	    for (int i = 8; i < 12; i++)
	        nLen += ((buf[19 - i] & 0xff) << 8 * (11 - i));
	 
	    return nLen;
	}
	
	/**
	 * The first matching substring wins, so the order of the checks matters. "birch" matches only
	 * when "birchold" is absent, so text containing "birchold" falls through to the later checks.
	 * Several different substrings map to the same type. Text that matches none is marked invalid
	 * and counted.
	 */
	public void setServiceType(String temp, int index){
				
	    if(temp.contains("amber")){            
	        temp_struct[index].setServiceType(Const_CNT_Type.CNT_SEMCO_IP_CAMERA_TYPE);		                    
		}else if(temp.contains("birch") && (!temp.contains("birchold"))){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_FREE_PRIMIUM);
		}else if(temp.contains("cedar")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_V_LIGHT_TYPE);
		}else if(temp.contains("delta")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_EYE_PRO_IDIS_TYPE);
		}else if(temp.contains("ember")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_ANY_VISION_IDIS_TYPE);
		}else if(temp.contains("fjord")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_EYE_SMART_IDIS_TYPE);
		}else if(temp.contains("grove")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_IDIS_DVR_TYPE);
		}else if(temp.contains("harbor")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_ITX_SECOM_V_PREMIUM_TYPE);
		}else if(temp.contains("island")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_ITX_SECOM_V_TYPE);
		}else if(temp.contains("cnt")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_ITX_SECOM_VIEW_TYPE);
		}else if(temp.contains("juniper")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_ITX_DVR_TYPE);
		}else if(temp.contains("kelp")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_24);
		}else if(temp.contains("lagoon")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_24);
		}else if(temp.contains("meadow")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_24);
		}else if(temp.contains("nectar")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_24);
		}else if(temp.contains("orchid")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_24);
		}else if(temp.contains("prairie")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SECOM_24);
		}else if(temp.contains("quartz")){
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_SAMSUNG);
		}else if(temp.contains("river")){
			temp_struct[index].setServiceType(Const_CNT_Type.CAM_DOM_RED);
		}else if(temp.contains("summit")){
			temp_struct[index].setServiceType(Const_CNT_Type.CAM_DOM);
		}else if(temp.contains("tundra")){
			temp_struct[index].setServiceType(Const_CNT_Type.CAM_RED);
		}else if(temp.contains("umber")){
			temp_struct[index].setServiceType(Const_CNT_Type.NVR_4CH);
		}else if(temp.contains("valley")){
			temp_struct[index].setServiceType(Const_CNT_Type.NVR_8CH);
		}else{
			temp_struct[index].setServiceType(Const_CNT_Type.CNT_INVALID_TYPE);
			++invalid_cnt;
		}
		
	}
	
	public void filterData(){
		
		// Valid controllers are packed densely from index 0. For example, with cnt_cnt 4 and one
		// invalid entry at slot 1, the array gets 3 entries, and slots 0, 2 and 3 move to 0, 1 and
		// 2.
		int cnt = cnt_cnt - invalid_cnt;
		
		int index = 0;
		
		Main_Structure.initStrArray_CntList(cnt);
		
		for(int i = 0; i < cnt_cnt; i++){
			if(temp_struct[i].getServiceType() != Const_CNT_Type.CNT_INVALID_TYPE){
				Main_Structure.initStr_CNTList(index);
				Main_Structure.getStr_CNTList(index).setStruct(temp_struct[i]); 
				
				++index;
			}			
		}
	}

}
