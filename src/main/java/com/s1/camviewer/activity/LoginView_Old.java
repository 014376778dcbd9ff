/*
 * Guards entry to ConnItemListView with a locally stored password. Without the password file, it
 * shows a first-run layout with a repeat field; otherwise it loads the first line of the file as
 * the saved password. On a click, check_pass applies the format rules, a first run also requires
 * the two entries to match and writes the file, and then the entry is compared with the saved
 * value. Back, or a RESULT_OK from request 1, returns RESULT_OK to the caller and finishes. Every
 * error is reported through showDialog, with onCreateDialog building one single-button alert per
 * id.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.s1.camviewer.R;
import com.s1.camviewer.app.Logic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class LoginView_Old extends Activity
{
	/**
	 * While true, the start layout is shown and login_repassword exists; every read of that field
	 * is behind this flag.
	 */
	private boolean bStart = true;
	private String strFileName = "/data/data/com.s1.camviewer/login.ini";
	private EditText login_password;
	private EditText login_repassword;
	private String strPass = "";
	private String strSavePass = "";
	private int err_check = 0;
	private String str_list = "";
	private String str_mac = "";
	private String str_cam_type = "";
	
	/**
	 * These ids feed showDialog and are matched in onCreateDialog; check_pass also uses the value
	 * 1 as its error flag.
	 */
	private static final int DIALOG_YES_MESSAGE_PASSWD_NUMENG = 1;
	private static final int DIALOG_YES_MESSAGE_PASSWD_INCS = 2;
	private static final int DIALOG_YES_MESSAGE_PASSWD_EQUAL = 3;
	private static final int DIALOG_YES_MESSAGE_PASSWD_DCRS = 4;
	private static final int DIALOG_YES_MESSAGE_PASSWD_NOTEQUALS = 5;
	private static final int DIALOG_YES_MESSAGE_PASSWD_EQUALS = 6;
	private static final int DIALOG_YES_MESSAGE_SAVEPASSWD_NOTEQUALS = 7;
	/**
	 * Kept so the Timer task, which runs off the UI thread, can reach the system service through
	 * this activity.
	 */
	private Context context;
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing RESULT_OK upward lets a caller such as LoginView_New finish itself in turn.
        if (resultCode == RESULT_OK && requestCode == 1) {
        	Intent intent = new Intent(LoginView_Old.this, Intro_New.class);
        	setResult(RESULT_OK, intent);
        	finish();
        }		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		context = this;
		
		File file = new File(strFileName);		
		if(!file.exists())
		{
			setContentView(R.layout.login_start_view_old);
			login_repassword = (EditText) findViewById(R.id.rpwd_edit_text);
		}else{
			bStart = false;
			setContentView(R.layout.login_view_old);
			// readLine returns only the first line, so the saved password is the file's first
			// line.
			try{
				BufferedReader infile=new BufferedReader(new FileReader(strFileName));
				strSavePass = infile.readLine();
				infile.close();
			}catch(IOException e) {
				e.printStackTrace();
				file.delete();
				bStart = true;
				setContentView(R.layout.login_start_view_old);
				login_repassword = (EditText) findViewById(R.id.rpwd_edit_text);
			}
		}
		
		login_password = (EditText) findViewById(R.id.pwd_edit_text);
				
		login_password.requestFocus();

		// After 200 ms, on the Timer's own thread, this toggles the soft keyboard so it appears
		// once the password field has focus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    public void run() {
		    	InputMethodManager inputMethodManager =
		    	(InputMethodManager) LoginView_Old.this.context.getSystemService(
		    			Context.INPUT_METHOD_SERVICE);
		    	inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}, 200); //실시간 키보드 보이기
		
		ImageButton list_img_button_login = 
			(ImageButton) findViewById(R.id.login_img_button); // 액티비티를 전환한다.
	
		list_img_button_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        
				String strRPass = "";
				if(bStart)
				{					
					strRPass = login_repassword.getText().toString();
				}
				
				strPass = login_password.getText().toString();

				// An empty field shows the format dialog without running check_pass.
				if(strPass.isEmpty())
				{
					showDialog(DIALOG_YES_MESSAGE_PASSWD_NUMENG);
					login_password.setFocusable(true);
				}
				else if(check_pass() != 0)
				{
					login_password.setFocusable(true);
				}
				else 
				{
					// On a first run, a matching repeat is written to the file and strSavePass is
					// set, so the comparison below then succeeds and the list opens at once. For
					// example, "ab12cd" typed twice saves the file, shows the saved message and
					// proceeds.
					if(bStart){
						if(strRPass.isEmpty())
						{
							showDialog(DIALOG_YES_MESSAGE_PASSWD_NUMENG);
							login_repassword.setFocusable(true);
							return;
						}
						
						if(strPass.equals(strRPass))
						{
							strSavePass = strPass;
							File file = new File(strFileName);		
							try{
								FileWriter writer = new FileWriter(file);
								BufferedWriter out=new BufferedWriter(writer);								
								out.write(strSavePass);

								out.close();
								showDialog(DIALOG_YES_MESSAGE_PASSWD_EQUALS);
							}catch(IOException e) {
								e.printStackTrace();
								// If the write fails, nothing is saved and the screen stays.
								return;
							}
						}
						else{
							showDialog(DIALOG_YES_MESSAGE_PASSWD_NOTEQUALS);
							login_password.setText("");
							login_repassword.setText("");
							login_repassword.setFocusable(true);
							return;
						}
					}
					
					// This is reached on every run that passes check_pass; on later runs it
					// compares the entry with the password read in onCreate.
					if(strPass.equals(strSavePass))
					{
						Intent intent = new Intent(LoginView_Old.this, ConnItemListView.class);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
						// The login screen closes right after launching the list.
						finish();
					}else{
						showDialog(DIALOG_YES_MESSAGE_SAVEPASSWD_NOTEQUALS);
						login_password.setText("");
						login_password.setFocusable(true);
					}
				}
			}
		});		
	}
	
	

	/**
	 * Returns 0 if every rule passes, otherwise 1. The first failing rule shows its dialog and
	 * clears the field, and later dialogs are suppressed because each guard tests err_check != 1.
	 * For example, "abc" has length 3 < 6, so the NUMENG dialog shows and err_check becomes 1. The
	 * Logic checks still run on the original text held in str_password.
	 */
	public int check_pass() {

		// The field persists between clicks, so it must be reset here, or one earlier failure
		// would block every later attempt.
		err_check = 0;
		
		Logic logic = new Logic();

		String str_password = login_password.getText().toString();
		int password_length = str_password.length();
		// The length must be 6 to 10 characters inclusive: 5 or 11 fails, while 6 and 10 pass.
		if (err_check != 1 && (password_length < 6 || password_length > 10)) {
			showDialog(DIALOG_YES_MESSAGE_PASSWD_NUMENG);
			// DIALOG_YES_MESSAGE_PASSWD_NUMENG equals 1, so this also sets the flag that skips the
			// later dialogs.
			err_check = DIALOG_YES_MESSAGE_PASSWD_NUMENG;
			login_password.setText("");
		}

		boolean numEng;
		numEng = logic.isNumEng(str_password); // 영문 + 숫자로 구성 되었는지 체크

		if (err_check != 1) {
			if (numEng == false) {
				showDialog(DIALOG_YES_MESSAGE_PASSWD_NUMENG);
				err_check = DIALOG_YES_MESSAGE_PASSWD_NUMENG;
				login_password.setText("");
			} else {
				boolean num = logic.isNumber(str_password); // 숫자만 또는 영문만으로 구성되었는지 체크
				boolean eng = logic.isEng(str_password);

				// Failing here means the isNumber or isEng check held for the entry.
				if (num == true || eng == true) {
					showDialog(DIALOG_YES_MESSAGE_PASSWD_NUMENG);
					err_check = DIALOG_YES_MESSAGE_PASSWD_NUMENG;
					login_password.setText("");
				}
			}
		}

		boolean equal_num;
		boolean equal_eng;
		equal_num = logic.isEqualNum(str_password);
		equal_eng = logic.isEqualEng(str_password);

		if (err_check != 1) {
			if ((equal_num == true) || (equal_eng == true)) {
				showDialog(DIALOG_YES_MESSAGE_PASSWD_EQUAL);
				err_check = 1;
				login_password.setText("");
			}
		}
		
		boolean incs_num;
		boolean incs_eng;
		incs_num = logic.isIncsNum(str_password);
		incs_eng = logic.isIncsEng(str_password);

		if (err_check != 1) {
			if ((incs_num == true) || (incs_eng == true)) {
				showDialog(DIALOG_YES_MESSAGE_PASSWD_INCS);
				err_check = 1;
				login_password.setText("");
			}
		}

		boolean dcrs_num;
		boolean dcrs_eng;
		dcrs_num = logic.isDcrsNum(str_password);
		dcrs_eng = logic.isDcrsEng(str_password);
			
		if (err_check != 1) {
			if ((dcrs_num == true) || (dcrs_eng == true)) {
				showDialog(DIALOG_YES_MESSAGE_PASSWD_DCRS);
				err_check = 1;
				login_password.setText("");
			}
		}
			
		return err_check;
	}
	
	/**
	 * Back returns RESULT_OK with an Intent naming Intro_New and finishes; every other key is
	 * reported as handled without reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent intent = new Intent(LoginView_Old.this, Intro_New.class);
	    	setResult(RESULT_OK, intent);
	    	finish();
	    	return false;
	    }
	    return true;    
	}
	
	/**
	 * For a managed dialog, the framework calls this the first time its id is shown and reuses the
	 * dialog afterwards. An unknown id returns null, and each OK handler does nothing beyond the
	 * default dismiss.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// 영문 + 숫자 조합 및 6~10자리 가 아닐경우
		case DIALOG_YES_MESSAGE_PASSWD_NUMENG:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_num_eng_err_item_view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;
		// 연속된 숫자 or 문자 였을경우
		case DIALOG_YES_MESSAGE_PASSWD_INCS:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_incs_err_item_view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;
		//같은 문자나 같은 숫자 일 경우
		case DIALOG_YES_MESSAGE_PASSWD_EQUAL:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_equal_err_item_view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;
		//역순으로 입력시 	
		case DIALOG_YES_MESSAGE_PASSWD_DCRS:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_dcrs_err_item_view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;
		case DIALOG_YES_MESSAGE_PASSWD_NOTEQUALS:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_not_same_err)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;
		case DIALOG_YES_MESSAGE_PASSWD_EQUALS:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_saved_correctly)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;
		case DIALOG_YES_MESSAGE_SAVEPASSWD_NOTEQUALS:
			dialog = new AlertDialog.Builder(LoginView_Old.this)
					.setMessage(R.string.pwd_invalid_input)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									return;
								}
							}).create();
			break;

		}

		// 대화상자 컨트롤을 리턴
		return dialog;
	}
}
