/*
 * Shows the cameras of the connection entry picked earlier as a numbered list and opens the live
 * viewer for the tapped camera. onCreate reads the device address, credentials, port and itx_type
 * from the launching intent, and show_list fills the ListView from Main_Structure for
 * MainApp.cnt_selected. A tap records the position in MainApp.cam_selected_num, shows a progress
 * dialog and starts Camera_Connect. That thread opens and closes a socket to the device, then
 * starts S1CamView_ITX with the same extras, or posts a failure dialog. Result codes returned by
 * the viewer are turned into the message dialogs built in onCreateDialog.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.SocketConnect;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.view.CamListView_ArrayAdapter;

import java.net.Socket;
import java.util.ArrayList;

public class CamListView_ITX extends Activity{
	private String[] camera_list;
	private int itx_type;
	private static int cam_select;
	private boolean is_rtsp=false;
	private boolean _DEBUG = false;
	private Socket control_sock;
	/**
	 * Static, shown by the item click handler and dismissed by Camera_Connect on each of its exit
	 * paths.
	 */
	private static ProgressDialog pro;
	private String device_id = "";
	private String device_pass = "";
	private String device_ip = "";
	private String device_name = "";
	private static int device_port;
	private ListView listView;
	public String[] list;
	public String[] show_list;
	/**
	 * Cached from the first item click and reused afterwards to reset the row backgrounds.
	 */
	private AdapterView<?> av = null;
	/**
	 * Camera count of the selected entry, set by show_list; it also bounds the loop that resets
	 * row colours.
	 */
	int listCnt = 0;

	/**
	 * Created with the activity on the UI thread, so Runnables posted from Camera_Connect run
	 * where showDialog may be called.
	 */
	Handler handler = new Handler();
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int MSGBOX_DDNS_FAIL = 1;
	private static final int MSGBOX_INVALID_PASS = 2;
	private static final int MSGBOX_EMPTY_PASS = 3;
	private static final int MSGBOX_CAMERA_FAIL = 4;
	private static final int MSGBOX_UNREGISTERED_PHONE = 5;
	private static final int MSGBOX_DISCONECT_TO_CAMERA = 6;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Any configuration change delivered here opens ItemInfoView on top of this list.
		Intent intent = new Intent(this, ItemInfoView.class);
		
		if( intent != null )
			startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.m_cam_list);

		// With no connection entries and the list not flagged as empty by the intro screen, the
		// user goes back to login.
		if( Main_Structure.getCNTSize() == 0 && MainApp.ListEmpty == false)
		{
			Intent intent_new = new Intent(this, LoginView_New.class );
			// The result is set before finish so the caller's onActivityResult sees it, and the
			// return keeps onCreate from reading extras.
			setResult( Const_ActivityResult.RESULT_CODE_FINISH );
			startActivity(intent_new);
			finish();
			return;
		}
		
		ImageButton before_button = (ImageButton)findViewById(R.id.before_button);
	
		final Intent intent = getIntent();
	
		device_ip = intent.getStringExtra("IP");
		device_id = intent.getStringExtra("ID");
		device_pass = intent.getStringExtra("PASS");
		// A missing Port or itx_type extra becomes 0; Camera_Connect forwards all five values
		// unchanged.
		device_port = intent.getIntExtra("Port", 0);
		itx_type = intent.getIntExtra("itx_type", 0);

		show_list();
		
		before_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Same result code as the empty-list path in show_list; the back key returns 0
				// instead.
				setResult(10);
				finish();
			}
		});
		
	}

	/**
	 * Builds one label per camera as its 1-based index, three spaces and its name, so the camera
	 * at index 0 named "Door" shows as "1   Door". With no cameras the activity finishes with
	 * result 10.
	 */
	private void show_list()
	{
		// 카메라 리스트 읽기
		//=======================================
		listCnt = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize();
		
		if( listCnt > 0 )
		{
			listView = (ListView) findViewById(R.id.cam_list_item_view);
			ArrayList<String> list_temp = new ArrayList<String>();
	
			show_list = new String[listCnt];
			// 카메라 이름 모두 불러오기
			for( int i = 0; i < listCnt; i++ )
			{
				show_list[i] = new StringBuilder().append(i + 1).append("   ").append(
						Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(i).getCamName()).toString();
				
				list_temp.add(show_list[i]);
			}
			
			final CamListView_ArrayAdapter m_adapter = new CamListView_ArrayAdapter(this, R.layout.cam_list_item_view, list_temp);
			listView.setAdapter(m_adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// Lets the adapter know which row is selected.
					m_adapter.setSelectedPos(position);
					
					if (av == null)
						av = parent;
					
					// getChildAt indexes only the rows currently laid out, so the null check
					// covers lists with fewer visible children than listCnt.
					for (int i = 0; i < listCnt; i++)
						if (av.getChildAt(i) != null) 
							av.getChildAt(i).setBackgroundColor(Color.rgb(37, 37, 37));
					
					MainApp.cam_selected_num = position;
					v.setBackgroundResource(R.drawable.list_itempress_middle);	
					
					
					// Indeterminate and not cancelable, so it stays until Camera_Connect dismisses
					// it.
					pro = ProgressDialog.show(CamListView_ITX.this, null, "카메라 접속중", true, false);
					Camera_Connect cam_connect = new Camera_Connect();
					cam_connect.start();
				}
			});
		}
		else 
		{
			setResult(10);
			finish();
		}
	}

	/**
	 * Back sets result 0, finishes and returns false; every other key returns true and is treated
	 * as handled here.
	 */
	public boolean onKeyDown(int iKeyCode, KeyEvent event)
	{
		boolean bReturn = false;
		
		if (iKeyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(0);
			finish();
		}
		else
			bReturn = true;
		
		return bReturn;
    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes other than these three are ignored.
		if(resultCode==Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA){
			showDialog(MSGBOX_CAMERA_FAIL);
		}else if(resultCode==Const_ActivityResult.RESULT_CODE_INVALID_PASS){
			showDialog(MSGBOX_INVALID_PASS);
		}else if(resultCode==Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA){
			showDialog(MSGBOX_DISCONECT_TO_CAMERA);
		}
	}

	/**
	 * Runs off the UI thread because creating the socket blocks until it succeeds or fails.
	 */
	class Camera_Connect extends Thread{
		@Override
		public void run() {
			Intent intent = new Intent(CamListView_ITX.this,S1CamView_ITX.class);
			intent.putExtra("IP", device_ip);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			intent.putExtra("Port", device_port);
			intent.putExtra("itx_type", itx_type);
			try {
				// The socket is closed right after it connects, so it only confirms the device is
				// reachable before the viewer opens; the viewer receives the address through the
				// extras.
				SocketConnect mySocket = new SocketConnect(20000);
				control_sock = mySocket.createSocket(device_ip, device_port);
				if(control_sock.isConnected()){
					if(pro.isShowing()){
						pro.dismiss();
					}					
					
					control_sock.close();
					
					// The viewer's result comes back to onActivityResult under
					// REQUEST_CODE_S1CAMVIEW.
					startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_S1CAMVIEW);
				}else{
					if(pro.isShowing()){
						pro.dismiss();
					}
					// showDialog must run on the UI thread, so the failure dialog is posted
					// through handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(MSGBOX_CAMERA_FAIL);
						}
					});
				}
			}catch (NumberFormatException e){
				e.printStackTrace();
				if(pro.isShowing()){
					pro.dismiss();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(MSGBOX_CAMERA_FAIL);
					}
				});				
			}catch (Exception e) {
				if(pro.isShowing()){
					pro.dismiss();
				}
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(MSGBOX_CAMERA_FAIL);
					}
				});
			}
		}
	}
	
	/**
	 * Managed dialogs are built once per id and reused by later showDialog calls; an unknown id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;

		switch (id)
		{
			case MSGBOX_DDNS_FAIL:
				dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.connect_fail_ddns)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();		
				break;
			
	
			case MSGBOX_INVALID_PASS:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.invalid_id_pwd)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
					.create();
					
				break;
		
			case MSGBOX_EMPTY_PASS:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.set_id_pwd  )
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}
					})
					.create();
					
					break;
		
			case MSGBOX_CAMERA_FAIL:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.connect_fail_camera)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
					.create();
		
				break;
		
			case MSGBOX_UNREGISTERED_PHONE:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.unregistered_phone  )
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// Acknowledging the unregistered-phone message restarts this app's own
							// package.
							ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
							am.restartPackage(getPackageName());
						}
					})
					.create();
					
				break;
		
			case MSGBOX_DISCONECT_TO_CAMERA:
				dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.connect_end_to_camera  )
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					})
					.create();
					break;
			}

		return dialog;
	}
}
