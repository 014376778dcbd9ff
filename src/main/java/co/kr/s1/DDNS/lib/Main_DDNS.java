/*
 * Fixed host and TCP port used when opening the DDNS connection.
 */
package co.kr.s1.DDNS.lib;

public class Main_DDNS {
	
	public static final String DDNS_SERVER_IP = "";
	public static final int DDNS_SERVER_PORT = 9001;

}
