package com.s1.camviewer.constant;

/**
 * Each step has a pair of codes, n for success and -n for failure. Packet content errors are -10
 * to -13. Here -100 and -101 mean something different than in Const_S1CamView_Free.
 */
public class Const_ViewerServer_Old {
	
	public static final int INVALID_INDEX = -101;
    public static final int PACKET_INVALID_KEY = -100;
    
    public static final int VWSERVER_CLOSE_SOCKET_SUCCESS = 6;
    public static final int VWSERVER_CLOSE_SOCKET_FAIL = -6;
    
    public static final int VWSERVER_SAVE_DATA_SUCCESS = 7;
    public static final int VWSERVER_SAVE_DATA_FAIL = -7;
    
    public static final int VWSERVER_CONNECT_SOCKET_SUCCEESS = 1;
    public static final int VWSERVER_CONNECT_SOCKET_FAIL = -1;
    
    // 서버에 cnt list를 요청하는 함수 리턴
    public static final int VWSERVER_REQUEST_CNTLIST_SUCCESS = 2;
    public static final int VWSERVER_REQUEST_CNTLIST_FAIL = -2;
    
    // 서버에서 cnt list를 수신하는 함수 리턴
    public static final int VWSERVER_RECV_CNTLIST_SUCCESS = 3;
    public static final int VWSERVER_RECV_CNTLIST_FAIL = -3;
    
    // 서비스 타입을 서버에 요청 쓰레드 종료 리턴
    public static final int VWSERVER_REQUEST_SERIVCETYPE_SUCCESS = 4;
    public static final int VWSERVER_REQUEST_SERIVCETYPE_FAIL = -4;
    
    // 서비스 타입을 서버에서 수신 쓰레드 종료 리턴
    public static final int VWSERVER_RECV_SERIVCETYPE_SUCCESS = 5;
    public static final int VWSERVER_RECV_SERIVCETYPE_FAIL = -5;
    
    // cnt 리스트 수신 패킷
    public static final int VWSERVER_NO_DATA = -10;
    public static final int VWSERVER_NO_CAMDATA = -11;
    public static final int VWSERVER_INVALID_MAC_DATA = -12;
    
    // 패킷 자체가 Null인 경우 발생
    public static final int VWSERVER_NULL_PACKET = -13;
}
