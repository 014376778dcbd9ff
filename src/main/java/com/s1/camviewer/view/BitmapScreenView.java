/*
 * Displays camera frames in an ImageView, from a raw RGB_565 byte array or from a Bitmap,
 * stretching one axis toward the size stored by setSize. That stored size drives both the
 * drawImage scaling and onMeasure, so setSize should come before frames arrive. Until then,
 * onMeasure defers to the parent's measure specs.
 */
package com.s1.camviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.nio.ByteBuffer;

public class BitmapScreenView extends ImageView {

	   private static final String TAG		= "BitmapScreenView";
	   private static final boolean DEBUG_LOG = false;
	   /**
	    * Zero means unset, and both drawImage(byte[]) and onMeasure test for it.
	    */
	   private int mScreenViewWidth			= 0;
	   private int mScreenViewHeight		= 0;

		
	public BitmapScreenView(Context context) {
		super(context);
	}
	   
	public void setSize(int viewWidth, int viewHeight) {

		mScreenViewWidth	= viewWidth;
		mScreenViewHeight	= viewHeight;
	

	}
	  
	public void reset() {
		
	}

	public void drawImage(byte[] byteArray) {
		
		ByteBuffer image_byte_buffer = ByteBuffer.wrap(byteArray);	
		image_byte_buffer.position(0);
		// raw RGB_565 frame, 512x256
		Bitmap bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.RGB_565);	
		if(bitmap != null){
			
			// The array must hold at least 512*256*2 = 262144 bytes, or copyPixelsFromBuffer
			// throws.
			bitmap.copyPixelsFromBuffer(image_byte_buffer);
		
			
			// Stretches the 2:1 frame vertically to the view's aspect ratio, e.g. a 640x480 view
			// gives (480/640)/0.5 = 1.5; before setSize the frame is not scaled.
			float scale_factor = mScreenViewWidth == 0 ? 1.0f : ((float)mScreenViewHeight / mScreenViewWidth)/0.5f;
			
			Matrix matrix = new Matrix();
			matrix.postScale(1,scale_factor);
			
			// Only the height changes, so the 640x480 example yields a 512x384 bitmap; filter true
			// smooths the stretch.
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if(resizedBitmap != null)
				setImageBitmap(resizedBitmap);
		}
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		
		if(mScreenViewWidth != 0 && mScreenViewHeight != 0) {

			setMeasuredDimension(mScreenViewWidth, mScreenViewHeight);
		} else {
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
		}
		
	}
	
	public void drawImage(Bitmap bitmap) {
		
		// 가로 세로 비율 가져옴
		float w_ratio = ((float)mScreenViewWidth / bitmap.getWidth());
		float h_ratio = ((float)mScreenViewHeight / bitmap.getHeight());
		
		Matrix matrix = new Matrix();
		
		// Scales the axis with the smaller ratio by one plus the gap between the ratios. For
		// example, a 320x320 bitmap in a 640x480 view gives ratios 2 and 1.5, so the height grows
		// by 1.5 to 480.
		if(w_ratio > h_ratio){
			
			float scale_factor = 1 + (w_ratio - h_ratio);
			matrix.postScale(1,scale_factor);
		}else{
			
			float scale_factor = 1 + (h_ratio - w_ratio);
			matrix.postScale(scale_factor,1);
		}
		
		// new bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if(resizedBitmap != null)
			setImageBitmap(resizedBitmap);
	}
}
