/*
 * Runs the ID/password login screen, or passes straight through when launched by a POS program.
 * When the "param" extra is accepted by Packet_POS.getPOSInfo, it sets MainApp.Pos_flag and opens
 * Intro_New without ever showing a layout. Otherwise it shows the form and fills it from the
 * encrypted ID and password files. A login click hands the entered values to MainApp, saves them,
 * and opens Intro_New for a result, while touching text1 opens Intro_Old instead. onActivityResult
 * closes this screen after a POS launch or on RESULT_OK, and onDestroy removes the saved password
 * unless the box is checked.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.packet.Packet_POS;

import java.io.File;

public class LoginView_New extends Activity implements OnTouchListener{
	/**
	 * The ID and the password persist in separate files under the app's data directory; both are
	 * written with UtilityClass.FileEncSave and read back with FileDecRead.
	 */
	private String strFileName = "/data/data/com.s1.camviewer/login_id_new.ini";
	private String strFileName_pwd = "/data/data/com.s1.camviewer/login_pwd.ini";
	private String strPass = "";
	private String strSaveID = "";
	CheckBox chk_save_pwd;
	TextView edit_text_touch;
	private EditText login_id;
	private EditText login_password;
	private final String TOUCH_COLOR = "#5555FF";
	
	/**
	 * Both files stay null when onCreate takes the POS branch and returns early, and onDestroy
	 * relies on that.
	 */
	File file_pwd = null;
	File file = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// In POS mode this screen never showed its form, so any return from Intro_New closes it
		// whatever the result code.
		if(MainApp.Pos_flag)
	     {
			finish();
	     }
		
        if (resultCode == RESULT_OK) {
        	finish();
        }		
	}
	
	@Override
	protected void onDestroy() {
		// This null check also guards chk_save_pwd, since both are assigned only after the POS
		// branch.
		if(file_pwd != null)
		{
			if(chk_save_pwd.isChecked() == false)
			{
				if(file_pwd.exists())
					file_pwd.delete();	
			}
		}
		
		super.onDestroy();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//상단바 없애기 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        String param = getIntent().getStringExtra("param");
        
        if(param != null)
        {
        	// A positive return means the POS data was accepted; zero or a negative value falls
        	// through to the normal form after the toast.
        	int rtn_value = Packet_POS.getPOSInfo(param, this);
    		//성공했을때 
            if(rtn_value > 0)
            {
            	MainApp.Pos_flag = true;
        		Intent intent = new Intent(this, Intro_New.class);
    			startActivityForResult(intent, 1);
    			
    			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    			// Returning here skips setContentView, so none of the view fields or File fields
    			// get assigned.
    			return;
            }
            else //실패했을때 
            {
            	Toast.makeText(this, "pos 프로그램으로 부터 데이터를 받아오는데 실패 했습니다", Toast.LENGTH_LONG).show();
            }
        }
        
        
		// Reset so that a flag left by an earlier POS launch does not make onActivityResult close
		// the normal login screen.
		MainApp.Pos_flag = false;
		
		file = new File(strFileName);
		file_pwd = new File(strFileName_pwd);
	
		setContentView(R.layout.login_view_new);
		
		login_id = (EditText) findViewById(R.id.id_edit_text);
		login_password = (EditText) findViewById(R.id.pass_edit_text);
		
		
		login_id.requestFocus();

		edit_text_touch = (TextView) findViewById(R.id.text1);
		edit_text_touch.setOnTouchListener(this);
	
		chk_save_pwd = (CheckBox)findViewById(R.id.check_pwd_save);		
		
		if(MainApp.checkMain())
		{
			Toast.makeText(this, "check MainApp flags", Toast.LENGTH_LONG).show();
		}
		
		// A saved password is only loaded when the saved ID decodes to non-null; otherwise both
		// fields stay empty and the keypad may pop up.
		if(file.exists() == true)
		{
			String temp_str = UtilityClass.FileDecRead(file);
			if(temp_str != null)
			{
				login_id.setText(temp_str);
				
				login_password.requestFocus();
				
				if(file_pwd.exists() == true)
				{
					temp_str = UtilityClass.FileDecRead(file_pwd);
					if(temp_str != null)
					{
						login_password.setText(temp_str);
						chk_save_pwd.setChecked(true);
					}
				}
				else
				{
					chk_save_pwd.setChecked(false);
					if(chk_save_pwd.isChecked() == false)
					{
						UtilityClass.popup_keypad(this);	
					}
					
				}
			}
		}else{
			
			if(chk_save_pwd.isChecked() == false)
			{
				UtilityClass.popup_keypad(this);	
			}
		}
				
		ImageButton list_img_button_login = 
			(ImageButton) findViewById(R.id.login_img_button); // 액티비티를 전환한다.
	
		list_img_button_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		

				strSaveID = login_id.getText().toString();
				strPass = login_password.getText().toString();
				
				// MainApp gets the credentials before any file write, so Intro_New receives them
				// even if saving fails.
				MainApp.setLoginInfo(strSaveID, strPass);
				
				//암호화해서 저장하기 
				if(file != null){
					
					// A failed write deletes the ID file, so no bad data is decoded on the next
					// start.
					if(UtilityClass.FileEncSave(strSaveID, file) == false)
					{
						file.delete();
					}								
				}
				
				if(chk_save_pwd.isChecked() == true)
				{								
					// If the password cannot be saved, the file is removed and the box cleared, so
					// the box never claims a saved password that does not exist.
					if(UtilityClass.FileEncSave(strPass, file_pwd) == false)
					{
						file_pwd.delete();	
						chk_save_pwd.setChecked(false);
					}						
				}else{
					if(file_pwd.exists() == true)
					{
						file_pwd.delete();	
					}	
				}
		        				
				Intent intent = new Intent(LoginView_New.this, Intro_New.class);
		        
				startActivityForResult(intent, 1);
				
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});		
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Only text1 is registered with this listener; a press turns it blue, and the release
		// restores the colour, hides the keypad and opens Intro_Old.
		if(v == edit_text_touch)
			{
			
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	edit_text_touch.setTextColor(Color.BLUE);
		        	break;
		        }
		        case MotionEvent.ACTION_UP: {
		        	edit_text_touch.setTextColor(Color.parseColor(TOUCH_COLOR));
		        	UtilityClass.hide_keypad(this, v);
		        	
		        	Intent intent = new Intent(this, Intro_Old.class);
		        	startActivityForResult(intent, 1);
		        	
		        	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		        	break;
		        
		        }
				} 
			}
		
		// Returning true claims the whole gesture, which is what lets ACTION_UP reach this
		// listener after ACTION_DOWN.
		return true;
	}
}
