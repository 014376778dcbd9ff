/*
 * Builds request packets for the viewer server and checks the replies, storing any received
 * controller list in Main_Structure. makeRequestPacket places the ID and password in a fixed
 * block, encrypts it, and prefixes an 18-byte header from makeHeader. checkPacket checks a reply's
 * header through checkHeader and CRCCheck, decrypts the payload, and converts its status word into
 * a Const_ViewerServer code. For list requests it then passes the plain bytes to getList. getList
 * splits the text into controllers and cameras through setCntInfo, setServiceType and setCamInfo,
 * so a successful list reply replaces the shared Main_Structure contents.
 */
package co.kr.s1.viewerserver.lib.file;

import co.kr.s1.viewerserver.lib.Const_CNT_Type;
import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Main_ViewerServer;
import com.s1.camviewer.app.SEEDEngine;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import static co.kr.s1.viewerserver.lib.Const_ViewerServer.*;

/**
 * The header that this class builds and checks is 18 bytes long. Bytes 0-1 are the start marker,
 * 2-3 the version, 4-7 the command, 8-11 the error code, and 12-15 the data size. The CRC takes
 * two bytes at offset 16.
 */
public class Packet_ViewerServer
{
/*                                                          Protocol 구조 
/////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////
////////////                                                                   0 / 1 / 2 / 3 
////////////                                              ---------------------------
////////////                                          00 | Descriptor  |     Version    |
////////////                                              ---------------------------
////////////                                           04 |            Command           |
////////////                                              ----------------------------
////////////                                           08 |       Error Code             |
////////////                                              ----------------------------
////////////                                         0C  |     Data Size                |
////////////                                              ----------------------------
////////////                                         10  |           CRC                |
////////////                                             ----------------------------
////////////                           
////////////
/////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////
*/
	public final static int HEADER_SIZE = 18;			/*! < Packet_Request, Packet_Send 헤더  사이즈 */ 
	
	
	/*!    \fn makeRequestPacket
	 *      \brief Request Packet 생성 함수 (헤더 + 암호화된 ID/PW)
	 * @param id ID
	 * @param pw Password
	 * @param type 요청 타입 (1: 인증, 2: 리스트)
	 * @return 최종 생성된 요청 패킷
	 */
	protected static byte[] makeRequestPacket(String id, String pw, int type){
		
		byte [] data_buf;
		byte []send_buf;
		int encrypt_size=0;
		int data_size=0;
		
		// The cipher output goes into this 1024-byte buffer, so the encrypted size must fit within
		// it.
		byte[] encrypt_buf=new byte[1024];
		// The plain block is always 128 bytes. The ID goes in bytes 0-63 and the password in bytes
		// 64-127. Each is cut at 64 bytes of its platform-default encoding, and unused bytes stay
		// zero.
		byte[] plain_buf=new byte[128];
		System.arraycopy(id.getBytes(), 0, plain_buf, 0, Math.min(id.getBytes().length, 64));
		System.arraycopy(pw.getBytes(), 0, plain_buf, 64, Math.min(pw.getBytes().length, 64));
	
		// The whole 128-byte block is encrypted however short the credentials are. The size
		// returned by the cipher, not 128, sets the payload length.
		encrypt_size=encryptData(plain_buf, encrypt_buf, plain_buf.length);
		data_buf=encrypt_buf;
		// The packet length is the header plus the cipher output; for example, an encrypt_size of
		// 128 gives a 146-byte packet.
		data_size=encrypt_size+HEADER_SIZE;
		
		send_buf=new byte[data_size];
		for( int i = 0 ; i < data_size ; i++){
			send_buf[i]=0x00;
		}
		
		byte[] header_buf;
		// The header records encrypt_size as its data size, so the length it announces equals the
		// payload copied after it.
		header_buf = makeHeader(encrypt_size, type);
	
		System.arraycopy(header_buf, 0, send_buf, 0, HEADER_SIZE);
		System.arraycopy(data_buf, 0, send_buf, HEADER_SIZE, encrypt_size);
		
		return send_buf;
		
	}
	
	
	/*!     \fn encryptData
	 *  \brief 데이터 암호화 함수 
	 * @param plain_buf
	 * @param cipher_buf
	 * @param data_length
	 * @return 암호화 패킷사이즈 리턴 
	 */
	private static int encryptData( byte []plain_buf, byte []cipher_buf, int data_length ){
		
		byte SEED_KEY_DATA[] = {};
		// A new engine and round key are set up from SEED_KEY_DATA on every call. decryptData
		// performs the same setup, so the two methods must keep identical key bytes for replies to
		// decrypt.
		SEEDEngine SEEDengine = new SEEDEngine();
		byte []rbElement = {};
		int[] pdwRoundKey = new int[32];
		int encrypt_size=0;
		
		SEEDengine.SeedRoundKey(pdwRoundKey, SEED_KEY_DATA );
		encrypt_size = SEEDengine.SeedEncryptExecute( plain_buf, data_length, pdwRoundKey, rbElement, cipher_buf, data_length, true);// 암호화 
		
		return encrypt_size;
	}
	
