/*
 * Runs the start-up screen: it reads the phone number, then a background thread works through a
 * fixed series of steps with the viewer server before opening LoginView_Old. ViewerServerThread
 * moves a step counter through these steps: create the socket and request the list, receive and
 * save the list, fetch a service type for each entry, then filter and finish. It shares
 * thread_flag, class_socket and the progress dialog with the activity. Results reach the UI only
 * through handler posts or showDialog. A 15-second timer on packet_handler is armed when the
 * socket opens; if it fires, the thread stops and a failure dialog appears.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ViewerServer_Old;
import com.s1.camviewer.socket.Socket_ViewerServer_Old;

public class Intro_Old extends Activity {
	/**
	 * Static, so one reference is shared across instances; the timeout, failure path, completion
	 * step and onDestroy all stop the worker through it.
	 */
	private static ViewerServerThread thread_viewer_server = null;

	private String TAG = "intro";
	private boolean _DEBUG = false;
	
	private ProgressDialog pro_connect = null;
	
	private static String	m_str_phoneNumber = null;
	
	private static final int DEBUG_VERSION = 2;
	private static final int MSGBOX_CONNECT_FAIL_TO_SERVER =-1;
	private static final int MSGBOX_CONNECT_FAIL_TO_INTERNET =-2;
	private static final int INPUT_PHONE_NUMBER = -3;
	private static final int MSGBOX_NO_CAM_DATA = -4;
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE= 1;

	private Handler mHandler = new Handler();

	Socket_ViewerServer_Old class_socket = null;	
	
	Handler packet_handler = new Handler();
	// Fires when the server does not answer in time
	private Runnable packetTimeout_timer = new Runnable() {
		// Runs on the thread that created packet_handler. It clears the worker's loop flag before
		// the dialog so the state machine stops at its next loop check.
		public void run() {
			thread_viewer_server.stopThread();
			showDialog(MSGBOX_CONNECT_FAIL_TO_SERVER);
			packet_handler.removeCallbacks(packetTimeout_timer);
		}
	};	
	
	/**
	 * The worker's loop condition. Only stopThread clears it, and sendFailedMessage posts nothing
	 * once it is false.
	 */
	private boolean	thread_flag = true;
	
	protected void onDestroy() {
		if(pro_connect != null)
			pro_connect.cancel();		
		
		if(thread_viewer_server != null)
			thread_viewer_server.stopThread();
		// Removes a pending timeout so it cannot fire a dialog after the activity is destroyed.
		packet_handler.removeCallbacks(packetTimeout_timer);
		
		super.onDestroy();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_old);	
		
		{ 
			ImageView img = (ImageView)findViewById(R.id.intro_img_view);
			Bitmap bm = BitmapFactory.decodeResource(getResources(), 
					R.drawable.i_dialog_intro_dlg);
			img.setImageBitmap(bm);
		}

		m_str_phoneNumber = UtilityClass.getPhoneNumber(this);

		// Without a phone number no socket or thread is created; the dialog's OK button just
		// closes the screen.
		if(m_str_phoneNumber == null){
			showDialog(INPUT_PHONE_NUMBER);
		} else {
			class_socket = new Socket_ViewerServer_Old(m_str_phoneNumber);
			
			// Indeterminate and not cancelable, so it stays until stopThread or onDestroy cancels
			// it.
			pro_connect=ProgressDialog.show(this, null, "\uc601\uc0c1 \uc11c\ubc84 \uc811\uc18d \uc911", true, false);		
			
			thread_viewer_server = new ViewerServerThread();
			thread_viewer_server.start();
		}
    }	
	
	/**
	 * Reports RESULT_OK to any caller, opens the login screen with a zoom transition and removes
	 * this screen from the back stack.
	 */
	private void login() {
		setResult(Activity.RESULT_OK);
		
		Intent intent = new Intent(this, LoginView_Old.class);
		startActivity(intent);
		
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		
		finish();
	}
	
	/**
	 * Every OK button here closes the activity; only the exit dialog's cancel button leaves it
	 * open.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		
		case INPUT_PHONE_NUMBER: {
			AlertDialog.Builder builder = new AlertDialog.Builder(Intro_Old.this);
			
			dialog = builder.setMessage("\uc804\ud654\ubc88\ud638 \ud655\uc778\uc774 \ubd88\uac00\ub2a5\ud569\ub2c8\ub2e4. USIM \uce74\ub4dc\ub97c \ud655\uc778\ud558\uc138\uc694.")
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intro_Old.this.finish();
				}
			})
			.create();
		}break;	
		
		case MSGBOX_CONNECT_FAIL_TO_SERVER: {
			AlertDialog.Builder builder = new AlertDialog.Builder(Intro_Old.this);
			
			dialog = builder.setMessage(R.string.connect_fail_s1_view)
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intro_Old.this.finish();
				}
			})
			.create();
		}break;		
		
		case MSGBOX_CONNECT_FAIL_TO_INTERNET: {
			AlertDialog.Builder builder = new AlertDialog.Builder(Intro_Old.this);
			
			dialog = builder.setMessage(R.string.connect_fail_internet)
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intro_Old.this.finish();
				}
			})
			.create();
		}break;		

		case MSGBOX_EXIT_YES_NO_MESSAGE: {
			dialog = new AlertDialog.Builder(Intro_Old.this)
			.setMessage(R.string.program_exit_item_view)
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intro_Old.this.finish();
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
		}break;	

		case MSGBOX_NO_CAM_DATA: {
			AlertDialog.Builder builder = new AlertDialog.Builder(Intro_Old.this);
			
			dialog = builder.setMessage("\uce74\uba54\ub77c \uc815\ubcf4\uac00 \ub4f1\ub85d\ub418\uc9c0 \uc54a\uc740 \uae30\uae30\uac00 \uc788\uc2b5\ub2c8\ub2e4. \ud655\uc778 \ud558\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.") 
			.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intro_Old.this.finish();
				}
			})
			.create();
		}break;			

		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	public class ViewerServerThread extends Thread {
		/**
		 * step_cnt selects the state (0 connect, 1 list, 2 service types, 3 done); try_cnt counts
		 * consecutive failures in the current state.
		 */
		int step_cnt = 0, try_cnt = 0;
		int current_index = 0;

		/**
		 * Last socket result. sendFailedMessage reads it later on the UI thread to choose the
		 * dialog.
		 */
		private int	return_value = 0;
		
		/**
		 * Clearing the flag ends run() only after the current step and its sleep finish.
		 */
		public void stopThread(){
			thread_flag = false;
			
			if(pro_connect != null)
				pro_connect.cancel();			
		}
		
		private void sendFailedMessage(){
			if(thread_flag == true)
			{
				// The dialog and timer calls run on the main thread through mHandler. The loop
				// keeps retrying the current step until this runnable clears the flag.
				mHandler.post(new Runnable() {
					public void run() {	
						
						packet_handler.removeCallbacks(packetTimeout_timer);
						
						if(thread_viewer_server != null)
							thread_viewer_server.stopThread();

						if(return_value == Const_ViewerServer_Old.VWSERVER_NO_CAMDATA)
							showDialog(MSGBOX_NO_CAM_DATA);	
						else
							showDialog(MSGBOX_CONNECT_FAIL_TO_SERVER);
					}});
			}
		}
		
		public void run() {
			// Each pass does one step and then sleeps 200 ms.
			while(thread_flag == true)
			{
				if(step_cnt == 0) {
					return_value = class_socket.createSocket();
					if(return_value < 0)
						sendFailedMessage();
					else
					{
						// Removes any earlier timer first so only one timeout is pending; each
						// retry of step 0 restarts the 15 s.
						packet_handler.removeCallbacks(packetTimeout_timer);
						packet_handler.postDelayed(packetTimeout_timer, 15000);					
						
						return_value = class_socket.requestCNTList();
						if(return_value < 0){
							try_cnt++;
							// The failure is sent on the 11th consecutive failed request; the step
							// stays at 0, so each retry opens the socket again.
							if(try_cnt > 10)
								sendFailedMessage();
						} else {
							step_cnt++;
							try_cnt = 0;
						}					
					}
				} else if(step_cnt == 1) { // cnt list 
					return_value = class_socket.recvCNTList();
					if(return_value < 0){
						// An empty list is not an error: step 2 is skipped and login still
						// follows.
						if(return_value == Const_ViewerServer_Old.VWSERVER_NO_DATA)
						{
							MainApp.ListEmpty = true;
							step_cnt = 3;
						}
						else
						{
							try_cnt++;
							if(try_cnt > 10)
								sendFailedMessage();
						}
					} else {
						try_cnt = 0;
						// When saveCNTData returns 0, no service-type request is sent, yet the
						// step still advances.
						return_value = class_socket.saveCNTData();
						if(return_value > 0)
							return_value = class_socket.requestServiceType(current_index);
						
						if(return_value < 0)
							sendFailedMessage();
						
						step_cnt++;
					}					
				} else if(step_cnt == 2) { // cnt type list
					return_value = class_socket.recvServiceType(current_index);
					if(return_value < 0){
						sendFailedMessage();
					} else {						
						// With 3 entries, indexes 0, 1 and 2 are received in turn; the socket
						// closes after index 2.
						if(current_index == (class_socket.getListSize() - 1)) { 
							return_value = class_socket.closeSocket();
							step_cnt ++;
						} else {
							current_index++;
							return_value = class_socket.requestServiceType(current_index);
							if(return_value < 0)
								sendFailedMessage();
						}
					}					
				} else if(step_cnt == 3) { // complete					
					packet_handler.removeCallbacks(packetTimeout_timer);
					// Runs after the timer is removed and before login so the next screen gets the
					// filtered data.
					class_socket.filterData();
					
					if(thread_viewer_server != null)
						thread_viewer_server.stopThread();
					
					login();
				}
				
				SystemClock.sleep(200);
			}	
		}	
	}
}
