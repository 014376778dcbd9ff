package com.s1.camviewer.constant;

public class Const_POS {
	
	/**
	 * Failures are negative and success is positive.
	 */
	public static final int POS_HEADER_WRONG = -2;
	public static final int POS_DATA_NULL = -1;
	public static final int POS_DECRYPT_ERROR = -3;
	
	// POS 패킷 파싱 처리 성공
	public static final int POS_DATA_SUCCESS = 1;
}
