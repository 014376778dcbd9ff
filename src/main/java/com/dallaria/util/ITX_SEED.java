/*
 * Derives a 16-byte SEED user key from a password, user name and MAC string, expands it into a
 * 32-int round key, and decrypts frames in place. The constructor builds the user key first and
 * then calls getRoundKey, which derives the round key from pbUserKey once and caches it. decrypt
 * relies on that cached round key and only touches the leading 16-byte blocks of the frame, at
 * most eight of them.
 */
package com.dallaria.util;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ITX_SEED {
	private static final boolean DEBUG = false;
	private String keyStr;
	final Logger logger = LoggerFactory.getLogger( getClass() ) ;
	private byte[] macaddr ={00,0x11,0x60,00,0x73};
	private byte[] pbUserKey = new byte[16];
	private int[] pdwRoundKey = null;
	
	public static final int ENC_TYPE_H264_DVR =			0x0001;    // b  0000 0000 0001 
	public static final int ENC_TYPE_H264_CAM_SPS =		0x0002;    // b  0000 0000 0010
	public static final int ENC_TYPE_H264_CAM_PPS =		0x0004;    // b  0000 0000 0100 
	public static final int ENC_TYPE_CAM_JPEG	=		0x0008;    // b  0000 0000 1000 

	public static final int ENC_TYPE_CAM_AUDIO	=      0x0010;    // b  0000 0001 0000 

	public ITX_SEED(String usr, String pw, String macaddr) throws IllegalArgumentException {
		this.macaddr = ByteUtils.toBytes( macaddr.trim(), 16 );
		// The user key must be complete before getRoundKey runs, because the round key is computed
		// from pbUserKey only once and never refreshed.
		makePbKey( usr, pw, this.macaddr);
		getRoundKey();
	}
	
	private void debug(String fmt, Object ...args) {
		if ( DEBUG) {
			logger.debug( fmt, args) ;
		}
	}

	private void makePbKey(String usr, String pw, byte[] macaddr) {
		//*********************************************
		//  
		//	1. if( (pw + usr).length >= 16)
		//			pbKey = first 16 bytes of (pw + usr)
		//	2. otherwise
		//			pbKey = (pw + usr) bytes + macByte, cut at 16 bytes,
		//			remaining bytes stay zero
		// 
		int len;
		String tmpStr = pw + usr;
		if ( tmpStr.length() >= 16) {
			keyStr = tmpStr;
			pbUserKey = keyStr.substring(0, 16).getBytes();
		}
		else {
			// Example: pw+usr of 10 chars with a 16-byte MAC array gives len = 16 - 10 = 6, so
			// bytes 10..15 come from the MAC's first six bytes.
			if( tmpStr.length() + macaddr.length > 16) {
				len = 16 - tmpStr.length();
			}
			else {
				len = macaddr.length;
			}	
			System.arraycopy(tmpStr.getBytes(), 0, pbUserKey, 0, tmpStr.length());
			System.arraycopy(macaddr, 0, pbUserKey, tmpStr.length(), len);
		}
		
	}
	public int[] getRoundKey() {

		// Cached after the first call, so later changes to pbUserKey would not alter the key used
		// by decrypt.
		if ( pdwRoundKey == null ) {
			pdwRoundKey = new int[32]; 
			SEED_KISA.SeedRoundKey(pdwRoundKey, pbUserKey);
		}
		return pdwRoundKey ;
	}
	
	/**
	 * 데이터를 복호화 한다.
	 * 최대 앞쪽 128 바이트(16 바이트 블록 8개)만 복호화한다.
	 * 
	 * @param frame
	 * @param len
	 * @return 복호화된 frame
	 */
	public byte[] decrypt(byte[] frame, int len, int type) {
		int nDecrypt;
		int frameSize = len;
		ByteBuffer buf = ByteBuffer.wrap(frame);
		byte[] src = new byte[16];
		byte decryptData[] = new byte[16];
		
		// Whole blocks only. For example, len 100 gives 100/16 = 6 blocks, and bytes 96..99 stay
		// as they were. Any len of 128 or more gives 8 blocks.
		if(frameSize < 128) {
			nDecrypt = frameSize/16;
		}
		else { 
			nDecrypt = 8;
		}
		
		for(int n = 0; n < nDecrypt; n++) {
			// Each get advances the buffer by 16, so block n is read from frame[n*16..n*16+15] and
			// written back to the same place.
			buf.get(src);
			SEED_KISA.SeedDecrypt(src, pdwRoundKey, decryptData);
				
			for(int i = 0; i< 16; i++) {
				frame[n*16+i] = decryptData[i];
				
			}
		
		}
		return frame;	
	}
	public byte[] decrypt(byte[] frame, int len) {
		return decrypt(frame, len, 1);
	}	
}
