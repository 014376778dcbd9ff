/*
 * Static helpers for a camera viewer app. They cover soft-keyboard control, camera-category lookup
 * for the selected connection, device queries (mobile network, phone number, OS release), hex and
 * big-endian byte conversion, a CRC-16 and touch-position classification. FileEncSave and
 * FileDecRead form a pair that share one file layout: a two-byte length header followed by
 * SEEDEngine output. The only shared state is read from MainApp fields: the selected connection
 * index and the full screen size.
 */
package com.s1.camviewer.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.kr.s1.viewerserver.lib.Const_CNT_Type;
import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.constant.Const_ConnItemListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class UtilityClass {
	
	/**
	 * Runs on a new Timer thread after 200 ms. toggleSoftInput shows the keyboard if it is hidden
	 * and hides it if it is shown, so the result depends on the keyboard's state at that moment.
	 */
	public static void popup_keypad(final Context context){
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					InputMethodManager imm = (InputMethodManager)context.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, 
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 200);
	}

	/**
	 * Looks up the service type of the connection at index MainApp.cnt_selected and maps it to a
	 * Const_ConnItemListView camera category. Several service types share a category: two separate
	 * branches both return CAMERA_TYPE_DVR_IDIS. Any unmatched type falls through to 0.
	 */
	public static int check_Camratype() {
		int cnt_type = Main_Structure.getStr_CNTList(
				MainApp.cnt_selected).getServiceType();

		if (cnt_type == Const_CNT_Type.CNT_SEMCO_IP_CAMERA_TYPE) {
			return Const_ConnItemListView.CAMERA_TYPE_IP_CAMERA;
		} else if (cnt_type == Const_CNT_Type.CNT_SECOM_FREE_PRIMIUM) {
			return Const_ConnItemListView.CAMERA_TYPE_SECOM_FREE;
		} else if (cnt_type == Const_CNT_Type.CNT_SECOM_V_LIGHT_TYPE || cnt_type == Const_CNT_Type.CNT_IDIS_DVR_TYPE) {
			return Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS;
		} else if (cnt_type == Const_CNT_Type.CNT_SECOM_EYE_PRO_IDIS_TYPE || cnt_type == Const_CNT_Type.CNT_ANY_VISION_IDIS_TYPE || cnt_type == Const_CNT_Type.CNT_SECOM_EYE_SMART_IDIS_TYPE
				|| cnt_type == Const_CNT_Type.CNT_SECOM_24) {
			return Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS;
		} else if (cnt_type == Const_CNT_Type.CAM_DOM || cnt_type == Const_CNT_Type.CAM_DOM_RED || cnt_type == Const_CNT_Type.CAM_RED
				|| cnt_type == Const_CNT_Type.NVR_4CH || cnt_type == Const_CNT_Type.NVR_8CH) {
			return Const_ConnItemListView.CAMERA_TYPE_NVR_IDIS;
		} else if (cnt_type == Const_CNT_Type.CNT_ITX_SECOM_V_PREMIUM_TYPE || cnt_type == Const_CNT_Type.CNT_ITX_SECOM_VIEW_TYPE || cnt_type == Const_CNT_Type.CNT_ITX_SECOM_V_TYPE|| cnt_type == Const_CNT_Type.CNT_ITX_DVR_TYPE) {
			return Const_ConnItemListView.CAMERA_TYPE_DVR_ITX;
		} else if (cnt_type == Const_CNT_Type.CNT_SAMSUNG) {
			return Const_ConnItemListView.CAMERA_TYPE_SAMSUNG;
		} else if(cnt_type == Const_CNT_Type.NVR_ITX || cnt_type == Const_CNT_Type.IPCam_ITX){
			return Const_ConnItemListView.CAMERA_TYPE_NVR_ITX;
		}

		return 0; // NONE

	}

	/**
	 * Uses the view's window token. HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with
	 * SHOW_FORCED.
	 */
	public static void hide_keypad(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void screenshot(View view) throws Exception {

		view.setDrawingCacheEnabled(true);

		// The cache is copied into a new Bitmap, because disabling the drawing cache on the next
		// line discards the view's own cache.
		Bitmap screenshot = Bitmap.createBitmap(view.getDrawingCache());

		view.setDrawingCacheEnabled(false);

		try {

			String path = "/data/data/com.s1.camviewer/test.jpg";
			File f = new File(path);
			f.createNewFile();

			OutputStream outStream = new FileOutputStream(f);
			screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.close();

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	// Save ID & Password
	public static boolean saveIDPW(String str_Name, String str_ID,
			String str_PWD) {
		// FileUtil.Init decides the path taken. If Init fails, both stored entries are deleted and
		// false is returned. The boolean argument selects the password entry (true) or the ID
		// entry (false), as the paired calls show.
		FileUtil fileutil = new FileUtil();
		
		boolean temp=false;
		if (!(fileutil.Init())) {
			fileutil.FileWrite_DeletePass(str_Name, false);
			fileutil.FileWrite_DeletePass(str_Name, true);

		} else {

			// The && short-circuits, so the password is not written when saving the ID fails. True
			// is returned only when both saves succeed.
			if (fileutil.FileWrite_SavePass(str_Name, str_ID, false)
					&& fileutil.FileWrite_SavePass(str_Name, str_PWD, true))
				temp=true;

		}
		return temp;
	}
	
	/**
	 * 모바일 네트웍 연결 상태 체크
	 */
	public static  boolean test3G(Context context) {
		boolean state = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo temp_net = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile network type yields null here, and the method returns false.
		if (temp_net != null)
			state = temp_net.isConnectedOrConnecting();
		return state;

	}

	/**
	 * 자국번호 받아오는 함수
	 * 
	 * @param context
	 */
	public static String getPhoneNumber(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String pn = null;

		if (tm.getLine1Number() != null) {
			pn = tm.getLine1Number();
			// A leading '+' plus the next two characters is replaced by "0". For example, "+99123"
			// drops "+99" and becomes "0123". A null line number returns null, and an empty one
			// returns "".
			if (pn.length() > 0 && pn.charAt(0) == '+') {
				String temp = "";
				for (int i = 3; i < pn.length(); i++) {
					temp += pn.charAt(i);
				}
				pn = "0" + temp;
			}
		}

		return pn;
	}

	/**
	 * Copies each character of btResNo, truncated to a byte, into cBuf starting at index miCnt. If
	 * cBuf is too short, the exception is printed and the partly filled buffer is still returned.
	 */
	public static byte[] CopyTo(String btResNo, byte[] cBuf, byte miCnt)
			throws Exception {
		int i;

		try {
			for (i = miCnt; i - miCnt < btResNo.length(); i++)
				cBuf[i] = (byte) btResNo.substring((i - miCnt), (i - miCnt) + 1)
						.toCharArray()[0];
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return cBuf;
	}

	public static String HexToStringHeader(byte[] hex) {
		String tmpHexStr = "";
		String rtnHexStr = "";
		int i;
		int len;
		byte c;

		// Only the first 24 bytes are converted, so hex must hold at least 24. Integer.toHexString
		// sign-extends negative bytes, and the last two digits are kept. For example, -128 gives
		// "ffffff80", which becomes "80"; 5 gives "5", which is padded to "05".
		for (i = 0; i < 24; i++) {
			c = hex[i];
			tmpHexStr = Integer.toHexString(c);

			if (tmpHexStr.length() < 2) {

				tmpHexStr = "0" + tmpHexStr;

			} else {
				len = tmpHexStr.length();
				tmpHexStr = tmpHexStr.substring(len - 2, len);
			}
			rtnHexStr += tmpHexStr;
		}

		return rtnHexStr.toUpperCase();
	}

	/**
	 * Same conversion as HexToStringHeader but over the whole array. An empty array gives "".
	 */
	public static String HexToString(byte[] hex) {
		String tmpHexStr = "";
		String rtnHexStr = "";
		int i;
		int len;
		byte c;

		for (i = 0; i < hex.length; i++) {
			c = hex[i];
			tmpHexStr = Integer.toHexString(c);

			if (tmpHexStr.length() < 2) {
				tmpHexStr = "0" + tmpHexStr;
			} else {
				len = tmpHexStr.length();
				tmpHexStr = tmpHexStr.substring(len - 2, len);
			}
			rtnHexStr += tmpHexStr;
		}

		return rtnHexStr.toUpperCase();
	}

	/**
	 * Compares only the first a.length bytes. b must be at least that long, and any extra bytes in
	 * b are ignored.
	 */
	public static boolean byte_compare(byte[] a, byte[] b) {
		int size = a.length;
		for (int i = 0; i < size; i++) {
			if (a[i] != b[i])
				return false;
		}

		return true;
	}

	/**
	 * Starts from 0xffff and folds in one byte per pass, using shifts by 8, 3 and 4 instead of a
	 * lookup table. It reads exactly nLen bytes from index 0. An nLen of zero or less returns
	 * 0xffff without reading any data.
	 */
	public static int CalcCRC16(byte[] lpData, int nLen) {
		byte CH, TF;
		int wCRC = 0xffff;
		int nPacketLength = nLen;
		int wReturnCRC;
		int index = 0;

		byte[] pData = lpData;

		if (nPacketLength <= 0)
			return 0xffff;

		do {
			CH = (byte) (pData[index++] & 0x00FF);
			CH = (byte) ((byte) (wCRC & 0x000000FF) ^ CH);
			CH = (byte) ((CH << 4) ^ CH);
			wCRC = (wCRC >> 8) ^ ((CH & 0x00FF) << 8) ^ ((CH & 0x00FF) << 3)
					^ ((CH & 0x00FF) >> 4);
		} while (--nPacketLength > 0);

		// The final value is complemented and masked to 16 bits before being split into high and
		// low bytes.
		wCRC = ~wCRC & 0xffff;
		TF = (byte) (wCRC & 0x00FF);
		CH = (byte) ((wCRC >> 8 & 0x00FF));
		// high byte is sign-extended before shifting
		wReturnCRC = CH << 8;
		wReturnCRC |= TF & 0x00FF;

		return wReturnCRC;
	}

	/**
	 * Parses the first nLen characters as hex digits of either case. It stops at the first non-hex
	 * character and returns the value so far: "1aZ" with nLen 3 gives 1, then 26, then stops at
	 * 'Z' and returns 26. More than eight digits wrap the int.
	 */
	public static int ATOH(String strString, int nLen) {
		int nReturn;
		int Value;
		int i = 0;

		nReturn = 0;

		for (i = 0; i < nLen; i++) {
			if (((strString.charAt(i)) >= '0')
					&& ((strString.charAt(i)) <= '9')) {
				Value = ((strString.charAt(i)) - '0');
				nReturn = (nReturn * 16) + Value;
			} else if (((strString.charAt(i)) >= 'a')
					&& ((strString.charAt(i)) <= 'f')) {
				Value = ((strString.charAt(i)) - 'a' + 10);
				nReturn = (nReturn * 16) + Value;
			} else if (((strString.charAt(i)) >= 'A')
					&& ((strString.charAt(i)) <= 'F')) {
				Value = ((strString.charAt(i)) - 'A' + 10);
				nReturn = (nReturn * 16) + Value;
			} else {
				return nReturn;
			}
		}
		return nReturn;
	}

	/**
	 * Writes num into buf[start..start+buf_size) with the most significant byte first. For
	 * example, 258 with size 2: buf[0]=258/256=1, remainder 2, buf[1]=2. A negative num is shifted
	 * up by 256^buf_size on the first pass, so -1 with size 2 becomes 65535, giving two 0xFF
	 * bytes.
	 */
	public static void BidEndian_input(int num, byte[] buf, int start,
			int buf_size) {

		int n_power = buf_size;
		long temp = num;	// a negative num plus 256^4 does not fit an int
		// big_endian input
		for (int i = 0; i < buf_size; i++) {
			if (temp < 0) {
				temp = (long) (temp + Math.pow(256, n_power));

			}
			n_power--;
			buf[start + i] = (byte) (long) (temp / Math.pow(256,
					n_power));
			temp = (long) (temp % Math.pow(256, n_power));
		}

	}

	/**
	 * Reads buf_size bytes as an unsigned big-endian number. Each byte is first lifted to 0..255,
	 * so {0x01,0xFF} gives 1*256+255 = 511.
	 */
	public static int BidEndian_output(byte[] buf, int start, int buf_size) {

		int num = 0;
		int n_power = buf_size;
		int temp;

		for (int i = 0; i < buf_size; i++) {
			temp = buf[start + i];
			if (temp < 0) {
				temp = temp + 256;
			}
			n_power--;

			num = (int) (temp * Math.pow(256, n_power) + num);
		}

		return num;
	}

	/**
	 * 스크린상 해당 X,Y 좌표 4곳으로 나눈후 위치를 찾아내는 함수
	 * 
	 * @param posX
	 * @param posY
	 * @return : 0~3 리턴값 : 0(좌측상단) ~ 3(우측하단)
	 */
	public static int posInScreen(float posX, float posY) {

		int rtn_value = 0;

		// A point exactly on a midline counts as right or lower. Quadrants are 0 top-left, 1
		// top-right, 2 bottom-left, 3 bottom-right.
		if (posY < MainApp.full_height / 2) {
			if (posX < MainApp.full_width / 2) {
				rtn_value = 0;
			} else {
				rtn_value = 1;
			}
		} else {
			if (posX < MainApp.full_width / 2) {
				rtn_value = 2;
			} else {
				rtn_value = 3;
			}
		}

		return rtn_value;
	}

	/**
	 * 현재시간 24시 포맷 (00~23)
	 */
	public static int getCurrentHourIn24() {
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dd = new Date(time);
		final String temp_time = sdf.format(dd);

		// In the "yyyy-MM-dd HH:mm:ss" pattern, characters 11 and 12 hold the hour in the default
		// time zone.
		return Integer.parseInt(temp_time.substring(11, 13));
	}

	/**
	 * 상하좌우버튼의 터치 이벤트 해당 X,Y 좌표 4곳으로 나눈후 위치를 찾아내는 함수
	 * 
	 * @param x
	 * @param y
	 * @return : 1~4 리턴값, 0은 해당 없음
	 */
	public static int posInCircleButton(double x, double y) {

		int rtn = 0;
		// The slope classifies the direction from the centre. With y<0: x=-2,y=-1 gives slope 0.5,
		// so 1; x=2,y=-1 gives slope -0.5, so 2; steep slopes give 3. With y>=0 the mapping
		// mirrors this, and steep slopes give 4. An exact diagonal (slope ±1) or y=0 returns 0.
		// Because x=0 makes the slope infinite, it gives 3 or 4. x=y=0 gives NaN and returns 0.
		double slope = y / x;

		if (y < 0) {

			if (slope > 0 && slope < 1) {
				rtn = 1;
			} else if (slope > 1 || slope < -1) {
				rtn = 3;
			} else if (slope > -1 && slope < 0) {
				rtn = 2;
			}

		} else {

			if (slope > 0 && slope < 1) {
				rtn = 2;
			} else if (slope > 1 || slope < -1) {
				rtn = 4;
			} else if (slope > -1 && slope < 0) {
				rtn = 1;
			}

		}

		return rtn;
	}
	
	/**
	 * Returns true when the device release is greater than or equal to check_version. Missing
	 * parts count as 0, so "4.4" equals "4.4.0".
	 */
	public static boolean checkVersion(String check_version) {
		
		String device_version =  Build.VERSION.RELEASE;
		
		// 릴리스 번호를 점(.) 단위의 숫자로 비교 ("15" > "4")
		String[] dev = device_version.split("\\.");
		String[] chk = check_version.split("\\.");
		for(int i = 0; i < Math.max(dev.length, chk.length); i++) {
			int d = i < dev.length ? leadingNumber(dev[i]) : 0;
			int c = i < chk.length ? leadingNumber(chk[i]) : 0;
			if(d != c)
				return d > c;
		}
		
		return true;
		
	}
	
	private static int leadingNumber(String part) {
		// Drops everything from the first non-digit onward. "1rc" gives 1, and a part with no
		// leading digit gives 0. A digit run too long for an int makes parseInt throw.
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
	
	public static boolean FileEncSave(String str, File file) {

		int infilesize;
		byte encbyte[];
		byte SaveData[];
		byte ChainVar[];
		byte[] data;
		
		// getBytes and FileDecRead's new String both use the platform default charset, so the two
		// stay compatible only on the same charset.
		data = str.getBytes();
		
		int datasize, ChipherSize = 0;
		
		infilesize = data.length;
		// The 16 extra bytes give the engine room for output longer than the input.
		encbyte = new byte[infilesize+16];

		SEEDEngine SEEDengine;
	
		datasize = infilesize;

		SEEDengine = new SEEDEngine();
		ChainVar = new byte[] {  };
		int[] pdwRoundKey = new int[32];
		byte[] pbUserKey = new byte[] {  };

		// FileDecRead derives its round key the same way. Any change to the key setup here must be
		// mirrored there, or saved files will not decrypt.
		SEEDengine.SeedRoundKey(pdwRoundKey, pbUserKey);

		/***************************
		 * Encryption
		 ***************************/
		ChipherSize = SEEDengine
				.SeedEncryptExecute(data, datasize, pdwRoundKey, ChainVar, encbyte,
						ChipherSize, true);
		
		if(ChipherSize==datasize+16) ChipherSize=datasize;

		SaveData = new byte[ChipherSize + 2];

		// The header stores datasize big-endian in two bytes, which FileDecRead reassembles before
		// decrypting.
		SaveData[0] = (byte) (datasize >> 8);
		SaveData[1] = (byte) (datasize & 0xFF);
		System.arraycopy(encbyte, 0, SaveData, 2, ChipherSize);

		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		FileOutputStream out;
		try {
			// Every failure from here on prints the error and returns false.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return false;
		}

		try {
			out.write(SaveData);

		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}

		try {
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String FileDecRead(File file) {

		long lfilesize;
		int datasize, srcsize;
		byte buffer[], decbuf[], srcbuf[];
		FileInputStream is;

		// the first two bytes hold the length; a shorter file holds nothing
		if (file.exists() == false || file.length() < 2)
			return null;

		lfilesize = file.length();

		try {
			is = new FileInputStream(file);

			// Everything after the two-byte header is treated as ciphertext.
			srcsize = (int) (lfilesize - 2);
			buffer = new byte[(int) lfilesize];
			decbuf = new byte[srcsize];
			srcbuf = new byte[srcsize];

			try {
				is.read(buffer);
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();

				return null;
			}
			
			datasize = ((buffer[0] & 0xFF) << 8) + (buffer[1] & 0xFF);

			System.arraycopy(buffer, 2, decbuf, 0, srcsize);

			SEEDEngine SEEDengine;
			SEEDengine = new SEEDEngine();

			byte[] ChainVar;

			int[] pdwRoundKey = new int[32];
			byte[] pbUserKey = new byte[] { };
			ChainVar = new byte[] { };

			SEEDengine.SeedRoundKey(pdwRoundKey, pbUserKey);

			/***************************
			 * Decryption
			 ***************************/
			SEEDengine.SeedDecryptExecute(decbuf, srcsize, pdwRoundKey, ChainVar,
					srcbuf, datasize, true);
			
			// trim removes leading and trailing characters up to U+0020, including NUL bytes left
			// in srcbuf.
			return new String(srcbuf).trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
