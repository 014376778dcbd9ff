/*
 * Shows the registered controllers from Main_Structure as a tappable list and opens a viewer for
 * the chosen one. A Live or Search button press, or Pos mode set before onCreate, fills the
 * device_* fields and then starts Thread_CameraConnect. That thread looks up the controller's
 * address over DDNS and launches the viewer activity that matches the camera type. State is shared
 * through MainApp statics (cnt_selected, view_type, Pos_flag, isWifi) and the device_* fields.
 * Results come back through onActivityResult. Errors are shown as managed dialogs keyed by the
 * MSGBOX ids.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import co.kr.s1.DDNS.lib.file.Socket_DDNSConnect;
import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.FileUtil;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_ConnItemListView;
import com.s1.camviewer.idis.Act_S1CamView_IDIS;
import com.s1.camviewer.idis.Act_S1CamView_ITX;
import com.s1.camviewer.idis.Act_SearchView_IDIS;
import com.s1.camviewer.view.ListView_ArrayAdapter;
import com.s1.camviewer.view.Struct_ListText;

import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.util.ArrayList;

public class ConnItemListView extends Activity implements View.OnClickListener {
	
	/**
	 * Used as the log tag, and only when DEBUG_LOG is true.
	 */
	private String				TAG								= "main_list";
	private boolean 			DEBUG_LOG						=false;
	
	// value selected
	private String device_name = "";
	/**
	 * The MAC is the key for both the DDNS lookup and the stored ID/password pair.
	 */
	private String device_mac = "";
	private String device_id = "";
	private String device_pass = "";
	/**
	 * The IP and ports are filled by connectDDNS and then copied into the viewer intent's extras.
	 */
	private String device_ip = "";
	private int device_port = 0;
	private int device_port2 = 0;
	/**
	 * Set only when the camera type is IDIS DVR; otherwise it keeps its last value, which starts
	 * at 0.
	 */
	private int search_port = 0;
	/**
	 * Position of the last tapped row. It starts at 0, so the buttons act on the first controller
	 * until a row is tapped.
	 */
	private int device_index = 0;
	private boolean is_local = false;

	/**
	 * Captured on the first row tap and reused afterwards to repaint the visible rows.
	 */
	private AdapterView<?> av = null;
	private FileUtil fileutil = new FileUtil();
	
	// DDNS Socket Class
	private Socket_DDNSConnect class_ddns_socket = null;
		
	// connection thread
	Thread_CameraConnect thread_connect = null;

	// MsgBOX INDEX - DON'T CREATE DUPLICATE
	private static final int	MSGBOX_DDNS_FAIL					= 1;
	/**
	 * These ids are passed to showDialog and matched in onCreateDialog. Activity builds a managed
	 * dialog once per id and reuses it, so two messages sharing an id would show the same dialog.
	 */
	private static final int	MSGBOX_INVALID_PASS					= 2;
	private static final int	MSGBOX_EMPTY_PASS					= 3;
	private static final int	MSGBOX_CAMERA_FAIL					= 4;
	private static final int	MSGBOX_UNREGISTERED_PHONE			= 5;
	private static final int	MSGBOX_CONNECT_FAIL_TO_CAMERA		= 6;
	private static final int	MSGBOX_DISCONECT_TO_CAMERA			= 7;
	private static final int	MSGBOX_FILE_ERROR					= 9;
	private static final int	MSGBOX_NO_CAM_DATA					= 10;
	private static final int	NotSupport							= 11;
	private static final int	MSGBOX_NO_MAC_REG					= 13;
	private static final int	MSGBOX_3G							= 14;
	private static final int	MSGBOX_NO_SEARCH_DEVICE				= 15;
	private static final int	MSGBOX_NO_CAMERA					= 16;
	private static final int	MSGBOX_CAMERA_NOT_REGISTER			= 17;	

	/**
	 * Cleared in onDestroy so the worker thread stops posting dialogs and the progress dialog is
	 * not shown once the screen is gone.
	 */
	private boolean	is_activity_alive = true;
	/**
	 * Makes onResume build the layout and list only once per instance, so returning from a viewer
	 * does not rebuild it.
	 */
	private boolean draw_UI_flag = true;
	
	/**
	 * These arrays are parallel and indexed by controller position. They stay null when no
	 * controllers are loaded.
	 */
	public String[]				cnt_list;
	public String[]				cnt_type;
	public String[]				cnt_mac;
	public static OutputStream		os								= null;
	
	private ListView 			listView;
	private int listCnt;
	
	ImageButton btn_setting, btn_search, btn_live;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Resets the shared selection so a later instance starts again at the first controller.
		MainApp.cnt_selected = 0;
		MainApp.cam_selected_index = 0;
		MainApp.cam_selected_num = 0;
		is_activity_alive = false;
				
		Main_Structure.free_struct();
		
		// Drops a pending watchdog so it cannot call stopThread or showDialog after the activity
		// is destroyed.
		packet_handler.removeCallbacks(packetTimeout_timer);
		
		if(thread_connect != null)
			thread_connect.stopThread();
		
		progress_cancel();
		
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no controllers and ListEmpty unset, this returns to login.
		if ( Main_Structure.getCNTSize() == 0 && !MainApp.ListEmpty) {
			Intent intent = new Intent( this, LoginView_New.class);
			startActivity(intent);
			finish();
			return;
		}
		
		// One DDNS socket per instance, reused by every retry in connectDDNS.
		class_ddns_socket = new Socket_DDNSConnect();
		is_activity_alive = true;
		
		if (MainApp.Pos_flag) {
			// In Pos mode, MainApp.Pos_Dvr_Mac names the controller to open directly, and the
			// credentials come from MainApp instead of the files. findDVR returns -1 when no
			// controller has that MAC.
			int index = findDVR();

			if ( index < 0 ) {
				MainApp.Pos_flag = false;
				showDialog(MSGBOX_NO_MAC_REG);
			} else {
				MainApp.cnt_selected = index;
				device_id = MainApp.Pos_DvrID;
				device_pass = MainApp.Pos_DvrPWD;
				device_mac = MainApp.Pos_Dvr_Mac;

				// On mobile data the connection waits for the user, because the OK button of the
				// MSGBOX_3G dialog is what calls run_connecting_thread.
				if (UtilityClass.test3G(this))
					showDialog(MSGBOX_3G);
				else
					run_connecting_thread();
			}
		}
	}

	private boolean convertingIDPWFile() {
		// Reads each controller's ID and password from the old per-name files. It rewrites them
		// keyed by MAC and then deletes the old files. With zero controllers it returns false and
		// leaves the files untouched.
		if(listCnt >= 1) {
			String[] temp_name = new String[listCnt];
			String[] temp_mac = new String[listCnt];
			String[] temp_id = new String[listCnt];
			String[] temp_pwd = new String[listCnt];
			
			for(int i=0;i<listCnt;i++) {
				temp_name[i] = cnt_list[i];
				temp_mac[i] = Main_Structure.getStr_CNTList(i).getMAC();
				temp_id[i] = fileutil.getID(temp_name[i]);
				temp_pwd[i] = fileutil.getPassword(temp_name[i]);
			}
			
			fileutil.FileConverting_SavePass(temp_mac, temp_id, temp_pwd, listCnt);
			fileutil.deleteOldIDFile();
			fileutil.deleteOldPWFile();
			
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
		// Pos mode skips the list screen entirely, because onCreate has already started the
		// connection.
		if (!MainApp.Pos_flag && draw_UI_flag) {
			setContentView(R.layout.m_conn_list);

			if(MainApp.checkMain())
				Toast.makeText(this, "check MainApp flags", Toast.LENGTH_LONG).show();
			
			btn_setting = (ImageButton) findViewById(R.id.btn_setting);
			btn_search = (ImageButton) findViewById(R.id.btn_search);
			btn_live = (ImageButton) findViewById(R.id.btn_live);
			
			btn_setting.setOnClickListener(this);
			btn_search.setOnClickListener(this);
			btn_live.setOnClickListener(this);
			
			// filter data from controller structure
			filter_list_data();
			// connect with list
			show_list();
			
			// init fileutill and converting id pw file
			if(fileutil.Init()) {
				// Runs after filter_list_data and show_list because it reads cnt_list and listCnt,
				// which those two fill.
				convertingIDPWFile();
			}
			
			draw_UI_flag = false;
		}

		super.onResume();
	}

	private int findDVR() {
		// Linear scan where the first matching MAC wins. As a side effect it stores that
		// controller's name in MainApp.Pos_Location.
		int index = -1;
		for (int i = 0; i < Main_Structure.getCNTSize(); i++) {
			if ( Main_Structure.getStr_CNTList(i).getMAC().equals(MainApp.Pos_Dvr_Mac)) {
				MainApp.Pos_Location = Main_Structure.getStr_CNTList(i).getControllerName();
				index = i;
				break;
			}
		}
		
		return index;
	}

	@Override
	public void onClick(View v) {
		// device_index defaults to 0, so the first entry is used until a list row is tapped.
		// With no controllers loaded (cnt_list null) the buttons do nothing.
		if (cnt_list == null)
			return;
		// Credentials are looked up by MAC on every press. If Init_New fails, device_id and
		// device_pass keep whatever an earlier press, Pos mode or an ItemInfoView result left in
		// them.
		device_name = cnt_list[device_index];
		device_mac = Main_Structure.getStr_CNTList(device_index).getMAC();
		if(fileutil.Init_New()) {
			device_id = fileutil.getNewIDPW(device_mac)[0];
			device_pass = fileutil.getNewIDPW(device_mac)[1];
		}
		
		if (v == btn_setting) {	// SETTING BTN
			if (!is_local) {
				// check_Camratype returns 0 when no camera data exists. The info screen opens only
				// for a non-empty controller name.
				int ret = UtilityClass.check_Camratype();
				if(ret == 0)
					showDialog(MSGBOX_NO_CAM_DATA);
				else if (!"".equals(device_name)) {
					Intent intent = new Intent(this, ItemInfoView.class);
					if (intent != null) {
						intent.putExtra("Pass", device_pass );	// ID, PASS
						intent.putExtra("MAC", device_mac );	// ID, PASS
						intent.putExtra("Name", device_name);	// ID, PASS
						intent.putExtra("Id", device_id);
						startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_ITEMINFORVIEW);
					}
				}
			}
		} else if (v  == btn_search) {
			// The camera count is checked on MainApp.cnt_selected, which a row tap updates
			// together with device_index.
			if ( Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize() == 0 ) {
				showDialog(MSGBOX_CAMERA_NOT_REGISTER);
			} else {
				btn_search.requestFocus();
				int ret = UtilityClass.check_Camratype();
				// Search is offered only for the IDIS DVR type. The IDIS NVR type also gets
				// MSGBOX_NO_SEARCH_DEVICE here.
				if ( ret != Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS ) {
					showDialog(MSGBOX_NO_SEARCH_DEVICE);
				} else {
					MainApp.view_type = Const_ConnItemListView.VIEW_TYPE_SEARCH;
					MainApp.cam_selected_index = 0;
					MainApp.cam_selected_num = 0;
		
					// isWifi records the network choice in MainApp. The MSGBOX_3G dialog then
					// decides whether to connect at all.
					if (UtilityClass.test3G(ConnItemListView.this)) {
						MainApp.isWifi = false;
						showDialog(MSGBOX_3G);
					} else {
						MainApp.isWifi = true;
						run_connecting_thread();
					}
				}
			}
		} else if (v == btn_live) {
			if ( Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize() == 0 ) {
				showDialog(MSGBOX_CAMERA_NOT_REGISTER);
			} else {
				MainApp.view_type = Const_ConnItemListView.VIEW_TYPE_LIVE;
				MainApp.cam_selected_index = 0;
				MainApp.cam_selected_num = 0;
				btn_live.requestFocus();
				
				if (UtilityClass.test3G(ConnItemListView.this)) {
					MainApp.isWifi = false;
					showDialog(MSGBOX_3G);
				} else {
					MainApp.isWifi = true;
					run_connecting_thread();
				}
			}
		}
	}
	
	private void run_connecting_thread() {
		// A type of 0 returns silently. Outside local mode, an empty ID or password shows
		// MSGBOX_EMPTY_PASS, and no thread is started.
		int ret = UtilityClass.check_Camratype();

		if (ret == 0) 
			return;
		// 웹접속으로 접속할 경우 ID, password 값이 없어도 접속할 수 있도록 함
		if (!is_local && (device_id.equals("") || device_pass.equals("")))
			showDialog(MSGBOX_EMPTY_PASS);
		else {
			// The progress dialog is shown before the thread starts, so the thread's
			// progress_cancel has something to dismiss.
			progress_start();
			thread_connect = new Thread_CameraConnect();
			thread_connect.start();		
		}
	}

	

	// PROGRESS_START
	private static ProgressDialog pro_connect = null;
	/**
	 * Created when the activity is constructed, on the main thread, so the runnables posted to it
	 * run there.
	 */
	Handler handler_timer_remove_progress = new Handler();

	private void progress_start() {
		if (is_activity_alive)
			pro_connect = ProgressDialog.show(ConnItemListView.this, null, "카메라 접속중", true, false);
		
		// Dismisses the progress dialog after 30 seconds even if the connection thread is still
		// working.
		handler_timer_remove_progress.postDelayed(timer_remove_progress, (30 * 1000));
	}

	private Runnable	timer_remove_progress	= new Runnable() {
		public void run() {
			// Posts the cancel back onto the same handler and removes any further pending copy of
			// this timer.
			handler_timer_remove_progress.post(new Runnable() {
				public void run() {
					if (pro_connect != null)
						pro_connect.cancel();
				}
			});
			handler_timer_remove_progress.removeCallbacks(timer_remove_progress);
		}
	};

	private void progress_cancel() {
		// Removing the timer first stops a stale 30-second timer from cancelling a progress dialog
		// shown by a later connection.
		handler_timer_remove_progress.removeCallbacks(timer_remove_progress);

		if (pro_connect != null)
			pro_connect.cancel();
	}

	Handler	packet_handler	= new Handler();

	/**
	 * A 30-second watchdog armed by the thread. When it fires, it clears the thread's flag, which
	 * suppresses the thread's own failure dialog, and shows the disconnect message. The thread's
	 * blocking calls keep running.
	 */
	private Runnable	packetTimeout_timer	= new Runnable() {
		public void run() {
			thread_connect.stopThread();
			showDialog(MSGBOX_DISCONECT_TO_CAMERA);
			packet_handler.removeCallbacks(packetTimeout_timer);
		}
	};

	/********************************************************************************************************************
	 * THREAD
	 ********************************************************************************************************************/
	class Thread_CameraConnect extends Thread {
		/**
		 * Checked only before dialogs are posted. Clearing it does not interrupt DDNS calls,
		 * sleeps or activity launches.
		 */
		private boolean	thread_flag	= true;

		public void stopThread() {
			thread_flag = false;
		}

		@Override
		public void run() {
			boolean rtn_value = true;
			int ret = UtilityClass.check_Camratype();

			// Removing before posting keeps at most one watchdog pending across repeated connects.
			packet_handler.removeCallbacks(packetTimeout_timer);
			packet_handler.postDelayed(packetTimeout_timer, 30 * 1000);
			
			// Each call_* method resolves the address and starts a viewer. It returns false only
			// when connectDDNS fails, which leads to the MSGBOX_DDNS_FAIL dialog below.
			switch (ret) {
			case 0:	// no camera data
				if (is_activity_alive && thread_flag) {
					handler_thread.post(new Runnable() {
						@Override
						public void run() {
							showDialog(MSGBOX_NO_CAM_DATA);
						}
					});
				}
				break;
			case Const_ConnItemListView.CAMERA_TYPE_IP_CAMERA:
				rtn_value = call_IPCamera();
				break;
			case Const_ConnItemListView.CAMERA_TYPE_SECOM_FREE:
				rtn_value = call_SecomFree();
				break;
			case Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS:
			case Const_ConnItemListView.CAMERA_TYPE_NVR_IDIS:
				rtn_value = call_IDSDVR();
				break;
			case Const_ConnItemListView.CAMERA_TYPE_DVR_ITX:
				rtn_value = call_ITXDVR();
				break;
			case Const_ConnItemListView.CAMERA_TYPE_NVR_ITX:
				rtn_value = call_ITXNVR();
				break;
			case Const_ConnItemListView.CAMERA_TYPE_SAMSUNG:
				// Parses the SDK level string. Above 10 it shows NotSupport and leaves rtn_value
				// true, so no DDNS failure dialog follows.
				if (Integer.parseInt(Build.VERSION.SDK) > 10)
					handler_thread.post(new Runnable() {
						@Override
						public void run() {
							showDialog(NotSupport);
						}
					});
				else
					rtn_value = call_SAMSUNG();
				break;
			}

			// The watchdog is removed as soon as the branch returns, so it fires only when the
			// branch takes more than 30 seconds.
			packet_handler.removeCallbacks(packetTimeout_timer);
			/** after finish process when return from camviewer activity change or finish activity */
			progress_cancel();

			if (!rtn_value) {
				if (is_activity_alive && thread_flag) {
					handler_thread.post(new Runnable() {
						// At the next execution point to update the UI
						@Override
						public void run() {
							showDialog(MSGBOX_DDNS_FAIL);
						}
					});
				}
			}
		}
	}

	/**
	 * Initialised when the activity is constructed, so the worker thread's posts run on the main
	 * thread, where showDialog must be called.
	 */
	Handler	handler_thread	= new Handler();

	
	private boolean call_SecomFree() {
		boolean rtn_value = true;
		Intent intent = new Intent(this, S1CamView_Free.class);
		if ( intent != null ) {
			// Same flow as call_IPCamera except for the target screen. Both look up the controller
			// with DDNS type 0.
			if (!connectDDNS(0))
				return false;
			intent.putExtra("IP", device_ip);
			intent.putExtra("Port", device_port);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_S1CAMVIEW);
		}
		return rtn_value;
	}
	
	private boolean call_IPCamera() {
		boolean rtn_value = true;
		Intent intent = new Intent(this, S1CamView.class);
		if ( intent != null ) {
			if (!connectDDNS(0))
				return false;
			intent.putExtra("IP", device_ip);
			intent.putExtra("Port", device_port);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_S1CAMVIEW);
		}
		return rtn_value;
	}
	
	private boolean call_IDSDVR() { 
		Intent intent = null;
		// view_type selects live or search. Any other value leaves the intent null, and the method
		// returns true without connecting.
		if (MainApp.view_type == Const_ConnItemListView.VIEW_TYPE_LIVE) {
			intent = new Intent(ConnItemListView.this, Act_S1CamView_IDIS.class);
		} else if (MainApp.view_type == Const_ConnItemListView.VIEW_TYPE_SEARCH) {
			intent = new Intent(ConnItemListView.this, Act_SearchView_IDIS.class);
		}
		if (intent != null) {
			if (!connectDDNS(0))
				return false;
			
			if (DEBUG_LOG) {
				Log.d(TAG, "device_ip = " + device_ip);
				Log.d(TAG, "device_port = " + device_port);
			}
			intent.putExtra("IP", device_ip);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			intent.putExtra("Port", device_port);
			intent.putExtra("SPort", search_port);			
			
			// Waits while the IDIS search core is still connected, checking every 500 ms. On the
			// 61st sleep cnt reaches 61, which posts MSGBOX_CAMERA_FAIL after about 30.5 seconds.
			// The viewer is started after the loop in either case.
			int cnt = 0;
			while ( cnt <= 60) {
				if ( !MainApp.idis_main.getSearchCore().isConnected() )
					break;
				SystemClock.sleep(500);
				cnt++;
				
				if ( cnt > 60 ) {
					handler_thread.post(new Runnable() {
						@Override
						public void run() {
							showDialog(MSGBOX_CAMERA_FAIL);
						}
					});
					break;
				}
			}
			
			startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_S1CAMVIEW);
		}
		return true;
	}
	
	private boolean call_ITXDVR() {
		Intent intent = new Intent(this, CamListView_ITX.class);
		if (intent != null) {
			// The same ITX type selects the DDNS lookup and is passed to the viewer.
			int itx_type = getItxType();
			if (!connectDDNS(itx_type))
				return false;
			
			// 이 장비 종류는 고정되어 있는 ID를 사용하도록 함.
			int cnt_type = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getServiceType();	
			// Service types 8, 9 and 10 use a fixed ID. Because this overwrites the device_id
			// field, the value stays until the next credential lookup.
			if(cnt_type == 8 || cnt_type == 9 || cnt_type == 10)
				device_id = "ADMIN";
			
			intent.putExtra("IP", device_ip);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			intent.putExtra("Port", device_port);
			intent.putExtra("itx_type", itx_type);
			startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_CAMLISTVIEW);
		}
		return true;
	}
	
	private boolean call_ITXNVR() {
		Intent intent = new Intent(this, Act_S1CamView_ITX.class);
		if (intent != null) {
			int itx_type = getItxType();
			if (!connectDDNS(itx_type))
				return false;
			
			if(DEBUG_LOG) {
				Log.d(TAG, "device_ip = " + device_ip);
				Log.d(TAG, "device_port = " + device_port);
				Log.d(TAG, "device_mac = " + device_mac);
				Log.d(TAG, "device_id = " + device_id);
			}
			
			intent.putExtra("IP", device_ip);
			intent.putExtra("MAC", device_mac);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			intent.putExtra("Port", device_port);
			startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_S1CAMVIEW);
		}
		return true;
	}
	
	private boolean call_SAMSUNG() {
		boolean rtn_value = true;
		Intent intent = new Intent(this, S1CamView_SAMSUNG.class);
		if ( intent != null ) {
			if (!connectDDNS(0))
				return false;
			
			if(DEBUG_LOG) {
				Log.d(TAG, "device_ip = " + device_ip);
				Log.d(TAG, "device_port = " + device_port);
				Log.d(TAG, "device_id = " + device_id);
			}
			
			intent.putExtra("IP", device_ip);
			intent.putExtra("MAC", device_mac);
			intent.putExtra("ID", device_id);
			intent.putExtra("PASS", device_pass);
			intent.putExtra("Port", device_port);
			intent.putExtra("Port2", device_port2);
			startActivityForResult(intent, Const_ActivityResult.REQUEST_CODE_S1CAMVIEW);
		}
		return rtn_value;
	}
	
	/**
	 * Service types 11, 19 and 20 give 0, and every other type gives 1. For example, 19 gives 0
	 * and 12 gives 1.
	 */
	private int getItxType() {
		return (    Main_Structure.getStr_CNTList(MainApp.cnt_selected).getServiceType() == 11 
				 || Main_Structure.getStr_CNTList(MainApp.cnt_selected).getServiceType() == 19
				 || Main_Structure.getStr_CNTList(MainApp.cnt_selected).getServiceType() == 20) ? 0 : 1;
	}
	
	/**
	 * Each stage runs only if the previous one returned a positive value, and any value of 0 or
	 * less skips to the retry. An attempt fails and retries (up to 11 attempts with 10 pauses of
	 * 500 ms, about 5 seconds) when a stage fails or a getter throws InvalidKeyException. It runs
	 * on the worker thread.
	 */
	private boolean connectDDNS(int type) {
		boolean rtn_value = false;
		int ret = 0;
		int try_cnt = 0;

		while (true) {
			ret = class_ddns_socket.DDNS_connectSocket(device_mac, type);

			if (ret > 0)
				ret = class_ddns_socket.DDNS_requestData();
			if (ret > 0)
				ret = class_ddns_socket.DDNS_RecvHeader();
			if (ret > 0)
				ret = class_ddns_socket.DDNS_RecvData();
			if (ret > 0)
				ret = class_ddns_socket.DDNS_closeSocket();

			if (ret > 0) {
				try {
					device_ip = class_ddns_socket.getCNT_IP(type);
					device_port = class_ddns_socket.getCNT_Port(type, UtilityClass.check_Camratype());
					// The search port is read only for IDIS DVR, and Port2 only for service type
					// 13.
					if (UtilityClass.check_Camratype() == Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS)
						search_port = class_ddns_socket.getCNT_SearchPort();
					if (Main_Structure.getStr_CNTList(MainApp.cnt_selected).getServiceType() == 13)
						device_port2 = class_ddns_socket.getCNT_Port2();
					
					rtn_value = true;
					break;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				}
			}

			try_cnt++;
			if (try_cnt > 10)
				break;
			SystemClock.sleep(500);
		}
		return rtn_value;
	}

	private void filter_list_data() {
		// With nSize 0 no arrays are allocated and the loop does not run, so cnt_list stays null.
		// onClick checks for that.
		int nSize = Main_Structure.getCNTSize();
		String[] temp = null;
		
		if (nSize > 0) {
			cnt_list = new String[nSize];
			cnt_type = new String[nSize];
			cnt_mac = new String[nSize];
		}

		temp = cnt_list;
		for (int i = 0; i < nSize; i++) {
			temp[i] = Main_Structure.getStr_CNTList(i).getControllerName();
			cnt_type[i] = checkCNTType(Main_Structure.getStr_CNTList(i).getServiceType());
			cnt_mac[i] = Main_Structure.getStr_CNTList(i).getMAC();
		}

	}

	/**
	 * Maps service types 1 to 20 to display labels. Any other number gets the fallback label from
	 * the default branch.
	 */
	private String checkCNTType(int type) {
		String cntType = "";
		switch (type) {
		case 1: cntType = "세콤아이네트(TSC-0925)"; break;
		case 2: cntType = "세콤리모콘(무선IP카메라)"; break;
		case 3: cntType = "세콤V 라이트"; break;
		case 4: cntType = "세콤아이프로(IDIS)"; break;
		case 5: cntType = "애니비젼(IDIS)"; break;
		case 6: cntType = "세콤아이스마트(IDIS)"; break;
		case 7: cntType = "IDIS DVR"; break;
		case 8: cntType = "세콤V 프리미엄"; break;
		case 9: cntType = "세콤V"; break;
		case 10: cntType = "세콤뷰"; break;
		case 11: cntType = "세콤아이 싱글"; break;
		case 12: cntType = "세콤24 DVR"; break;
		case 13: cntType = "세콤아이스마트(삼성)"; break;
		case 14: cntType = "돔  카메라(HD급)"; break;
		case 15: cntType = "돔 적외선 카메라(HD급)"; break;
		case 16: cntType = "적외선 카메라(HD급)"; break;
		case 17: cntType = "NVR(4CH))"; break;
		case 18: cntType = "NVR(8CH)"; break;
		case 19: cntType = "네트워크영상시스템"; break;
		case 20: cntType = "네트워크영상카메라"; break;
		default:
			cntType = "등록된 카메라가 없습니다.";
			break;
		}
		return cntType;
	}
	
	private void show_list() {
		// With no controllers, MSGBOX_UNREGISTERED_PHONE is shown, and its OK button finishes the
		// activity.
		listCnt = Main_Structure.getCNTSize();
		
		if(listCnt > 0) {
			listView = (ListView)this.findViewById(R.id.conn_list_item_view);
			ArrayList <Struct_ListText> list_temp = new ArrayList <Struct_ListText>();
			
			for(int i=0;i<listCnt;i++) {
				Struct_ListText temp = new Struct_ListText(cnt_list[i], cnt_type[i]);
				list_temp.add(temp);
			}
			final ListView_ArrayAdapter m_adapter = new ListView_ArrayAdapter(this, R.layout.conn_list_item_view, list_temp);
			listView.setAdapter(m_adapter);			
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					// The adapter keeps the selected position. The loop paints the visible rows
					// dark gray, and getChildAt returns null past the visible rows, hence the null
					// check.
					m_adapter.setSelectedPos(position);
					
					if(av == null)
						av = parent;
					
					for(int i=0;i<listCnt;i++) {
						if(av.getChildAt(i) != null ) 
							av.getChildAt(i).setBackgroundColor(Color.rgb(37, 37, 37));
					}
					av.invalidate();
					
					// device_index and MainApp.cnt_selected move together. onClick reads the first
					// for the name and MAC, and the second for the camera count.
					device_index = position;
					MainApp.cnt_selected = device_index;
					
					v.setBackgroundResource(R.drawable.list_itempress_middle);
				}
			});
		}
		else {
			showDialog(MSGBOX_UNREGISTERED_PHONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When ItemInfoView returns RESULT_OK, its edited ID and password replace the values held
		// in memory.
		if (requestCode == Const_ActivityResult.REQUEST_CODE_ITEMINFORVIEW) {
			if (resultCode == RESULT_OK) { 						// result OK
				device_pass = intent.getExtras().getString("device_pass");
				device_id = intent.getExtras().getString("device_id");
			}
			if (resultCode == Const_ActivityResult.RESULT_CODE_FINISH) { 								// exit
				finish();
			}
		} else if(requestCode == Const_ActivityResult.REQUEST_CODE_S1CAMVIEW) { 
			// In Pos mode, result 0 closes this screen and result 10 re-runs onResume. Pos_flag is
			// cleared after both checks, so later viewers opened from the list do not close it.
			if (resultCode == 0 && MainApp.Pos_flag)			// exit
				finish();
			if (resultCode == 10 && MainApp.Pos_flag)
				onResume();
			MainApp.Pos_flag = false;
			
			if (resultCode == Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA)							
				showDialog(MSGBOX_CAMERA_FAIL);
			else if (resultCode == Const_ActivityResult.RESULT_CODE_INVALID_PASS)
				showDialog(MSGBOX_INVALID_PASS);
			else if (resultCode == Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA)
				showDialog(MSGBOX_DISCONECT_TO_CAMERA);
			else if (resultCode == Const_ActivityResult.RESULT_CODE_FINISH)
				finish();
		} else if(requestCode == Const_ActivityResult.REQUEST_CODE_CAMLISTVIEW) {
			if (resultCode == 0 && MainApp.Pos_flag)			// exit
				finish();
			if (resultCode == 10 && MainApp.Pos_flag)
				onResume();
			MainApp.Pos_flag = false;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Builds the dialog for an id the first time it is shown. Any id not listed here gets
		// null.
		Dialog dialog = null;
		
		switch (id) {
		// MsgBox_INDEX = MSGBOX_DDNS_FAIL
		case MSGBOX_DDNS_FAIL:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.connect_fail_ddns).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			break;
			
		case MSGBOX_DISCONECT_TO_CAMERA:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.connect_end_to_camera).setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		// MsgBox_INDEX = MSGBOX_INVALID_PASS
		case MSGBOX_INVALID_PASS:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.invalid_id_pwd).setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					}).create();
			break;
		// MsgBox_INDEX = MSGBOX_EMPTY_PASS
		case MSGBOX_EMPTY_PASS:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.set_id_pwd).setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		// MsgBox_INDEX = MSGBOX_CAMERA_FAIL
		case MSGBOX_CAMERA_FAIL:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.connect_fail_camera).setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// In Pos mode there is no list to return to, so acknowledging the
							// failure closes the activity.
							if (MainApp.Pos_flag)
								finish();
						}
					}).setNegativeButton("자세히보기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The detail button shows the disconnect reason reported by the IDIS
							// core.
							Toast.makeText(ConnItemListView.this, "오류코드 : " + MainApp.idis_main.getWhyDisconn(), Toast.LENGTH_LONG).show();
						}
					}).create();
			break;

		case MSGBOX_UNREGISTERED_PHONE:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.unregistered_phone).setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// No controllers means nothing to show, so OK closes the screen.
							finish();
						}
					}).create();
			break;

		case MSGBOX_FILE_ERROR:
			dialog = new AlertDialog.Builder(this).setMessage(R.string.file_error)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).create();
			break;

		case MSGBOX_NO_CAM_DATA:
			dialog = new AlertDialog.Builder(this).setMessage("접속한 영상기기에 등록된 카메라를 확인할 수 없습니다.\n카메라의 등록 목록이 확인되지 않을 경우에는  예시보안 고객센터 (0000-0000)로 연락하여 등록하시기 바랍니다.").setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
			
		case NotSupport:
			dialog = new AlertDialog.Builder(this).setMessage("현재 삼성 DVR은 안드로이드 2.3버전까지 지원하고 있습니다.").setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		
		case MSGBOX_NO_MAC_REG:
			dialog = new AlertDialog.Builder(this).setMessage("등록되지 않은 MAC 주소입니다. 확인하시기 바랍니다.").setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
			
		case MSGBOX_3G:									// 3G 접속중 인지 확인
			dialog = new AlertDialog.Builder(this).setMessage("무선랜 (Wi-Fi)에 연결되지 않았습니다. 이동통신사 무선인터넷으로 접속하시겠습니까? (가입하신 요금제에 따라 과금이 됩니다.)")
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirming continues over mobile data through the same path as on
							// Wi-Fi.
							run_connecting_thread();
						}
					})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancelling in Pos mode closes the activity, because no list screen
							// was built.
							if(MainApp.Pos_flag)
								finish();
						}
					}).create();
			break;
			
		case MSGBOX_NO_SEARCH_DEVICE:						// 해당 기기는 검색기능이 없습니다.
				dialog = new AlertDialog.Builder(this).setMessage("해당 기기는 검색기능을 제공하지 않습 니다. 확인하시기 바랍니다.").setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				break;
		
		case MSGBOX_NO_CAMERA:
			dialog = new AlertDialog.Builder(this).setMessage("연결된 카메라가 없습니다. 확인 하시기 바랍니다.").setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
			break;
			
		case MSGBOX_CAMERA_NOT_REGISTER:
			dialog = new AlertDialog.Builder(this).setMessage("카메라가 등록되지 않았습니다. 확인 하시기 바랍니다.").setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
			break;
		}
		
		return dialog;
	}
}
