/*
 * Resolves a host name to its IPv4 address as dotted-decimal text, and returns an empty string
 * when the lookup fails or gives an IPv6 address.
 */
package com.zennenor.android.sdk.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainName {

	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "DomainName";
	
	/**
	 * The lookup may block while the name is resolved, so the caller waits for the result.
	 */
	public static String resolve(String domainName) {
		
		String ret = "";
		InetAddress dest_addr = null;
		
		try {
			dest_addr = InetAddress.getByName(domainName);
			if (dest_addr == null)
				return "";
		} catch (UnknownHostException e1) {
			return ret;
		}

		//ip address   
		byte[] dest_ip = dest_addr.getAddress();
		if (dest_ip.length != 4)	// an IPv6 address has no dotted IPv4 form
			return ret;
			
		// Each octet becomes unsigned by adding 256 and taking the remainder: the byte -64 gives
		// 192, and 10 gives 266 % 256 = 10.
		int ip_class_a;		/* first octet  */
		int ip_class_b;		/* second octet  */
		int ip_class_c;		/* third octet  */
		int ip_class_d;		/* fourth octet  */

		/* Convert byte form */
		ip_class_a = (dest_ip[0] + 256) %256;
		ip_class_b = (dest_ip[1] + 256) %256;
		ip_class_c = (dest_ip[2] + 256) %256;
		ip_class_d = (dest_ip[3] + 256) %256;

		ret = (new StringBuilder(Integer.toString(ip_class_a))).append(".").append(Integer.toString(ip_class_b))
							.append(".").append(Integer.toString(ip_class_c)).append(".").append(Integer.toString(ip_class_d)).toString();
		
		return ret;
	}
}