	/*!    \fn decryptData
	 *  \brief 데이터 복호화 함수
	 * @param cipher_buf
	 * @param plain_buf
	 * @param decrypt_size
	 * @return 복호화 패킷 사이즈 리턴 
	 */

	private static int decryptData( byte []cipher_buf, byte []plain_buf, int decrypt_size){
		
		byte SEED_KEY_DATA[] = {};
		SEEDEngine SEEDengine = new SEEDEngine();
		byte []rbElement = {};
		int[] pdwRoundKey = new int[32];
		int data_size=0;
		
		// The round key is derived exactly as in encryptData. The plain output is written into the
		// caller's buffer, which checkPacket sizes at 5120 bytes.
		SEEDengine.SeedRoundKey(pdwRoundKey, SEED_KEY_DATA );
		
		data_size = SEEDengine.SeedDecryptExecute( cipher_buf, decrypt_size, pdwRoundKey, rbElement, plain_buf, decrypt_size, true); 
		return data_size;
	}

	/*!    \fn makeHeader
	 *  \brief Packet_Request, Packet_Send (패킷 Makeing 시)에 사용되는 Header 생성함수
	 * @param data_size : \"(데이터 버퍼 크기)\"
	 * @param type : 요청 타입 (1: 인증, 2: 리스트)
	 * @return 최종 헤더 버퍼
	 */
	private static byte[] makeHeader( int data_size, int type){
		// The header is filled in the byte order described at the top of the class. Version 01 00
		// is written after the start marker, and both are later required by checkHeader. The error
		// code bytes 8-11 stay zero for requests.
		byte[] header_buf= new byte[HEADER_SIZE];
		
		for(int i= 0; i < HEADER_SIZE; i++){
			header_buf[i]=0x00;
		}
		//0000~0003
		header_buf[0]=(byte) 0xFF;
		header_buf[1]=(byte) 0x55;
	
		header_buf[2]=(byte) 0x01;
		header_buf[3]=(byte) 0x00;
		
		//0004~0007
		if(type==VWSERVER_TYPE_REQUEST_AUTH){
			// Only byte 7 carries a command value, 0x10 for auth and 0x20 for list. Any other type
			// leaves bytes 4-7 all zero.
			header_buf[4]=(byte) 0x00;
			header_buf[5]=(byte) 0x00;
			header_buf[6]=(byte) 0x00;
			header_buf[7]=0x10;
		}else if(type==VWSERVER_TYPE_REQUEST_LIST){
			header_buf[4]=(byte) 0x00;
			header_buf[5]=(byte) 0x00;
			header_buf[6]=(byte) 0x00;
			header_buf[7]=(byte) 0x20;
		}
		//0008~000B
		
		/*Error Code 항목은 Request Packet(Send)시 무조건 0*/
		
		//000C~000F
		UtilityClass_ViewerServer.BidEndian_input(data_size, header_buf, 12, 4); //Data Length 4 Byte (Big Endian)
		// The CRC covers the first 16 bytes, so it must be computed after the data size is
		// written. If CalcCRC16 throws, bytes 16-17 stay zero and the header is returned anyway.
		try {
			UtilityClass_ViewerServer.BidEndian_input(UtilityClass_ViewerServer.CalcCRC16(header_buf, HEADER_SIZE-2), header_buf, HEADER_SIZE-2, 2);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} //Crc check 2 Byte ( Big Endian)
		
		
		return header_buf;
	}
	
	

