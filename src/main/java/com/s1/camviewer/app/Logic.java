/*
 * Checks strings with regular expressions and scans for three adjacent characters in an ascending,
 * descending or repeated run. Each check comes in a digit version and a letter version. The digit
 * scans parse each character with Integer.parseInt, and the letter scans compare raw char codes. A
 * separate method loads a whole file into a byte array. No method keeps state between calls.
 */
package com.s1.camviewer.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logic {

	// 영문, 숫자 포함 체크
	public boolean isNumEng(String str) {
		boolean err = false;
		Pattern p = Pattern.compile("");
		Matcher m = p.matcher(str);
		err = m.find();

		return err;
	}

	// 영문만 체크
	public boolean isEng(String str) {
		boolean err = false;
		Pattern p = Pattern.compile("");
		Matcher m = p.matcher(str);
		err = m.find();

		return err;
	}

	// 숫자만 체크
	public boolean isNumber(String str) {
		boolean err = false;
		// The pattern is anchored at both ends and uses *, so find succeeds only when every
		// character is a digit 0-9. The scans below only pass it one-character substrings.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(str);
		err = m.find();

		return err;
	}

	// 연속하는 숫자 3개 체크
	public boolean isIncsNum(String str) {
		boolean err = false;
		String tmp1 = "", tmp2 = "", tmp3 = "";
		int tnum1 = 0, tnum2 = 0, tnum3 = 0;
		int len = str.length();

		// A start index i is tested only when i+2 < len, so the window i..i+2 stays inside the
		// string, and strings under three characters return false. For "a123", i=1 gives 1, 2, 3,
		// so the method returns true. "890" gives false because 9+1 is 10, not 0, so runs do not
		// wrap.
		for (int i = 0; i < len; i++) {
			tmp1 = str.substring(i, i + 1);
			if (isNumber(tmp1)) {
				if ((i + 2) < len) {
					tmp2 = str.substring(i + 1, i + 2);
					tmp3 = str.substring(i + 2, i + 3);
					if (isNumber(tmp2) && isNumber(tmp3)) {
						tnum1 = Integer.parseInt(tmp1);
						tnum2 = Integer.parseInt(tmp2);
						tnum3 = Integer.parseInt(tmp3);

						if ((tnum1 + 1) == tnum2 && (tnum2 + 1) == tnum3) {
							return true;
						}
					}
				}
			}
		}

		return err;
	}

	// 연속하는 영문 3개 체크
	public boolean isIncsEng(String str) {
		boolean err = false;
		String tmp1 = "", tmp2 = "", tmp3 = "";
		int tnum1 = 0, tnum2 = 0, tnum3 = 0;
		int len = str.length();

		for (int i = 0; i < len; i++) {
			tmp1 = str.substring(i, i + 1);
			if (isEng(tmp1)) {
				if ((i + 2) < len) {
					tmp2 = str.substring(i + 1, i + 2);
					tmp3 = str.substring(i + 2, i + 3);
					if (isEng(tmp2) && isEng(tmp3)) {
						// Characters are compared by char code, so 'b' follows 'a' but 'B' does
						// not.
						tnum1 = tmp1.charAt(0);
						tnum2 = tmp2.charAt(0);
						tnum3 = tmp3.charAt(0);
						if ((tnum1 + 1) == tnum2 && (tnum2 + 1) == tnum3) {
							return true;
						}
					}
				}
			}
		}

		return err;
	}

	// 감소하는 숫자 3개 체크
	public boolean isDcrsNum(String str) {
		boolean err = false;
		String tmp1 = "", tmp2 = "", tmp3 = "";
		int tnum1 = 0, tnum2 = 0, tnum3 = 0;
		int len = str.length();

		for (int i = 0; i < len; i++) {
			tmp1 = str.substring(i, i + 1);
			if (isNumber(tmp1)) {
				if ((i + 2) < len) {
					tmp2 = str.substring(i + 1, i + 2);
					tmp3 = str.substring(i + 2, i + 3);
					if (isNumber(tmp2) && isNumber(tmp3)) {
						tnum1 = Integer.parseInt(tmp1);
						tnum2 = Integer.parseInt(tmp2);
						tnum3 = Integer.parseInt(tmp3);
						// Same as isIncsNum, but each digit must be one less than the one before.
						// "x321" is true at i=1, and "109" is false since 0-1 is -1.
						if ((tnum1 - 1) == tnum2 && (tnum2 - 1) == tnum3) {
							return true;
						}
					}
				}
			}
		}

		return err;
	}

	// 감소하는 영문 3개 체크
	public boolean isDcrsEng(String str) {
		boolean err = false;
		String tmp1 = "", tmp2 = "", tmp3 = "";
		int tnum1 = 0, tnum2 = 0, tnum3 = 0;
		int len = str.length();

		for (int i = 0; i < len; i++) {
			tmp1 = str.substring(i, i + 1);
			if (isEng(tmp1)) {
				if ((i + 2) < len) {
					tmp2 = str.substring(i + 1, i + 2);
					tmp3 = str.substring(i + 2, i + 3);
					if (isEng(tmp2) && isEng(tmp3)) {
						tnum1 = tmp1.charAt(0);
						tnum2 = tmp2.charAt(0);
						tnum3 = tmp3.charAt(0);
						if ((tnum1 - 1) == tnum2 && (tnum2 - 1) == tnum3) {
							return true;
						}
					}
				}
			}
		}

		return err;
	}

	// 같은 숫자 3개 체크
	public boolean isEqualNum(String str) {
		boolean err = false;
		String tmp1 = "", tmp2 = "", tmp3 = "";
		int tnum1 = 0, tnum2 = 0, tnum3 = 0;
		int len = str.length();

		for (int i = 0; i < len; i++) {
			tmp1 = str.substring(i, i + 1);
			if (isNumber(tmp1)) {
				if ((i + 2) < len) {
					tmp2 = str.substring(i + 1, i + 2);
					tmp3 = str.substring(i + 2, i + 3);
					if (isNumber(tmp2) && isNumber(tmp3)) {
						tnum1 = Integer.parseInt(tmp1);
						tnum2 = Integer.parseInt(tmp2);
						tnum3 = Integer.parseInt(tmp3);
						// All three parsed digits must be equal. "a777" returns true at i=1.
						if (tnum1 == tnum2 && tnum2 == tnum3) {
							return true;
						}
					}
				}
			}
		}

		return err;
	}

	// 같은 영문 3개 체크
	public boolean isEqualEng(String str) {
		boolean err = false;
		String tmp1 = "", tmp2 = "", tmp3 = "";
		int tnum1 = 0, tnum2 = 0, tnum3 = 0;
		int len = str.length();

		for (int i = 0; i < len; i++) {
			tmp1 = str.substring(i, i + 1);
			if (isEng(tmp1)) {
				if ((i + 2) < len) {
					tmp2 = str.substring(i + 1, i + 2);
					tmp3 = str.substring(i + 2, i + 3);
					if (isEng(tmp2) && isEng(tmp3)) {
						tnum1 = tmp1.charAt(0);
						tnum2 = tmp2.charAt(0);
						tnum3 = tmp3.charAt(0);
						// Only identical char codes match, so "aAa" never does.
						if (tnum1 == tnum2 && tnum2 == tnum3) {
							return true;
						}
					}
				}
			}
		}

		return err;
	}

	/**
	 * Reads the whole file into a new array sized from File.length. It returns null when the
	 * length exceeds Integer.MAX_VALUE or the file cannot be opened, printing the reason instead
	 * of throwing.
	 */
	public byte[] getBytesFromFile(File file) throws IOException
	{
		byte[] bytes = null;
		try {
			InputStream is = new FileInputStream(file);

			System.out.println("\nDEBUG: FileInputStream is " + file);

			// Get the size of the file
			long length = file.length();

			System.out.println("DEBUG: Length of " + file + "" + length + "\n");

			// You cannot create an array using a long type.
			// It needs to be an int type.
			// Before converting to an int type, check
			// to ensure that file is not larger than Integer.MAX_VALUE.
			if (length > Integer.MAX_VALUE) {
				System.out.println("File is too large to process");
				bytes = null;
			}
			else
			{
				// Create the byte array to hold the data
				bytes = new byte[(int)length];

				// Read in the bytes
				int offset = 0;
				int numRead = 0;
				// read may return fewer bytes than asked for. The loop keeps filling the remaining
				// space until the array is full or read returns -1. A 10-byte file read as 6 then
				// 4 bytes ends with offset 10.
				while(offset < bytes.length
				&& (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
				{
					offset += numRead;
				}

				// Ensure all the bytes have been read in
				if (offset < bytes.length) {
					// The IOException handler below catches this exception, so it is printed
					// rather than passed to the caller.
					throw new IOException("Could not completely read file "
							+file.getName());
				}

				// Close the input stream and return bytes
				is.close();
			}
		} catch (FileNotFoundException e) {
			System.out.println("\nERROR: FileNotFoundException : " + e.getMessage());
		} catch (IOException e) {
			System.out.println("\nERROR: IOException : " + e.getMessage());
		}

		return bytes;
	}


}
