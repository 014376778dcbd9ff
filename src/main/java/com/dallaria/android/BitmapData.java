/*
 * Creates an empty ARGB_8888 bitmap sized from the header's width and height, and keeps it with
 * that header. The width and height getters always read the header, so setBmp never changes them.
 */
package com.dallaria.android;

import android.graphics.Bitmap;

import com.dallaria.util.icodecHeader.ITXCodecHeader;

public class BitmapData {
	
	private Bitmap bmp;
	private ITXCodecHeader itxHeader;

	public BitmapData(ITXCodecHeader itxHeader) {
		int width = itxHeader.getWidth();
		int height = itxHeader.getHeight();

		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);		
		setItxHeader(itxHeader);
	}

	public ITXCodecHeader getItxHeader() {
		return itxHeader;
	}

	public void setItxHeader(ITXCodecHeader itxHeader) {
		this.itxHeader = itxHeader;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bitmap) {
		this.bmp = bitmap;
	}

	public int getWidth() {
		return itxHeader.getWidth();
	}

	public int getHeight() {
		return itxHeader.getHeight();
	}

}
