package com.s1.camviewer.constant;

public class Const_SearchView_IDIS {
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_STOP = 2;
	public static final int STATUS_FF = 3;
	public static final int STATUS_REWIND = 4;
	
	/**
	 * This shares the value 4 with STATUS_REWIND, so the two must never be checked against the
	 * same field.
	 */
	public static final int REQUEST_DATA = 4;
	
	// 연결 성공
	public static final int CONNECTING_SUCCESS = 1;
	// 이미지 없음
	public static final int NO_IMAGE = 2;
	// 데이터 없음
	public static final int NO_DATA = 3;
	// 로그인 실패
	public static final int LOGIN_ERROR = 5;
	// 접속 실패
	public static final int HOST_UNREACHABLE = 6;
	// Time List 수신 성공
	public static final int RECEIVE_TIMELIST = 7;
	
	public final static String PROGRESS_STRING_CONNECT = "영상기기 접속 중"; 
	public final static String PROGRESS_STRING_REQUEST = "데이터 요청 중"; 
}
