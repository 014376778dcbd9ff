/*
 * Splash screen that logs in to the viewer server and receives the connection list before
 * ConnItemListView opens. onCreate builds a Socket_ViewerServer from either the Pos_ or the Login_
 * credentials, depending on MainApp.Pos_flag, shows a progress dialog and starts
 * ViewerServerThread. The thread passes through step_cnt 0 to 3 every 200 ms: connect and request
 * auth, receive auth, request and receive the list, then login. The activity's thread_flag field
 * ends the loop, and packetTimeout_timer aborts the whole login if it is not removed within 60
 * seconds. Failures go through sendFailedMessage, which picks a dialog on the UI thread, and the
 * OK button of every error dialog finishes the activity.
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
import android.widget.Toast;

import co.kr.s1.viewerserver.lib.Const_ViewerServer;
import co.kr.s1.viewerserver.lib.file.Socket_ViewerServer;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;

public class Intro_New extends Activity
{
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE = 1;
	private String TAG;
	private boolean _DEBUG;
	private ProgressDialog pro_connect;
 
	/**
	 * Negative dialog ids, kept apart from MSGBOX_EXIT_YES_NO_MESSAGE and matched in
	 * onCreateDialog.
	 */
	private static final int MSGBOX_CONNECT_FAIL_TO_SERVER = -1;
	private static final int MSGBOX_CONNECT_FAIL_TO_INTERNET = -2;
	private static final int INPUT_PHONE_NUMBER = -3;
	private static final int MSGBOX_NO_CAM_DATA = -4;
	public static final int MSGBOX_INVALID_ID = -5;
	public static final int MSGBOX_INVALID_PWD = -6;
	public static final int MSGBOX_INVALID_ID_OR_PWD = -7;
	public static final int MSGBOX_CNTLIST_SIZE_ERROR = -8;
	private static final int DEBUG_VERSION		= 2;
	private final int DVR_TYPE_MAX = 100;
	
	/**
	 * Static so that the timeout Runnable, onDestroy and the thread's own callbacks can all reach
	 * the running instance.
	 */
	private static ViewerServerThread thread_viewer_server = null;
	private Handler mHandler = new Handler();
	Socket_ViewerServer class_socket = null;
	/**
	 * Holds only packetTimeout_timer, so removeCallbacks on it affects nothing else.
	 */
	Handler packet_handler = new Handler();

	private static String m_str_phoneNumber = null;
	/**
	 * Loop condition of ViewerServerThread; stopThread clears it, and the flag is shared with the
	 * activity.
	 */
	private boolean thread_flag;
	
	public Intro_New()
	{
		_DEBUG = false;
		TAG = "intro"; 
		pro_connect = null;
		thread_flag = true;
	}

	/**
	 * Runs on the UI thread 60 seconds after it is posted, stops the login thread (which also
	 * cancels the progress dialog) and reports a server failure.
	 */
	private Runnable packetTimeout_timer = new Runnable() {
		@Override
		public void run() {

			thread_viewer_server.stopThread();
			showDialog(MSGBOX_CONNECT_FAIL_TO_SERVER);
			packet_handler.removeCallbacks(packetTimeout_timer);
		}
	};

	/**
	 * Stops the loop and removes the pending timeout so neither reaches the activity after it is
	 * destroyed.
	 */
	protected void onDestroy()
	{
		if (pro_connect != null)
			pro_connect.cancel();
		if (thread_viewer_server != null)					
		thread_viewer_server.stopThread();
		packet_handler.removeCallbacks(packetTimeout_timer);
		
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)  
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.intro_new);
		
		ImageView img = (ImageView)findViewById(R.id.intro_img_view);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.i_dialog_intro_dlg);
		img.setImageBitmap(bm);
		
		// Chooses which credential pair the server login uses.
		if (MainApp.Pos_flag)
			class_socket = new Socket_ViewerServer(MainApp.Pos_LoginID, MainApp.Pos_LoginPWD);
		else 
			class_socket = new Socket_ViewerServer(MainApp.Login_id, MainApp.Login_pwd);
		// Not cancelable by the user; it is closed by stopThread or onDestroy.
		pro_connect = ProgressDialog.show(Intro_New.this, null, "영상 서버 접속 중", true, false);

		thread_viewer_server = new ViewerServerThread();
		thread_viewer_server.start();

	}

	public class ViewerServerThread extends Thread {
		/**
		 * step_cnt is the current login stage (0 to 3); try_cnt counts consecutive failures within
		 * that stage.
		 */
		int step_cnt = 0;
		int try_cnt = 0;
		int current_index = 0;
		/**
		 * Last code from Socket_ViewerServer, later read on the UI thread by sendFailedMessage's
		 * Runnable.
		 */
		private int return_value = 0;
		/**
		 * Called from the UI thread and from this thread; the loop ends after its current pass.
		 */
		public void stopThread() 
		{
			thread_flag = false;
			if (pro_connect != null)
				pro_connect.cancel();
		}

		/**
		 * Posts only while the loop is still running; the loop keeps going until the posted
		 * Runnable calls stopThread.
		 */
		private void sendFailedMessage() {
			if (thread_flag) {
				mHandler.post(new Runnable() {
					public void run() {
						packet_handler.removeCallbacks(packetTimeout_timer);
						
						if (thread_viewer_server != null)
							thread_viewer_server.stopThread();

						// Known codes get their own dialog; any other code shows a toast with the
						// number, then the generic server-failure dialog.
						if (return_value == Const_ViewerServer.VWSERVER_NO_CAMDATA) {
							showDialog(MSGBOX_NO_CAM_DATA);
						} else if (return_value == Const_ViewerServer.VWSERVER_PACKET_INVALID_ID) {
							showDialog(MSGBOX_INVALID_ID);
						} else if (return_value == Const_ViewerServer.VWSERVER_PACKET_INVALID_PW) {
							showDialog(MSGBOX_INVALID_PWD);
						} else if (return_value == Const_ViewerServer.VWSERVER_PACKET_INVALID_ID_OR_PW) {
							showDialog(MSGBOX_INVALID_ID_OR_PWD);
						} else if (return_value == Const_ViewerServer.VWSERVER_RECV_CNTLIST_SIZE_ERROR) {
							showDialog(MSGBOX_CNTLIST_SIZE_ERROR);
						} else {
							Toast.makeText(Intro_New.this, "오류코드 : " + return_value, Toast.LENGTH_LONG).show();

							showDialog(MSGBOX_CONNECT_FAIL_TO_SERVER);
						}
					}
				});
			}
		}

		@Override
		public void run()
		{
			while(thread_flag)
			{
				// Step 0: a negative createSocket result is a failed try. Failure is reported once
				// try_cnt exceeds 10, i.e. on the 11th consecutive miss, about 2.2 s at 200 ms per
				// pass.
				if(step_cnt == 0)
				{
					return_value = class_socket.createSocket();

					if (return_value < 0) 
					{
						try_cnt++;

						if (try_cnt > 10) 
							sendFailedMessage();
					} else {
						try_cnt = 0;
						// Removing before posting leaves exactly one pending 60-second timeout,
						// restarted each time a socket is created.
						packet_handler.removeCallbacks(packetTimeout_timer);
						packet_handler.postDelayed(packetTimeout_timer, 60000);
						// A failed auth request counts toward the same try_cnt, and since step_cnt
						// stays 0 the next pass creates the socket again.
						return_value = class_socket.requestAuth();

						if (return_value < 0) 
						{
							try_cnt++;

							if (try_cnt > 10) 
								sendFailedMessage();
						} 
						else 
						{
							step_cnt++;
							try_cnt = 0;
						}
					}
				}
				else if (step_cnt == 1) 
				{
					return_value = class_socket.recvAuth();
				
					if (return_value < 0) 
					{
						// No registered device skips the list stages; ListEmpty lets
						// CamListView_ITX tell an empty account apart from a missing list.
						if (return_value == Const_ViewerServer.VWSERVER_PACKET_NOT_EXIST_DEVICE) 
						{
							// 등록된 기기 목록이 비어 있음
							MainApp.ListEmpty = true;
							step_cnt = 3;
							
						} 
						else if (return_value == Const_ViewerServer.VWSERVER_PACKET_INVALID_ID
								|| return_value == Const_ViewerServer.VWSERVER_PACKET_INVALID_PW
								|| return_value == Const_ViewerServer.VWSERVER_PACKET_INVALID_ID_OR_PW) {
							// Credential errors are reported at once, without retrying.
							sendFailedMessage();
						} 
						else 
						{
							try_cnt++;

							if (try_cnt > 10) 
								sendFailedMessage();
						}
					} 
					else 
					{
						try_cnt = 0;
						return_value = class_socket.requestCNTList();

						// The stage advances even after a failed request; sendFailedMessage then
						// ends the loop from the UI thread.
						if (return_value < 0)
							sendFailedMessage();

						step_cnt++;
					}
				} 
				else if (step_cnt == 2) 
				{
					return_value = class_socket.recvCNTList();

					if (return_value < 0)
						sendFailedMessage();

					step_cnt++;
				} 
				else if (step_cnt == 3) 
				{
					// Step 3: the timeout is cleared and the flag cleared, so this is the loop's
					// last pass.
					packet_handler.removeCallbacks(packetTimeout_timer);
					if (thread_viewer_server != null)
						thread_viewer_server.stopThread();
					
					login();
				}
				// 200 ms pause between passes, retries included.
				SystemClock.sleep(200);		// 0.2초 대기
			}
		}
	}
	
	/**
	 * Opens the connection list, then closes the intro with result -1, the value of
	 * Activity.RESULT_OK.
	 */
	private void login()
	{
		Intent intent_new = new Intent(this, ConnItemListView.class);
		startActivity(intent_new);
		setResult(-1);
		finish();
	}
	
	/**
	 * Each error dialog's OK finishes the intro; the exit dialog finishes only on OK, and its
	 * cancel button just closes it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		AlertDialog dialog = null;

		switch (id) 
		{			
			case MSGBOX_EXIT_YES_NO_MESSAGE:
				dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.program_exit_item_view)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
					}
				})
				.create();
				break;
	
			case MSGBOX_CONNECT_FAIL_TO_SERVER:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.connect_fail_s1_view)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							finish();
						}
					})
					.create();
	
				break;

			case MSGBOX_CONNECT_FAIL_TO_INTERNET:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.connect_fail_internet)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							 finish();
						}
					})
					.create();
					break;

			case INPUT_PHONE_NUMBER:
				dialog = new AlertDialog.Builder(this)
					.setMessage("전화번호 확인이 불가능합니다. USIM 카드를 확인하세요.")
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							 finish();
						}
					})
					.create();
				break;
				
			case MSGBOX_NO_CAM_DATA :
				dialog = new AlertDialog.Builder(this)
				.setMessage("카메라 정보가 등록되지 않은 기기가 있습니다. 확인 하시기 바랍니다.")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();
				break;
				
			case MSGBOX_INVALID_ID :
				dialog = new AlertDialog.Builder(this)
				.setMessage("로그인 아이디가 맞지 않습니다.")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();
				break;
			
			case MSGBOX_INVALID_PWD :
				dialog = new AlertDialog.Builder(this)
				.setMessage("로그인 비밀번호가 맞지 않습니다.")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();
				break;
			
			case MSGBOX_INVALID_ID_OR_PWD :
				dialog = new AlertDialog.Builder(this)
				.setMessage("로그인 아이디 또는 비밀번호가 맞지 않습니다.")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();
				break;
				
			case MSGBOX_CNTLIST_SIZE_ERROR :
				dialog = new AlertDialog.Builder(this)
				.setMessage("접속한 아이디에 등록 가능한 기기수를 초과하였습니다. 확인 후 다시 시도하세요. ")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finish();
					}
				})
				.create();
				break;
		}
		return dialog;
	}
}
