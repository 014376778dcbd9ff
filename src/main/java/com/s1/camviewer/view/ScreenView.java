/*
 * Builds one camera tile: a frame renderer plus an optional camera-name label at the top left. The
 * renderer is a GLScreenView or a BitmapScreenView, chosen by mCanUseGL and given id
 * SCREEN_VIEW_IMPL_ID. setSize, reset and drawImage(byte[]) forward to whichever renderer exists;
 * the GL path receives the frame wrapped in a ByteBuffer, the bitmap path the raw array.
 */
package com.s1.camviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.zennenor.android.mobile.view.GLScreenView;
import com.s1.camviewer.MainApp;

import java.nio.ByteBuffer;

public class ScreenView extends RelativeLayout {
	
	
	/**
	 * Static, so it is read once when the class loads, and every ScreenView in the process uses
	 * the same renderer type.
	 */
	private static boolean mCanUseGL = MainApp.idis_main.canUseGL();
	
	private static final String TAG		= "ScreenView";
	private static final boolean DEBUG_LOG = false;
	
	public int SCREEN_VIEW_IMPL_ID = 1234;
	private GLScreenView mGLScreenView			= null;
	private BitmapScreenView mBitmapScreenView	= null;
	
	ProgressBar mProg;
	GestureDetector mGestureDetector;
	Context mContext;
	TextView cam_name;
	
	public ScreenView(Context context, int cam_num) {
		super(context);
		
		
		mContext = context;
		
		if(mCanUseGL) {
			
			mGLScreenView = new GLScreenView (context);
			mGLScreenView.setId(SCREEN_VIEW_IMPL_ID);
			mGLScreenView.setVisibility(View.VISIBLE);
			
			RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, // w
					RelativeLayout.LayoutParams.WRAP_CONTENT); // h
			
			mGLScreenView.setLayoutParams(screenView_param);			
			
			// The rules are added to the params object already set on the renderer, so they still
			// center it in this layout.
			screenView_param.addRule(RelativeLayout.CENTER_VERTICAL);
			screenView_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
					
			addView(mGLScreenView);
			
		} else {
			
			mBitmapScreenView = new BitmapScreenView(context);
			mBitmapScreenView.setId(SCREEN_VIEW_IMPL_ID);
			mBitmapScreenView.setVisibility(View.VISIBLE);
						
			RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, // w
					RelativeLayout.LayoutParams.WRAP_CONTENT); // h
			
			mBitmapScreenView.setLayoutParams(screenView_param);

			screenView_param.addRule(RelativeLayout.CENTER_VERTICAL);
			screenView_param.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
			addView(mBitmapScreenView);						
		}
		
		// 그리드에 따라 camIdex에 이름 찾아서 출력결정하도록
		cam_name = new TextView(mContext);
		cam_name.setTextColor(Color.WHITE);
		cam_name.setTextSize(20);
		
		int camIdex = -1;
		if(MainApp.is_one_cam){
			
			camIdex = 0;
		} else{
			// 	cam_num : 실제번호 (1 2 4 5) => struct번호 (0 1 2 3)
			for(int i = 0; i < cam_num+1 ; i++){
				if(Main_Structure.checkCamAvaliable(MainApp.cnt_selected, i)){
				camIdex++;	
				}
			}
		
		}
	

		// An index outside the list leaves the label empty and not added to the layout.
		if(camIdex >= 0 && // 존재 안하는 카메라 번호를 입력했을 때 에러
				camIdex < Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize()){
			
			String temp = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(camIdex).getCamName();
			cam_name.setText(temp);
			cam_name.setPadding(20, 10, 0, 0);
			addView(cam_name);
		}

	}
		
	public void setSize(int newWidth, int newHeight) {
		if(mCanUseGL) {
			
			mGLScreenView.setSize(newWidth, newHeight);
		} else {
			
			mBitmapScreenView.setSize(newWidth, newHeight);
		}	
	}
	
	public void reset() {
		if(mCanUseGL) {
			
			mGLScreenView.reset();
		} else {
			
			mBitmapScreenView.reset();
		}	
	}
	
	
	public void drawImage(byte[] byteArray) {
		
		if(mCanUseGL) {
			
			ByteBuffer image_byte_buffer = ByteBuffer.wrap(byteArray);
			image_byte_buffer.position(0);
			mGLScreenView.drawImage(image_byte_buffer);
		} else {
			
			mBitmapScreenView.drawImage(byteArray);
		}	
	}

	/**
	 * Forwards to the bitmap renderer, which is created only when mCanUseGL is false.
	 */
	public void drawImage(Bitmap mBitmap) {
		mBitmapScreenView.drawImage(mBitmap);
	}
	
	/**
	 * INVISIBLE hides the label but keeps its space in the layout.
	 */
	public void show_text(boolean show){
		if(show)
			cam_name.setVisibility(View.VISIBLE);	
		else
			cam_name.setVisibility(View.INVISIBLE);	
	}
}
