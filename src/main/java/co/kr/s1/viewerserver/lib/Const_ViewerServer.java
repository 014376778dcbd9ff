/*
 * Integer result codes for each step of a viewer-server exchange, plus the two request types. Most
 * steps pair a positive success value with its negated failure value. Header validation uses 21
 * for success and -21 to -24 for failures. Statuses the server reports inside the decrypted
 * payload map to -31 to -45. Codes from the list parser and camera parser use -14 and -51. Callers
 * in Packet_ViewerServer treat any negative result as failure and any value of zero or above as
 * success.
 */
package co.kr.s1.viewerserver.lib;

public class Const_ViewerServer {

/////////////////////////////////////////////////////////////////////////////////////
	//@@			ViewerServer 수신시 오류에 대한 정의						 	   //
	public static final int VWSERVER_CONNECT_SOCKET_SUCCEESS 	=  1; 
	/**
	 * Each step of the connect, auth, list and disconnect sequence has a success and failure code
	 * with the same magnitude and opposite sign, so the sign alone tells a caller whether the step
	 * passed.
	 */
	public static final int VWSERVER_CONNECT_SOCKET_FAIL 		= -1; 
	                                                              	
	public  static final int VWSERVER_REQUEST_CONNECT_SUCCESS	=  2;
	public static final int VWSERVER_REQUEST_CONNECT_FAIL 		= -2;
	                                                            
	public static final int VWSERVER_RECV_CONNECT_ACK_SUCCESS 	=  3;
	public static final int VWSERVER_RECV_CONNECT_ACK_FAIL 		= -3;
	                                                             
	public static final int VWSERVER_REQUEST_AUTH_SUCCESS 		=  4;
	public static final int VWSERVER_REQUEST_AUTH_FAIL 			= -4;
	                                                             
	public static final int VWSERVER_RECV_AUTH_ACK_SUCCESS 		=  5;
	public static final int VWSERVER_RECV_AUTH_ACK_FAIL 		= -5;
	                                                             
	/**
	 * Request and receive codes for the controller list; the list itself is parsed by
	 * Packet_ViewerServer.getList into Main_Structure.
	 */
	public static final int VWSERVER_REQUEST_CNTLIST_SUCCESS 	=  6;
	public static final int VWSERVER_REQUEST_CNTLIST_FAIL 		= -6;
	                                                             
	public static final int VWSERVER_RECV_CNTLIST_SUCCESS 		=  7;
	public static final int VWSERVER_RECV_CNTLIST_FAIL 			= -7;
	
	public static final int VWSERVER_REQUEST_DISCONNECT_SUCCESS =  8;
	public static final int VWSERVER_REQUEST_DISCONNECTFAIL 	= -8;

	public static final int VWSERVER_RECV_DISCONNECT_ACK_SUCCESS=  9;
	public static final int VWSERVER_RECV_DISCONNECT_ACK_FAIL 	= -9;

	public static final int VWSERVER_CLOSE_SOCKET_SUCCESS 		= 10;
	public static final int VWSERVER_CLOSE_SOCKET_FAIL 			=-10;

	public static final int VWSERVER_NO_DATA 					=-11;
	public static final int VWSERVER_NO_CAMDATA 				=-12;
	public static final int VWSERVER_INVALID_MAC_DATA 			=-12;

	public static final int VWSERVER_NULL_PACKET 				=-13;
	/**
	 * getList returns this when the controller count or list length is negative, when the length
	 * exceeds what the decrypted buffer can hold after its 12-byte prefix, or when the count is
	 * larger than the number of records in the text.
	 */
	public static final int VWSERVER_RECV_CNTLIST_SIZE_ERROR 	=-14;
	

	//@@  수신패킷에 대한 처리								   //
	public static final int VWSERVER_HEADER_RECV_SUCCESS 		= 21;
	/**
	 * checkHeader returns these in the order it tests the header: start bytes, then version, then
	 * command byte, then CRC. The first test that fails decides the code.
	 */
	public static final int VWSERVER_HEADER_STX_ERROR 			=-21;
	public static final int VWSERVER_HEADER_VERSION_ERROR 		=-22;
	public static final int VWSERVER_HEADER_COMMAND_ERROR 		=-23;
	public static final int VWSERVER_HEADERCRC_ERROR			=-24;

