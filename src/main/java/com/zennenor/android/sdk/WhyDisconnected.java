/*
 * Byte codes from 0 to 30, with no constant for 9, 18 or 19. Byte values widen to int without a
 * cast, so they compare directly with int parameters such as the reason passed to onDisconnected.
 */
package com.zennenor.android.sdk;

public class WhyDisconnected {
	public static final byte UNKNOWN             = 0;

	public static final byte LOGOUT              = 1;

	public static final byte FULL_CHANNEL        = 2;

	public static final byte INVALID_VERSION     = 3;

	public static final byte LOGIN_FAIL          = 4;

	public static final byte ADMIN_CLOSE         = 5;
	public static final byte ADMIN_TIMEOUT       = 6;
	public static final byte SYS_SHUTDOWN        = 7;
	public static final byte NO_CHANNEL          = 8;

	public static final byte NO_SERVER           = 10;

	public static final byte NET_DOWN            = 11;
	public static final byte NET_UNREACHABLE     = 12;
	public static final byte CONN_TIMEOUT        = 13;
	public static final byte CONN_RESET          = 14;
	public static final byte HOST_DOWN           = 15;
	public static final byte HOST_UNREACHABLE    = 16;
	public static final byte CONN_ABORTED        = 17;

	public static final byte CONN_CANCEL         = 20;
	public static final byte NET_NORESPONSE      = 21;
	public static final byte NET_NOISY           = 22;
	public static final byte SEND_OVERFLOW       = 23;

	public static final byte INVALID_OEM         = 24;
	public static final byte NO_AUTHORITY        = 25;
	public static final byte PORT_USED           = 26;
	public static final byte SSL_CONNECTION_FAILED = 27;
	public static final byte NET_TIMEOUT         = 28;
	public static final byte HOST_TIMEOUT        = 29;
	public static final byte NOT_SUPPORT_RTP_TCP = 30;
	/**
	 * This is an int, not a byte, because -1000 lies outside the byte range of -128 to 127. A
	 * (byte) cast would turn it into 24, since -1000 = -4 × 256 + 24, and that matches
	 * INVALID_OEM.
	 */
	public static final int UNSUPPORTED_PRODUCT  = -1000;
}
