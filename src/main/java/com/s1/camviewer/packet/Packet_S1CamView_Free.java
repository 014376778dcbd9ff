/*
 * Builds the fixed 1024-byte command packets for a camera login/close exchange, and wraps SEED
 * block encryption for payloads. The login packet carries the command text at offset 0, the user
 * id in 20 bytes at offset 100, and in 15 bytes at offset 200 a password transformed by the native
 * desMain. encryptData and decryptData build a new SEEDEngine and compute fresh round keys on each
 * call, so they keep no state between calls.
 */
package com.s1.camviewer.packet;

import com.s1.camviewer.app.EncryptJNI;
import com.s1.camviewer.app.SEEDEngine;
import com.s1.camviewer.app.UtilityClass;

public class Packet_S1CamView_Free {
	
	public static byte[] makeLoginPacket(String str_userid, String str_pass){
		byte[] ret_data = null;
		try{
			EncryptJNI enc = new EncryptJNI();	
			
			byte[] login_packet = new byte[1024];
		
			for(int i = 0; i < 1024; i++)
				login_packet[i] = 0;
			
			String login_data = "SEMCO:HOMENETWORK COMMAND=[ 3 ],SUBCODE=[8], SUBDATA=[0000]";
			
			// The command text occupies the start of the buffer, and the bytes after it stay zero.
			UtilityClass.CopyTo(login_data, login_packet, (byte)0);
			
			byte[] lid = new byte[20];
			byte[] pwd = new byte[15];
			
			for(int i = 0; i < 20; i++)
				lid[i] = 0;
			
			for(int i = 0; i < 15; i++)
				pwd[i] = 0;
			
			// The id and password fields are bounded by these arrays, 20 and 15 bytes.
			UtilityClass.CopyTo(str_userid, lid, (byte)0);
			UtilityClass.CopyTo(str_pass, pwd, (byte)0);
			
			byte ResultPwd[][] = new byte[30][15]; // 15자하려고 16자리 할당하지말것
			// Each of the 30 rows holds one 15-byte result from desMain.
			byte result[] = new byte[15];
			int cnt[] = new int[30];
			int final_cnt = 1;
			int index = 0;
				
			// the native call is repeated and the most frequent result is used
			for(int i = 0; i < 30; i++){
				cnt[i] = 0;
				result = enc.desMain(1, lid, pwd);
				for(int j = 0; j < 15; j ++) {
					ResultPwd[i][j] = result[j];
				}						
			}
			
			// cnt[i] counts the later rows that equal row i. index keeps the first row whose count
			// strictly beats final_cnt, which starts at 1, so a row needs at least 2 later
			// matches. When all 30 rows are equal, cnt[0] is 29 and index stays 0. When no row
			// reaches 2 matches, index also stays 0.
			for(int i = 0; i < 30; i++){
				for(int j = 1; j < (30-i); j++){
					if(UtilityClass.byte_compare(ResultPwd[i], ResultPwd[i + j])){
						++cnt[i];
						if(cnt[i] > final_cnt){
							final_cnt = cnt[i];
							index = i;
						}
					}
				}
			}
			
			// The id is written at offset 100 and the chosen password result at offset 200; all
			// other bytes are the zeros left from the fill.
			for(int i = 0; i < 20; i++)
				login_packet[i+100] = lid[i];
			
			for(int i = 0; i < 15; i++)
				login_packet[i+200] = ResultPwd[index][i];
			
			ret_data = login_packet;
			
		}catch(Exception e){
			e.printStackTrace();
			ret_data = null;
		}
		
		return ret_data;
	}
	
	public static byte[] makeClosePacket(){
		byte[] close_buf = new byte[1024];
		try{
			// The close packet has the same layout as the login command text, with a different
			// SUBCODE and no id or password fields.
			String close_data = "SEMCO:HOMENETWORK COMMAND=[ 3 ],SUBCODE=[7], SUBDATA=[0000]";
			
			UtilityClass.CopyTo(close_data, close_buf, (byte)0);
		}catch(Exception e){
			e.printStackTrace();
			close_buf = null;
		}
		
		return close_buf;
	}
	
	public static int encryptData(byte[] plain_buf, byte[] cipher_buf, int data_length, boolean padding){
		
		SEEDEngine SEEDengine = new SEEDEngine();
		
		byte[] SecomFreeIV = {};
		int[] pdwRoundKey = new int[32];
		
		// The 32 round keys are computed on every call before the execute call uses them.
		SEEDengine.SeedRoundKey(pdwRoundKey, new byte[]{});
		
		// The same data_length is passed as both the input length and the output length; the
		// return value comes directly from SEEDEngine.
		return SEEDengine.SeedEncryptExecute(plain_buf, data_length, pdwRoundKey, SecomFreeIV, cipher_buf, data_length, padding);
		
	}
	
	public static int decryptData(byte[] cipher_buf, byte[] plain_buf, int decrypt_size, boolean padding){
		
		// Key Gen
		SEEDEngine SEEDengine = new SEEDEngine();
		
		byte[] SecomFreeIV = {};
		int[] pdwRoundKey = new int[32];
		
		SEEDengine.SeedRoundKey(pdwRoundKey, new byte[]{});
		
		// Mirrors encryptData with the same key setup, so data encrypted there decrypts here.
		return SEEDengine.SeedDecryptExecute(cipher_buf, decrypt_size, pdwRoundKey, SecomFreeIV, plain_buf, decrypt_size, padding);
	}
	

}
