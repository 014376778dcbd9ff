/*
 * Edits the login ID and password for the selected camera device. The calling intent supplies the
 * MAC, name, ID and password. The field setup depends on the service type of MainApp.cnt_selected.
 * For types 8 to 10 the ID is fixed and cannot be edited. Types 1 and 2 limit the password to 8
 * characters; all other types allow 20. On confirm, the pair is saved to a file through FileUtil
 * when both fields are filled, then returned to the caller with RESULT_OK. check_pass holds a
 * chain of ID and password rules that stops at the first one broken. onCreateDialog builds the
 * message boxes for the ids it handles.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.FileUtil;
import com.s1.camviewer.app.Logic;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;

public class ItemInfoView extends Activity {
	/**
	 * The ID field is masked like a password, with the same input type as a password field.
	 */
	private EditText item_id;
	private EditText password;
	/**
	 * The str_ fields are filled from intent extras in onCreate; Intent.getStringExtra gives null
	 * for a missing key.
	 */
	private String str_Mac	=	"";
	private String str_Name	=	"";
	private String str_Id	=	"";
	private String str_Pass	=	"";
	private String str_cam_type	=	"";	
	private String str_selected =	"";
	private String str_list     =	"";
	private String str_index	=	"";

	private static final int DIALOG_YES_MESSAGE_MAC_ADDRESS = 4;
	private static final int DIALOG_YES_MESSAGE_CONN_LIST_LEN = 10;

	private static final int DIALOG_YES_NO_MESSAGE_INSERT= 1;
	private static final int DIALOG_YES_NO_MESSAGE_DELETE= 2;
	private static final int DIALOG_YES_NO_MESSAGE_MODIFY= 3;
	private static final int DIALOG_YES_MESSAGE_PASSWD_LEN = 5;
	private static final int DIALOG_YES_MESSAGE_PASSWD_NUMENG = 6;
	private static final int DIALOG_YES_MESSAGE_PASSWD_INCS = 7;
	private static final int DIALOG_YES_MESSAGE_PASSWD_EQUAL = 8;
	private static final int DIALOG_YES_MESSAGE_MAC_ADDRESS_EQUAL = 9;
	private static final int DIALOG_YES_MESSAGE_PASSWD_DCRS = 11;
	private static final int DIALOG_YES_MESSAGE_PASSWD_WRITE = 12;

	/**
	 * Shares the value 9 with DIALOG_YES_MESSAGE_MAC_ADDRESS_EQUAL, so showDialog(9) always builds
	 * the file-error dialog.
	 */
	private static final int MSGBOX_FILE_ERROR = 9;
	
	/**
	 * Set by check_pass: 0 when every rule passes, 1 once a rule fails.
	 */
	private int insert_err_check = 0;
	private int modify_err_check = 0;

	/**
	 * These strings match the literal types 8, 9 and 10 that onCreate compares against.
	 */
	private final static String CNT_ITX_SECOM_VIEW_TYPE = "8";
	private final static String CNT_ITX_SECOM_V_TYPE = "9";
	private final static String CNT_ITX_SECOM_V_PREMIUM_TYPE = "10";

	private boolean bCheckFlag = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With an empty camera list that was not reported as empty by the server, the user is sent
		// back to login.
		if(Main_Structure.getCNTSize() == 0 && !MainApp.ListEmpty)
		{
			Intent intent = new Intent(ItemInfoView.this, LoginView_New.class);
			setResult(Const_ActivityResult.RESULT_CODE_FINISH);
			startActivity(intent);
			finish();
			return;
		}
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();

		setContentView(R.layout.item_modify);

		ImageButton confirm_button = (ImageButton) findViewById(R.id.confirm_button);
		ImageButton cancel_button = (ImageButton) findViewById(R.id.cancel_button);
		item_id = (EditText)findViewById(R.id.item_id_edit_text);
		item_id.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password = (EditText)findViewById(R.id.item_pwd_edit_text);



		Intent intent  = getIntent();			
		str_Mac 	= intent.getStringExtra("MAC");
		str_Name 	= intent.getStringExtra("Name");
		str_Id 	= intent.getStringExtra("Id");
		str_Pass	= intent.getStringExtra("Pass");

		password.setText(str_Pass);

		UtilityClass.popup_keypad(this);

		// Service type of the device chosen in MainApp.cnt_selected; it selects the ID handling
		// and the password length limit.
		int cnt_type = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getServiceType();
		if(cnt_type == 8 || cnt_type== 9 || cnt_type == 10)
		{
			// These service types always send this fixed ID; the field is disabled so the user
			// cannot change it.
			item_id.setText("MOBILEZOOM_USER");
			item_id.setClickable(false);
			item_id.setEnabled(false);

			password.setFocusable(true);
		}
		else
		{
			item_id.setEnabled(true);
			item_id.setClickable(true);
			item_id.setText(str_Id);

			item_id.setFocusable(true);
		}
				
		// LengthFilter blocks input past the limit: 8 characters for types 1 and 2, 20 for all
		// others.
		if(cnt_type == 1 || cnt_type == 2){
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(8);
			password.setFilters(FilterArray);			
		}
		else{
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(20);
			password.setFilters(FilterArray);
		}
		
		bCheckFlag = true;

		confirm_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtil fileutil = new FileUtil();				
				// If Init_New fails, nothing is saved but the entered values are still returned to
				// the caller.
				if(fileutil.Init_New())
				{
					// The credentials are saved only when both fields are non-empty. A failed
					// write shows its dialog and the screen stays.
					if(!item_id.getText().toString().equals("") && !password.getText().toString().equals(""))
					{
						// The MAC from the intent is passed with the ID and password as the key
						// for this device's saved credentials.
						if(!fileutil.FileWrite_SavePass(str_Mac, item_id.getText().toString(), password.getText().toString()))
						{
							showDialog(DIALOG_YES_MESSAGE_PASSWD_WRITE);
							return;
						}
					}
				}

				// This intent is never started; setResult only uses it to carry device_id and
				// device_pass back to the caller.
				Intent intent = new Intent(ItemInfoView.this, ConnItemListView.class);
				intent.putExtra("device_pass", password.getText().toString());				
				intent.putExtra("device_id", item_id.getText().toString());
				ItemInfoView.this.setResult(RESULT_OK, intent);

				ItemInfoView.this.finish();
			}
		});

		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemInfoView.this.finish();
			}
		});
	}
	
	/**
	 * Builds and shows an alert directly, without the managed-dialog ids. Back cannot dismiss it,
	 * and OK only closes it.
	 */
	private	void	ShowDialogBox(String str_msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(ItemInfoView.this);
		builder.setMessage(str_msg).setCancelable(false).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int id) {
					}
				});
		AlertDialog alert = builder.create();		
		alert.show();
	}

	/**
	 * The rules run in order, and each runs only while modify_err_check is still 0. So only the
	 * first broken rule shows a message and clears its field.
	 */
	public int check_pass()
	{
		boolean equal_num, equal_eng, incs_num, incs_eng, dcrs_num, dcrs_eng;
		modify_err_check = 0;
		int password_length = 0;
		String str_password = password.getText().toString();
		String str_id = item_id.getText().toString();
		
		password_length = str_password.length();
		
		// Always true here, since the flag was reset to 0 just above.
		if(modify_err_check!= 1)
		{
			// An ID such as "abcd" (4 characters) fails, and the ID field is emptied.
			if(str_id.length() < 5)
			{
				ShowDialogBox("ID\ub294 5\uc790 \uc774\uc0c1\uc774\uc5b4\uc57c \ud569\ub2c8\ub2e4 ");
				modify_err_check = 1;
				item_id.setText("");
			}
		}
		if(modify_err_check != 1)
		{
			// Password must be 6 to 10 characters
			if(password_length < 6 || password_length > 10)
			{
				// A 5-character password such as "abc12" or an 11-character one fails here, and
				// the password field is cleared.
				showDialog(DIALOG_YES_MESSAGE_PASSWD_LEN);
				modify_err_check = 1;
				password.setText("");
			}
		}

		// All six Logic results are computed whatever happened above; they only count when no
		// earlier rule failed.
		Logic logic = new Logic();
		equal_num = logic.isEqualNum(str_password);
		equal_eng = logic.isEqualEng(str_password);
		if(modify_err_check != 1)
		{
			if(equal_num || equal_eng)
			{
				showDialog(DIALOG_YES_MESSAGE_PASSWD_EQUAL);
				modify_err_check = 1;
				password.setText("");
			}
		}	
		incs_num = logic.isIncsNum(str_password);
		incs_eng = logic.isIncsEng(str_password);
		if(modify_err_check != 1)
		{
			if(incs_num || incs_eng)
			{
				showDialog(DIALOG_YES_MESSAGE_PASSWD_INCS);
				modify_err_check = 1;
				password.setText("");
			}
		}	
		dcrs_num = logic.isDcrsNum(str_password);
		dcrs_eng = logic.isDcrsEng(str_password);
		if(modify_err_check != 1)
		{
			if(dcrs_num || dcrs_eng)
			{
				showDialog(DIALOG_YES_MESSAGE_PASSWD_DCRS);
				modify_err_check = 1;
				password.setText("");
			}
		}
		
		return modify_err_check;
	}

	/**
	 * Returns null for any id without a case; the OK buttons just dismiss, except in the
	 * file-error dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_YES_MESSAGE_PASSWD_NUMENG: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.pwd_num_eng_err_item_view).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}break;
		case MSGBOX_FILE_ERROR: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.file_error).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Asks ActivityManager to restart this application's own package by
							// name.
							ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
							am.restartPackage(getPackageName());
						}
					}).create();
		}break;
		case DIALOG_YES_MESSAGE_PASSWD_INCS: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.pwd_incs_err_item_view).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}break;
		case DIALOG_YES_MESSAGE_PASSWD_EQUAL: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.pwd_equal_err_item_view).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}break;
		// Shown when saving the credentials fails. The confirm handler has already returned, so
		// the screen stays open for another try.
		case DIALOG_YES_MESSAGE_PASSWD_WRITE: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.file_error).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}break;
		case DIALOG_YES_MESSAGE_PASSWD_DCRS: {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.pwd_dcrs_err_item_view).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
		}break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	}
}