	static int cam_cnt = 0;
	
	/*!    \fn checkHeader
	 *      \brief 수신 받은 Header의 데이터 확인 함수
	 * @param recv_buf 수신된 헤더 버퍼 
	 * @param type 요청 타입 (1: 인증, 2: 리스트)
	 */
	private static int checkHeader(byte[] recv_buf, int type){
		// Only byte 7 of the command field is compared. A type other than 1 or 2 expects command
		// 0. The error code and data size bytes are not examined here.
		int result = 0;
		byte command = 0;
		
		if(type==VWSERVER_TYPE_REQUEST_AUTH){
			command = (byte) 0x10;
		}else if(type==VWSERVER_TYPE_REQUEST_LIST){
			command = (byte) 0x20;
		}
		
		/*STX 체크*/
		if(!(recv_buf[0] == ((byte)0xFF) && recv_buf[1] == ((byte)0x55)))
			return VWSERVER_HEADER_STX_ERROR;

		/*버전(Version) 체크*/
		if(!((recv_buf[2] == ((byte)0x01)) && (recv_buf[3] == ((byte)0x00))))
			return VWSERVER_HEADER_VERSION_ERROR;

		/*명령 체크*/
		if(!(recv_buf[7] == command)){
			return VWSERVER_HEADER_COMMAND_ERROR;
		}

		/*CRC 체크*/
		if(!CRCCheck(recv_buf))
			return VWSERVER_HEADERCRC_ERROR;
     
		// A successful header check gives 21, a positive value, which checkPacket's test of zero
		// or above treats as a pass.
		result = VWSERVER_HEADER_RECV_SUCCESS;
		return result;
	}

	    /*!    \fn checkPacket
	     *      \brief 수신된 Packet 확인 및 Processing
	     * @param recv_buf 수신 받은 Packet
	     * @param buf_size 수신된 Packet Length
	     * @param type 요청 타입 (1: 인증, 2: 리스트)
	     */


	protected static int checkPacket( byte[] recv_buf, int buf_size, int type){
		int rtn_result = 0;
		// The decrypted payload goes into this fixed 5120-byte buffer, and getList checks its list
		// length against the size of this buffer.
		byte []plain_buf=new byte[5120];
		// buf_size counts payload bytes only, so recv_buf must hold at least HEADER_SIZE plus
		// buf_size bytes for the copy below.
		byte []cipher_buf = new byte[buf_size];
		
		rtn_result=checkHeader( recv_buf, type);
		
		// A failed header check returns its negative code straight away, and nothing is decrypted.
		if(rtn_result >= 0){
			System.arraycopy(recv_buf, HEADER_SIZE, cipher_buf, 0, buf_size);
			
			decryptData( cipher_buf, plain_buf, buf_size);
		
			// The server's status is the first four bytes of the decrypted payload, read as one
			// integer.
			int result = UtilityClass_ViewerServer.BidEndian_output(plain_buf, 0, 4);
			
			switch( result ){
			case 0x0000:
				rtn_result = VWSERVER_PACKET_SUCCESS;
				// The list is parsed only after a zero status on a list request. A negative code
				// from getList replaces the success code, while getList's 0 leaves 31 as the
				// result.
				if(type == VWSERVER_TYPE_REQUEST_LIST){
					int list_result = getList( plain_buf );
					if(list_result < 0){
						rtn_result = list_result;
					}
				}
				break;
			case 0x0001:
				rtn_result = VWSERVER_PACKET_INVALID_ID_OR_PW;
				break;
			case 0x0002:
				rtn_result = VWSERVER_PACKET_INVALID_ID;
				break;
			case 0x0003:
				rtn_result = VWSERVER_PACKET_INVALID_PW;
				break;
			case 0x0004:
				rtn_result = VWSERVER_PACKET_REQUEST_WITHOUT_AUTH;
				break;
			case 0x0005:
				rtn_result = VWSERVER_PACKET_INVALID_COMMAND;
				break;
			case 0x0006:
				rtn_result = VWSERVER_PACKET_NOT_EXIST_DEVICE;
				break;
			case 0x0007:
				rtn_result = VWSERVER_PACKET_SEND_CRC_ERROR;
				break;
			case 0x0008:
				rtn_result = VWSERVER_PACKET_UNABLE_TO_DECODE;
				break;
			case 0x0009:
				rtn_result = VWSERVER_PACKET_INVALID_VERSION;
				break;
			case 0x000A:
				rtn_result = VWSERVER_PACKET_DATA_LEN_ERROR;
				break;	
			case 0x000B:
				rtn_result = VWSERVER_PACKET_SOCKET_ERROR;
				break;
			case 0x000D:
				rtn_result = VWSERVER_PACKET_UNKNOWN_PACKET;
				break;
			case 0x000C:
				rtn_result = VWSERVER_PACKET_PARAMETER_ERROR;
				break;
			case 0x000E:
				rtn_result = VWSERVER_PACKET_TIMEOUT;
				break;
			case 0x000F:
				rtn_result = VWSERVER_PACKET_EXCEED_MULTIPLE_CONNECT;
				break;
			default :
				rtn_result = VWSERVER_INVALID_PACKET;
				break;
			}
		}
		return rtn_result;
	}
	

