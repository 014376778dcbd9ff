/*
 * Builds the fixed 30-byte DDNS request and decrypts replies with the SEED cipher. The request is
 * a 7-byte header ending in its own CRC16, then a 7-byte MAC block (16 bytes once SEED-encrypted),
 * then a second CRC16 at bytes 23 and 24. Both methods derive the round key the same way, so
 * replies decrypt with the key the request used.
 */
package co.kr.s1.DDNS.lib.file;

import java.security.InvalidKeyException;

import co.kr.s1.DDNS.lib.Const_DDNSConnect;
import com.s1.camviewer.app.SEEDEngine;

public class Packet_DDNSConnect {
	
	/* HEADER 사이즈 */
	protected static final int HEADER_PACKET_SIZE = 7;
	
	/*
	 * Make DDNS packet.
	 */
	protected static byte[] MakeDDNSSendData(String MAC, boolean bSEED, int DDNS_type)
	{
		String strTemp;
		SEEDEngine SEEDengine=new SEEDEngine();
		byte[] SendData = new byte[30];
		byte[] byaEncryption;
		byte[] ChainVar;
		int[] pdwRoundKey=new int[32];
		int wCRC16;
		int dwEncryptionLen = 0;
		
		ChainVar = new byte[] {};
		SEEDengine.SeedRoundKey(pdwRoundKey, new byte[] {});
		SendData[0] =(byte) 0x00;			// Command (0x0000)
		SendData[1] =(byte) 0x12;
		SendData[2] =(byte) 0x01;			// MODEL ID(0x0001 : DVR, IPCAM)
		SendData[3] =(byte) 0x00;
								
		if (bSEED)
		{
			SendData[4] = (byte) 0x01;	// Only Client SEED Mode(default)
		}
		else 
		{
			SendData[4] = (byte) 0x00;	// Not SEED
		}
		// The header CRC covers bytes 0 to 4 and is stored high byte first at 5 and 6.
		wCRC16 = UtilityClass_DDNS.CalcCRC16(SendData, 5);
		SendData[5] =(byte) (wCRC16>>8);
		SendData[6] =(byte) (wCRC16&0xFF);	
		strTemp = new String("");
		String bufTemp;	
		
		// Once dashes are stripped, the MAC must hold at least 12 hex digits, or charAt throws.
		bufTemp  = MAC.replaceAll("-","");
		System.out.println(bufTemp);
		byte[] byaMAC = new byte[7];
		// The first MAC-block byte marks the DDNS type; any type but alarm or viewer returns null
		// instead of a packet.
		if (DDNS_type == Const_DDNSConnect.DDNS_TYPE_ALARM)
			byaMAC[0] = 0x32;
		else if(DDNS_type == Const_DDNSConnect.DDNS_TYPE_VIEWER)
			byaMAC[0] = 0x41;
		else
			return null;
		// Each pair of hex digits becomes one byte, e.g. "0A" gives 10.
		byaMAC[1] = (byte) UtilityClass_DDNS.ATOH(String.format("%c%c",bufTemp.charAt(0), bufTemp.charAt(1)),2);
		byaMAC[2] = (byte) UtilityClass_DDNS.ATOH(String.format("%c%c",bufTemp.charAt(2), bufTemp.charAt(3)),2);
		byaMAC[3] = (byte) UtilityClass_DDNS.ATOH(String.format("%c%c",bufTemp.charAt(4), bufTemp.charAt(5)),2);
		byaMAC[4] = (byte) UtilityClass_DDNS.ATOH(String.format("%c%c",bufTemp.charAt(6), bufTemp.charAt(7)),2);
		byaMAC[5] = (byte) UtilityClass_DDNS.ATOH(String.format("%c%c",bufTemp.charAt(8), bufTemp.charAt(9)),2);
		byaMAC[6] = (byte) UtilityClass_DDNS.ATOH(String.format("%c%c",bufTemp.charAt(10), bufTemp.charAt(11)),2);			
	
		byaEncryption	= new byte[1024];
			
		if(bSEED)
		{
			// SEED works on 16-byte blocks, so the 7-byte block comes back as 16 bytes, which fill
			// bytes 7 to 22.
			dwEncryptionLen =  SEEDengine.SeedEncryptExecute(byaMAC, 
					byaMAC.length, 
					pdwRoundKey, 
					ChainVar, 
					byaEncryption,
					byaMAC.length, 
					true);
			wCRC16 = UtilityClass_DDNS.CalcCRC16(byaEncryption,dwEncryptionLen);
			System.arraycopy(byaEncryption, 0, SendData, 7, 16);
		}
		else
		{
			wCRC16 = UtilityClass_DDNS.CalcCRC16(byaMAC,dwEncryptionLen);
			System.arraycopy(byaMAC, 0, SendData, 7, 6);
		}
	
		SendData[23] =(byte) (wCRC16>>8);
		SendData[24] =(byte) (wCRC16&0xFF);
		
		return SendData;
	}
	
	
	/**
	 * Decrypts all but the last two received bytes into a new 256-byte buffer and returns it, so
	 * the caller's array is replaced rather than filled.
	 */
	protected static byte[] DecryptRecvData(byte[] buf, int data_length) throws InvalidKeyException{
		
		SEEDEngine seedengine=new SEEDEngine();
		byte[] temp = new byte[256];
		byte[] ChainVar;
		int[] pdwRoundKey=new int[32];
		
		ChainVar = new byte[] {};
		seedengine.SeedRoundKey(pdwRoundKey, new byte[] {});
		seedengine.SeedDecryptExecute(buf, data_length-2, pdwRoundKey, ChainVar, temp, data_length-2, true);
		
		return temp;
	}

}
