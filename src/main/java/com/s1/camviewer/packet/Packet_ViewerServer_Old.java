/*
 * Builds the 76-byte request packets for the viewer server. Each packet has a command byte at
 * offset 0, an optional MAC of up to 12 bytes from offset 1, a phone number of up to 11 bytes from
 * offset 31, and a carrier byte at offset 43; every other byte stays zero. GetControllInfo and
 * GetCameraList produce identical packets.
 */
package com.s1.camviewer.packet;

import java.security.InvalidKeyException;

public class Packet_ViewerServer_Old {
	
	
	/**
	 * The sender writes exactly this many bytes for every request.
	 */
	public static final int SEND_PACKET_SIZE = 76;
	
	private static final int CMD_CNT_LIST = 2;
	private static final int CMD_CAM_LIST = 3;
	private static final int CARRIER = 17;
	
	public static byte[] GetControllerList(String phoneNumber) throws InvalidKeyException
	{
		int INDEX_CMD = 0;
		int INDEX_NUMBER = 31;
		int INDEX_CARRIER = 43;
		
		byte[] InitPacket = new byte[SEND_PACKET_SIZE];
		InitPacket[INDEX_CMD] = CMD_CNT_LIST;
		// The phone number is encoded with getBytes, so the platform default charset applies, and
		// only its first 11 bytes are kept: a 13-byte string keeps bytes 0 to 10, written to
		// offsets 31 to 41. A null number throws.
		System.arraycopy(phoneNumber.getBytes(), 0, InitPacket, INDEX_NUMBER, (phoneNumber.getBytes().length >= 11 ? 11 : phoneNumber.getBytes().length));
		InitPacket[INDEX_CARRIER] = CARRIER;
		return InitPacket;
	}
	
	public static byte[] GetControllInfo(String phoneNumber, String MAC) throws InvalidKeyException
	{
		int INDEX_CMD = 0;
		int INDEX_NUMBER = 31;
		int INDEX_MAC = 1;
		int INDEX_CARRIER = 43;
		
		byte[] Packet = new byte[SEND_PACKET_SIZE];
		Packet[INDEX_CMD] = CMD_CAM_LIST;
		System.arraycopy(phoneNumber.getBytes(), 0, Packet, INDEX_NUMBER, 
				phoneNumber.getBytes().length >= 11 ? 11 : phoneNumber.getBytes().length);
		// A 12-byte MAC ends at offset 12 and an 11-byte number ends at offset 41, so neither
		// field reaches the other or the carrier byte at 43.
		System.arraycopy(MAC.getBytes(), 0, Packet, INDEX_MAC, MAC.getBytes().length >= 12 ? 12 : MAC.getBytes().length );
		Packet[INDEX_CARRIER] = CARRIER;
		return Packet;
	}
	
	public static byte[] GetCameraList(String phoneNumber, String MAC) throws InvalidKeyException
	{
		int INDEX_CMD = 0;
		int INDEX_NUMBER = 31;
		int INDEX_MAC = 1;
		int INDEX_CARRIER = 43;
		
		byte[] Packet = new byte[SEND_PACKET_SIZE];
		Packet[INDEX_CMD] = CMD_CAM_LIST;
		System.arraycopy(phoneNumber.getBytes(), 0, Packet, INDEX_NUMBER, 
				phoneNumber.getBytes().length >= 11 ? 11 : phoneNumber.getBytes().length);
		System.arraycopy(MAC.getBytes(), 0, Packet, INDEX_MAC, MAC.getBytes().length >= 12 ? 12 : MAC.getBytes().length );
		Packet[INDEX_CARRIER] = CARRIER;
		return Packet;
	}
}