	    /*!    \fn getList
	     *      \brief 복호화된 데이터에서 컨트롤러/카메라 리스트를 읽어 저장
	     * @param data_buf 복호화된 패킷 데이터
	     */
		private static int getList(byte[] data_buf){
			// The decrypted payload holds the status in bytes 0-3, the controller count in 4-7,
			// and the list text length in 8-11. The text itself starts at byte 12.
			int cnt_count = UtilityClass_ViewerServer.BidEndian_output( data_buf, 4, 4);
			int buf_length = UtilityClass_ViewerServer.BidEndian_output( data_buf, 8, 4);
			int valid_count=0;
			// For example, with checkPacket's 5120-byte buffer, any buf_length above 5108 is
			// rejected before copying.
			if(cnt_count < 0 || buf_length < 0 || buf_length > data_buf.length - 12){
				return VWSERVER_RECV_CNTLIST_SIZE_ERROR;
			}
			byte []list_buf = new byte[buf_length];
			System.arraycopy(data_buf, 12, list_buf, 0, buf_length);
			
			
			try {
				// Controller records are separated by "&&". Within each record, a tab separates
				// the controller fields from the camera fields.
				String []m_strCntList = new String(list_buf, "UTF8").split("&&");
				// A count larger than the number of records is rejected. Records beyond the count
				// are ignored.
				if(cnt_count > m_strCntList.length){
					return VWSERVER_RECV_CNTLIST_SIZE_ERROR;
				}
				String []ss=new String[cnt_count];
				// The shared array is replaced before any record is parsed, so the previous list
				// is gone even if parsing stops part way.
				Main_Structure.initStrArray_CntList(cnt_count);
				String []m_strCntCam;
			
				int rtn_result = -1;
				// valid_count is the slot the next kept controller goes into. A rejected record
				// does not advance it, so the following record reuses that slot and the stored
				// list stays contiguous.
				for(int i = 0; i < cnt_count; i++){
											
					m_strCntCam = m_strCntList[i].split("\t");
					if( m_strCntCam[0] != null){
						rtn_result = setCntInfo(m_strCntCam[0],valid_count);
						
						if(rtn_result > 0 && Main_Structure.getStr_CNTList(valid_count).getServiceType() < Main_ViewerServer.MAX_DEVICE_TYPE ){
							setCamInfo(m_strCntCam[1], valid_count, rtn_result);
						}
						// A record is kept only when setCntInfo returned a positive camera count,
						// so a controller announcing zero cameras is dropped as well. The result
						// of setCamInfo is not examined.
						if(rtn_result > 0){
							valid_count++;
						}
					}
				}
				
				// Only kept controllers are visible afterwards. Slots from valid_count to the
				// announced count stay allocated but lie outside getStr_CNTList's range.
				Main_Structure.setCNTSize(valid_count);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			return 0;
			
		} 
		
		/**
		 * Controller fields are separated by '|': the type tag, then the name, the MAC, and the
		 * camera count. The method returns the camera count, or -1 when the tag gives no accepted
		 * service type.
		 */
		private static int setCntInfo(String CntInfo, int index){
			
			String [] temp = CntInfo.split("\\|");
			// The count is parsed before the type is checked. Non-numeric text throws
			// NumberFormatException, which neither this method nor getList catches.
			int cam_num = Integer.valueOf(temp[3]);
			int service_type = setServiceType(temp[0], index);
			
			// Only service types above 0 and below 100 are accepted, which excludes -1 and codes
			// 101 to 103.
			if(service_type > 0 && service_type < Main_ViewerServer.MAX_DEVICE_TYPE ){
				// The slot is reset to a new controller before its fields are set, so nothing from
				// an earlier record remains in it.
				Main_Structure.initStr_CNTList(index);
				Main_Structure.getStr_CNTList(index).setServiceType(service_type);
				Main_Structure.getStr_CNTList(index).setControllerName(temp[1]);
				Main_Structure.getStr_CNTList(index).setMAC(temp[2]);
			}
			else{
				cam_num =-1;
			}

			return cam_num;
		}
		
		/**
		 * Camera text is split on a single literal backslash. Camera entries sit at the even field
		 * indexes, each in the form ID|name|PTZ.
		 */
		private static int setCamInfo(String CamInfo, int index, int camSize){
			String []temp = CamInfo.split("\\\\");
			// A camera count larger than the number of fields fails before anything is written.
			if(camSize > temp.length){
				return VWSERVER_INVALID_CAM_NUM;
			}
			// The loop steps by two up to twice the camera count, so odd-index fields are skipped.
			// It is also bounded by the field count and the 100-entry temporary arrays.
			int size = camSize * 2;
			String []ss=new String[camSize];
			int [] tempID = new int[100];
			String [] tempCamName = new String[100];
			int [] tempPTZ = new int[100];
			
			try {
	
				int temp_cam_size=0;
				for(int i = 0; i <size && i < temp.length && temp_cam_size < tempID.length; i=i+2){
					String []temp2 = temp[i].split("\\|");
	
					// Entries with an ID of zero or below are discarded, so the stored camera
					// count can be smaller than the announced one.
					if(Integer.valueOf(temp2[0]) > 0){
						tempID[temp_cam_size]=Integer.valueOf(temp2[0]);
						tempCamName[temp_cam_size]=temp2[1];
						tempPTZ[temp_cam_size]=Integer.valueOf(temp2[2]);
						temp_cam_size++;
					}
				}
				// The camera size is set first because newCamArray sizes its array from it.
				Main_Structure.getStr_CNTList(index).setCamSize(temp_cam_size);
				Main_Structure.getStr_CNTList(index).newCamArray();

				for(int l = 0; l < temp_cam_size; l++){
						Main_Structure.getStr_CNTList(index).Init_cam_struct(l);
					// IDs are stored one lower than received; for example, a received ID of 1
					// becomes 0, and checkCamAvaliable compares against this lowered value.
					Main_Structure.getStr_CNTList(index).getCamStruct(l).setID(tempID[l]-1);
					Main_Structure.getStr_CNTList(index).getCamStruct(l).setCamName(tempCamName[l]);
					Main_Structure.getStr_CNTList(index).getCamStruct(l).setPTZ(tempPTZ[l]);
				}

				
				return 1;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	
			// A parse failure can occur only in the first loop, so the controller's camera data is
			// left unchanged when this code is returned.
			return VWSERVER_INVALID_CAM_NUM;
		
		}


	    /*!    \fn CRCCheck
	     *      \brief 수신 Header의 CRC Check
	     * @param recv_buf 수신된 헤더 버퍼
	     */

		private static boolean CRCCheck(byte[] recv_buf ){
			 
			// The received CRC is checked by recomputing it over the first 16 header bytes,
			// encoding it into two bytes as makeHeader does, and comparing it with bytes 16-17.
			byte[] temp_buf1=new byte[2];
			byte[] temp_buf2=new byte[2];
		
			int CrcCheck = 0;
			try {
				// If CalcCRC16 throws, the computed value stays 0, and only a received CRC of zero
				// then matches.
				CrcCheck = UtilityClass_ViewerServer.CalcCRC16(recv_buf, HEADER_SIZE-2);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
			UtilityClass_ViewerServer.BidEndian_input(CrcCheck, temp_buf1, 0, 2);
			
			for(int i = 0; i <2; i++){
				temp_buf2[i]=recv_buf[i+16];
			}
			
			 if(UtilityClass_ViewerServer.byte_compare(temp_buf1,temp_buf2)){
				 return true;
			 }
			 else{
				 return false;
			 }
			
			 
		}
	

	/**
	 * Substrings are tested in a fixed order and the first match wins, so a tag containing several
	 * of them gets the earliest one.
	 */
	private static int setServiceType(String temp, int index) {
		if(temp.contains("semip1")){
			return Const_CNT_Type.CNT_SEMCO_IP_CAMERA_TYPE;
		}else if(temp.contains("oldunit")){
			return Const_CNT_Type.SECOM_ART;
		}else if(temp.contains("lens")){
			return Const_CNT_Type.CNT_SECOM_FREE_PRIMIUM;
		}else if(temp.contains("deck")){
			return Const_CNT_Type.CNT_SECOM_V_LIGHT_TYPE;
		}else if(temp.contains("bay")){
			return Const_CNT_Type.CNT_SECOM_EYE_PRO_IDIS_TYPE;
		}else if(temp.contains("idis_any")){
			return Const_CNT_Type.CNT_ANY_VISION_IDIS_TYPE;
		}else if(temp.contains("rack")){
			return Const_CNT_Type.CNT_SECOM_EYE_SMART_IDIS_TYPE; 
		}else if(temp.contains("grid") && !temp.contains("mono")){
			// A tag containing "grid" maps here only when it does not also contain "mono".
			// Otherwise the tests continue down the list.
			return Const_CNT_Type.CNT_IDIS_DVR_TYPE; 
		}else if(temp.contains("cnt21")){
			// The longer tags must be tested first: "cnt21x" gives 8, "cnt2x" gives 9, and plain
			// "cnt" gives 10. Testing "cnt" first would map all three to 10.
			return Const_CNT_Type.CNT_ITX_SECOM_V_PREMIUM_TYPE; 
		}else if(temp.contains("cnt2")){
			return Const_CNT_Type.CNT_ITX_SECOM_V_TYPE; 
		}else if(temp.contains("cnt")){
			return Const_CNT_Type.CNT_ITX_SECOM_VIEW_TYPE; 
		}else if(temp.contains("intellix")){
			return Const_CNT_Type.CNT_ITX_DVR_TYPE; 
		}else if(temp.contains("kiosk")){
			return Const_CNT_Type.CNT_SECOM_24; 
		}else if(temp.contains("mast")){
			return Const_CNT_Type.NVR_ITX; 
		}else if(temp.contains("pole")){
			return Const_CNT_Type.IPCam_ITX; 
		}else if(temp.contains("samsung_")){
			return Const_CNT_Type.CNT_SAMSUNG; 
		}else if(temp.contains("alpha")){
			return Const_CNT_Type.CAM_DOM_RED; 
		}else if(temp.contains("bravo")){
			return Const_CNT_Type.CAM_DOM; 
		}else if(temp.contains("delta")){
			return Const_CNT_Type.CAM_RED; 
		}else if(temp.contains("echo")){
			return Const_CNT_Type.NVR_4CH; 
		}else if(temp.contains("gamma")){
			return Const_CNT_Type.NVR_8CH; 
		}else if(temp.contains("spare")){
			// Codes 101 and 102, like 103 for "oldunit", are not below MAX_DEVICE_TYPE, so
			// setCntInfo rejects controllers carrying these tags.
			return Const_CNT_Type.SECOM_HOMZ_TCP; 
		}else if(temp.contains("extra")){
			return Const_CNT_Type.SECOM_HOMZ_SIP; 
		}else{
			// An unmatched tag gives -1, which setCntInfo turns into a camera count of -1 so that
			// getList skips the record.
			return Const_CNT_Type.CNT_INVALID_TYPE;
		}
		
	}
	
}
