/*
 * Turns a POS string into DVR login details stored on MainApp. The string is split into a header
 * and a remainder; the remainder's first field holds a row number of the Key table, and that row
 * gives the AES key and IV for the outer layer. The first decrypted text again starts with a field
 * holding a second row number, which builds KEY2/IV2 for the inner layer. getPOSInfo drives the
 * whole path and must set SDEC1 before decypt_string reads it. SDEC1, SDEC2 and the four key/IV
 * arrays are shared static state that every call rewrites.
 */
package com.s1.camviewer.packet;

import android.content.Context;
import android.util.Base64;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.app.Key;
import com.s1.camviewer.constant.Const_POS;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Packet_POS {

	/**
	 * Set by getPOSInfo from the ecd1 field and read by decypt_string to pick the outer key row;
	 * SDEC2 is set inside decypt_string for the inner row.
	 */
	private static int SDEC1 = 0;
	private static int SDEC2 = 0;
	
	/**
	 * Filled in place by GenerateKeyData on every decryption; each IV holds its key's bytes in
	 * reverse order.
	 */
	public final static byte[] IV = new byte[16];		
	public final static byte[] IV2 = new byte[16];
	public final static byte[] KEY = new byte[16];
	public final static byte[] KEY2 = new byte[16];
	
	public static int getPOSInfo(String pos_data, Context context){
		
		// Each failure is reported as a Const_POS code, and none is thrown.
		if(pos_data == null) return Const_POS.POS_DATA_NULL;
		
		String header = null;
		String ecd1 = null;
		String remain_data = null;
		String enc_data = null;
		String decrypt_data = null;
		
		// 해더부분 추출
		header = split_String(pos_data, 0, 2, "");
		// split_String returns only the piece at the given index, so any pieces after the second
		// are dropped here.
		remain_data = split_String(pos_data, 1, 2, "");
		
		if(!header.equals("")) return Const_POS.POS_HEADER_WRONG;
		
		// ecd1 추출
		ecd1 = split_String(remain_data, 0, 2, "");		
		remain_data = split_String(remain_data, 1, 2, "");
		
		// If ecd1 has no second piece, temp is null, and Integer.valueOf(null) throws
		// NumberFormatException, which maps to POS_HEADER_WRONG.
		String temp = split_String(ecd1, 1, 2, "");
		try{
			// For example, a value of 3 makes GenerateKeyData read Key table entries 48 to 63.
			SDEC1 = Integer.valueOf(temp);
		}catch(NumberFormatException e){
			return Const_POS.POS_HEADER_WRONG;
		}
		
		// 실 데이터 추출
		enc_data = remain_data;
		// decypt_string returns null on any failure in either layer.
		decrypt_data = decypt_string(enc_data);
		
		if(decrypt_data == null) return Const_POS.POS_DECRYPT_ERROR;
		
		if(setDVRInfo(decrypt_data) == false) return Const_POS.POS_DATA_NULL;

		return Const_POS.POS_DATA_SUCCESS;
	}
	
	private static boolean setDVRInfo(String data){
		// At least six pieces are needed, because indexes 1 to 5 are read and piece 0 is skipped;
		// with fewer, the array access throws out of getPOSInfo.
		String[] dvr_info = data.split("");
		
		// Each value is the second sub-piece of its field. A field without one gives null, which
		// the check below reports, but values already written to MainApp stay in place.
		MainApp.Pos_LoginID = split_String(dvr_info[1], 1, 2, "");
		MainApp.Pos_LoginPWD = split_String(dvr_info[2], 1, 2, "");
		MainApp.Pos_Dvr_Mac = split_String(dvr_info[3], 1, 2, "");
		MainApp.Pos_DvrID = split_String(dvr_info[4], 1, 2, "");
		MainApp.Pos_DvrPWD = split_String(dvr_info[5], 1, 2, "");
		
		if((MainApp.Pos_LoginID == null) || (MainApp.Pos_LoginPWD == null) || (MainApp.Pos_Dvr_Mac == null) || (MainApp.Pos_DvrID == null) || (MainApp.Pos_DvrPWD == null)){
			return false;			
		}	
		
		return true;
	}
	
	
	// ========================================================================================
	//
	//							String 복호화
	//
	// ========================================================================================
	private static String decypt_string(String ecrypt_text){
		String sdec = null;
		String data = null;
		
		try {
			Cipher d_c			= Cipher.getInstance("");
			
			// KEY and IV must be regenerated from SDEC1 before the key spec is built, so that they
			// never hold the previous call's row.
			GenerateKeyData(SDEC1, KEY, IV);			
			SecretKeySpec d_keySpec = new SecretKeySpec(KEY, "AES");
			d_c.init(Cipher.DECRYPT_MODE, d_keySpec, new IvParameterSpec(IV));
			
			// Bad Base64 or bad padding throws, and the outer catch turns that into a null result.
			byte[] temp_dec = Base64.decode(ecrypt_text, Base64.DEFAULT);
			byte[] decrypted = d_c.doFinal(temp_dec);		
			
			String plain_text = new String(decrypted, "");
			
			try{
				// The outer plain text's first piece carries the inner row number in its second
				// sub-piece, and the second piece is the inner Base64 ciphertext.
				sdec = split_String(plain_text,0, 2, "");
				String temp = split_String(sdec,1, 2, "");
				SDEC2 = Integer.valueOf(temp);
				
				GenerateKeyData(SDEC2, KEY2, IV2);
				
				data = split_String(plain_text,1, 2, "");
			}catch(Exception e){
				return null;	
			}
			
			// =======================================================
			Cipher d_c2			= Cipher.getInstance("");
			SecretKeySpec d_keySpec2 = new SecretKeySpec(KEY2, "AES");
			d_c2.init(Cipher.DECRYPT_MODE, d_keySpec2, new IvParameterSpec(IV2));
			
			byte[] temp_dec2 = Base64.decode(data, Base64.DEFAULT);
			byte[] decrypted2 = d_c2.doFinal(temp_dec2);
			
			// The inner plain text ends at the first zero byte. For example, the bytes a, b, 0, 0
			// give cnt 2 and the text "ab". Text that starts with zero gives null.
			int cnt = 0;
			
			for(int i = 0; i < decrypted2.length; i++){
				
				if(decrypted2[i] == 0){
					break;
				}
				cnt++;				
			}
			if(cnt < 1) return null;
			
			byte[] new_decrypted = new byte[cnt];
			
			System.arraycopy(decrypted2, 0, new_decrypted, 0, cnt);
			
			String plain_text2 = new String(new_decrypted, "");
			
			return plain_text2;
			
		} catch (Exception e) {		
				
		}
		
		return null;
	}
	
	// =========================================================================================
	//
	//							문자열 분류
	//
	// =========================================================================================
	public static String split_String(String str, int index, int size, String exp){
		
		// size only bounds index, so size 2 allows indexes 0 and 1; size 0 or an index at or above
		// size returns null.
		if(size == 0) return null;		
		if(index >= size) return null;
		if(str == null || exp == null) return null;
		
		String[] temp_filter = null;
		String data = null;
		
		temp_filter = new String[size];
		temp_filter = str.split(exp);
		
		// String.split drops trailing empty pieces, so an index past the last non-empty piece
		// returns null.
		if(temp_filter.length > index){
			data = temp_filter[index]; 
		}else{
			return null;			
		}
		
		return data;
	}
	
	// =========================================================================================
	//
	//							KEY Generation
	//
	// =========================================================================================
	private static int GenerateKeyData(int key_index, byte[] user_key, byte[] IV)
	{
		// 입력변수 오류 검사 	
		if(user_key == null || IV == null) return 0;
		// Each key row is 16 entries wide; for example, key_index 2 reads entries 32 to 47. An
		// index out of the table's range throws, and decypt_string catches that and returns null.
		int nIndex = key_index*16;
		
		Key key = new Key();		
		for(int i = 0; i < 16; i++)
		{
			user_key[i] = (byte)key.MOBILEZOOM_KEY_DATA[nIndex+i];			
		}
		
		// IV[i] = user_key[15 - i], so IV[0] is the key's last byte and IV[15] its first.
		for(int i = 15; i >= 0; i--)
		{
			IV[i] = user_key[15-i];			
		}
		
		// The result is 1 when both arrays were filled and 0 when either argument is null.
		return 1;
	}

}
