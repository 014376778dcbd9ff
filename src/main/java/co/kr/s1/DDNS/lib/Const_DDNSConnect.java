package co.kr.s1.DDNS.lib;

public class Const_DDNSConnect {
	
	/* DDNS type 값 */
	public static final int DDNS_TYPE_VIEWER = 0;
	public static final int DDNS_TYPE_ALARM = 1;
	
	/* CAMERA_TYPE 값 */
	public static final int  CAMERA_TYPE_DVR_ITX = 4;
	
	/* DDNS 에러 상태 값 */
	public static final int PACKET_INVALID_KEY = -100;
	public static final int INVALID_INDEX = -101;	 //리스트 인덱스 해당 사항 없음.
	public static final int PACKET_TIMEOUT = -102;	 //패킷 전송 타임아웃발환
	
	/* DDNS socket 연결 */
	public static final int DDNS_CONNECT_SOCKET_SUCCESS = 1;
	public static final int DDNS_CONNECT_SOCEKT_FAIL = -1;
	
	/* DDNS 데이터 송수신 */
	public static final int DDNS_REQUEST_DATA_SUCCESS = 2;
	public static final int DDNS_REQUEST_DATA_FAIL = -2;
	
	/* DDNS 헤더 수신 */
	public static final int DDNS_RECV_HEADER_SUCCESS = 3;
	public static final int DDNS_RECV_HEADER_FAIL = -3;
	
	/* DDNS 데이터 수신 */
	public static final int DDNS_RECV_DATA_SUCCESS = 4;
	public static final int DDNS_RECV_DATA_FAIL = -4;
	
	/* DDNS socket 해제 */
	public static final int DDNS_CLOSE_SOCKET_SUCCESS = 5;
	public static final int DDNS_CLOSE_SOCKET_FAIL = -5;
	
	public static final int DDNS_HEARDER_CRC_ERROR = -10;
	public static final int DDNS_DATA_CRC_ERROR = -11;

}
