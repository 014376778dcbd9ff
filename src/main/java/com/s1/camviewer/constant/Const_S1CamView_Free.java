package com.s1.camviewer.constant;

/**
 * Each step has a pair of codes, n for success and -n for failure. Timeout and size errors sit at
 * -100 and -101, outside the step range.
 */
public class Const_S1CamView_Free {
	
	// Timeout 
	public static final int CNT_PACKET_TIMEOUT = -100;
	// 패킷 크기 오류
	public static final int CNT_PACKET_SIZE_ERROR = -101;
	// Socket Create 성공
	public static final int CNT_CREATE_SOCKET_SUCCESS = 1;
	// Socket Create 실패
	public static final int CNT_CREATE_SOCKET_FAIL = -1;
	// Login 패킷 전송 성공
	public static final int CNT_WRITE_LOGIN_SUCCESS = 2;
	// Login 패킷 전송 실패
	public static final int CNT_WRITE_LOGIN_FAIL = -2;
	// 로그인 및 캠 데이터 수신 성공
	public static final int CNT_RECV_DATA_SUCCESS = 3;
	// 로그인 및 캠 데이터 수신 실패
	public static final int CNT_RECV_DATA_FAIL = -3;
	// Socket 종료 성공
	public static final int CNT_CLOSE_SOCKET_SUCCESS = 4;
	// Socket 종료 실패
	public static final int CNT_CLOSE_SOCKET_FAIL = -4;
	// 로그인 패킷 생성 실패
	public static final int CNT_MAKE_LOGIN_PACKET_FAIL = -5;
	// 종료 패킷 생성 실패
	public static final int CNT_MAKE_CLOSE_PACKET_FAIL = -6;
	// 카메라 리스트 패킷 처리 실패(복호화 및 파싱 처리)
	public static final int PACKET_AUTHORIZE_FAIL = -7;
	// 시리얼 번호 조회 실패 패킷
	public static final int PACKET_INVALID_ID = -8;
	// 패스워드 조회 실패 패킷
	public static final int PACKET_INVALID_PASS = -9;
}
