/*
 * Holds raw string bytes and a UTF-8 flag; the copy constructor shares the byte array.
 */
package com.zennenor.android.red;

public class RString {
	public boolean isUTF8 = false;
	
	public byte[] string = null;
	
	public RString() {
		this.isUTF8 = false;
		this.string = new byte[0];
	}
	
	public RString(RString rstring) {
		this.isUTF8 = rstring.isUTF8;
		this.string = rstring.string;
	}
}
