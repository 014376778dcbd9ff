package com.s1.camviewer.constant;

/**
 * These are Message.what values for the ITX viewer's handler. Zero is also a Message's default
 * what.
 */
public class Const_S1Viewer_ITX {
	// 비밀번호 틀림을 표시해줍니다.
	public static final int ITX_WRONG_PASSWORD = 0;
	// ITX DVR 접속이 연결되었음을 나타냅니다.
	public static final int ITX_CONNECTED = 1;
	// ITX DVR 접속이 끊어졌음을 나타냅니다.
	public static final int ITX_DISCONNECTED = 2;
}
