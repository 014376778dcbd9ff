/*
 * Encodes a Java string into the bytes of a named character set and returns them wrapped in a
 * ByteBuffer.
 */
package com.zennenor.android.sdk.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class StringUtil {
	
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "StringUtil";
	
	public static final String UTF8_CHARSET = "UTF-8";
	
	/**
	 * [inputString]	: String for conversion
	 * [charset]		: encoding
	 * return value		: bytebuffer
	 */
	public static ByteBuffer getByteBuffer(String inputString, String charset) {				
		ByteBuffer output_buffer = null;
		
		// A null, blank or any-case UTF-8 name takes the short path; the null test comes first so
		// trim() is never called on null.
		if(charset == null || charset.equalsIgnoreCase(UTF8_CHARSET) || charset.trim().length() == 0) {
			output_buffer = ByteBuffer.wrap(inputString.getBytes());
		}
		else {					
			// Charset.forName throws for an unknown or illegal name, so a bad charset fails here.
			Charset utf8_charset = Charset.forName(UTF8_CHARSET);
			Charset result_charset = Charset.forName(charset);
			
			// getBytes() uses the platform default encoding, and those bytes are read back as
			// UTF-8, so the text stays intact when that default is UTF-8, as on Android.
			ByteBuffer input_buffer = ByteBuffer.wrap(inputString.getBytes());
			CharBuffer input_data = utf8_charset.decode(input_buffer);
			
			// Characters the target charset cannot hold become its replacement bytes, because
			// Charset.encode replaces them instead of throwing.
			output_buffer = result_charset.encode(input_data);
		}
		
		return output_buffer;
	}
	

	public StringUtil() {
	}
	
}