	public static final int VWSERVER_SAVE_DATA_SUCCESS 			= 10;
	public static final int VWSERVER_SAVE_DATA_FAIL 			=-10;
	public static final int VWSERVER_CHANGE_BYTE_TO_STRING_FAIL = -1001;

	// 요청에 대한 응답 패킷에 대한 에러 처리
	public static final int VWSERVER_PACKET_SUCCESS 			= 31;
	/**
	 * checkPacket reads a 4-byte status from the start of the decrypted payload and translates it
	 * to these codes. The hex value in each trailing comment is the status it is translated from.
	 * A status of zero becomes VWSERVER_PACKET_SUCCESS (31).
	 */
	public static final int VWSERVER_PACKET_INVALID_ID_OR_PW 	=-31;				// 0x0001 ID, PW 입력 오류
	public static final int VWSERVER_PACKET_INVALID_ID 			=-32;				// 0x0002 ID가 없는 경우
	public static final int VWSERVER_PACKET_INVALID_PW 			=-33;				// 0x0003 PW가 틀린 경우
	public static final int VWSERVER_PACKET_REQUEST_WITHOUT_AUTH=-34;				// 0x0004 인증이 안 된 상태에서 명령 요청
	public static final int VWSERVER_PACKET_INVALID_COMMAND 	=-35;				// 0x0005 잘못된 프로토콜 명령
	public static final int VWSERVER_PACKET_NOT_EXIST_DEVICE 	=-36;				// 0x0006 존재하지 않는 장치
	                                                                                                                         
	public static final int VWSERVER_PACKET_SEND_CRC_ERROR 		=-37;				// 0x0007 송신한 패킷의 CRC가 틀린 경우
	public static final int VWSERVER_PACKET_UNABLE_TO_DECODE 	=-38;				// 0x0008 복호화할 수 없는 경우
	public static final int VWSERVER_PACKET_INVALID_VERSION 	=-39;				// 0x0009 프로토콜 버전 에러
	public static final int VWSERVER_PACKET_DATA_LEN_ERROR 		=-40;				// 0x000A 받은 데이터 길이 에러
	public static final int VWSERVER_PACKET_SOCKET_ERROR 		=-41;				// 0x000B 소켓 에러
	public static final int VWSERVER_PACKET_UNKNOWN_PACKET 		=-42;				// 0x000D 알 수 없는 패킷
	public static final int VWSERVER_PACKET_PARAMETER_ERROR 	=-43;				// 0x000C 파라메터 오류
	public static final int VWSERVER_PACKET_TIMEOUT 			=-44;				// 0x000E Timeout 
	public static final int VWSERVER_PACKET_EXCEED_MULTIPLE_CONNECT =-45;			// 0x000F 다중 접속 횟수 초과

	/**
	 * setCamInfo returns this when the camera text has fewer fields than the announced camera
	 * count, or when a camera number fails to parse.
	 */
	public static final int VWSERVER_INVALID_CAM_NUM			=-51;
	public static final int VWSERVER_INCURRECT_SERVICE_TYPE		=-52;

	public static final int PACKET_INVALID_KEY 					=-100; 
	/**
	 * checkPacket's fallback for any payload status it does not recognise.
	 */
	public static final int VWSERVER_INVALID_PACKET 			=-102;

	

	/**
	 * Request types passed to makeHeader, checkHeader and checkPacket. Type 1 selects command byte
	 * 0x10 and type 2 selects 0x20. Only type 2 makes checkPacket parse a controller list.
	 */
	public static final int VWSERVER_TYPE_REQUEST_AUTH 		= 0x01;
	public static final int VWSERVER_TYPE_REQUEST_LIST 			= 0x02;
	public static final int INVALID_INDEX = -101;
}
