/*
 * Plays live video from a multi-channel recorder over RTSP, four channels per swipeable gallery
 * page, where a double tap enlarges one channel. onCreate reads the selected device from
 * Main_Structure and the address and login from the launching Intent, builds one page per four
 * cameras, starts two self-reposting timers on mHandler, then starts a pipeline in which
 * ITXRTSPTask feeds ITXDecoder and ITXVideoViewDrawer paints the decoder's output queue onto the
 * current page. Those workers report connection state and wrong passwords through mHandler, which
 * sets mBconnected, the flag the timers and touch code read. Paging, double taps and the back key
 * call changeCamNum to change the channel bitmask, while view state lives in shared MainApp static
 * fields.
 */
package com.s1.camviewer.idis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Struct_CNTList;

import com.dallaria.android.ITXRTSPTask;
import com.dallaria.android.ITXVideoViewDrawer;
import com.dallaria.decoder.ITXDecoder;
import com.dallaria.stream.rtsp.client.DvrRtspClient;
import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_ConnItemListView;
import com.s1.camviewer.constant.Const_S1Viewer_ITX;

import java.util.ArrayList;

/****************************************************************************
	ITX 영상기기 실시간 보기 화면
		1. 비밀번호 체크 상태
		2. 네트워크 단절 상태
		3. 네트워크 연결 상태
*****************************************************************************/
public class Act_S1CamView_ITX extends Activity {
	private boolean DEBUG_LOG = false;
	private String TAG = "s1viewer_idis";

	// Dialog 관련정보
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE = 1;
	/**
	 * Dialog ids for showDialog, resolved in onCreateDialog; noActionTimer shows MSGBOX_NO_ACTION.
	 */
	private static final int MSGBOX_NO_ACTION = 2;

	LayoutInflater lInflater;
	private Adapter_MainView adapterView;
	private GalleryOneFling galleryView;
	private ScreenLayout_itx[] _screenLayout;
	// 영상기기의 IP주소, 아이디, 비밀번호, 포트번호를 저장할 변수들 입니다.
	private String mStr_ip;
	private String mStr_userid;
	private String mStr_pass;
	private String mStr_mac;

	private int mInt_port;
	/**
	 * Seconds counted by noActionTimer; touches while connected and the inactivity dialog's OK
	 * reset it to 0, and bufferTimer also reads it as the connect timeout.
	 */
	public int action_timer = 0;
	public int camera_timer = 0;

	private int dis_cnt = 0;

	// 무동작 시 자동 종료 기능입니다. (1초 단위로 증가하는 action_timer 기준)
	private final int CLOSE_TIME = 360; // 6분 뒤 종료
	private final int STATUS_TIME = 300; // 5분 뒤 유지 여부 확인

	// 15초 연결 체크 타임
	private final int CONNECT_TIME = 15;

	/**
	 * ITX 영상을 그려주는 객체
	 */
	private ITXVideoViewDrawer mITXvvdraw;
	private Thread mITXThread;

	// RTSP 수신 및 디코더
	private Thread mRTSPThread;
	private ITXRTSPTask mRTSPTask;
	private ITXDecoder mDecoder;

	/**
	 * Number of gallery pages, one per four camera slots, rounded up in onCreate.
	 */
	private int temp_screen_cnt = 1;
	private int current_page = 0;
	ProgressBar mProgressbar;
	/**
	 * Set and cleared by mHandler from worker messages, also cleared by changeCamNum; gates the
	 * timers, touch resets and onPause.
	 */
	boolean mBconnected = false;
	private int position = 0;

	/**
	 * Double-tap state: touch marks that a first tap ended at lastX/lastY, and doubleTimer clears
	 * all three after 500 ms.
	 */
	private boolean touch = false;
	private float lastX = 0;
	private float lastY = 0;

	/**
	 * 0 selects the /live stream, 1 the /live/second stream; also passed to ITXRTSPTask.
	 */
	private int mInt_type = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_main_itx);

		// is_one_cam 변수는 1캠무인 경우에만 저장되는 변수입니다.
		MainApp.is_one_cam = false;
		MainApp.is_idis_four_screen = true;
		MainApp.view_type = Const_ConnItemListView.VIEW_TYPE_LIVE;

		mProgressbar = (ProgressBar) findViewById(R.id.progressBar);

		Struct_CNTList temp_struct_cnt = new Struct_CNTList();
		temp_struct_cnt = Main_Structure
				.getStr_CNTList(MainApp.cnt_selected);

		// With no cameras the screen finishes at once and no timers or stream threads start, which
		// is why onDestroy null-checks the workers.
		if (temp_struct_cnt.getCamSize() == 0) {
			retResult(Const_ActivityResult.RESULT_CODE_CAMERA_NOT_REGISTER);
		} else {

			// 서비스 타입이 20인 경우 두 번째 스트림으로 접속
			if (temp_struct_cnt.getServiceType() == 20) {
				mInt_type = 1;
			} else {
				mInt_type = 0;
			}

			// Slot count comes from the last entry's ID, not the entry count: IDs 0, 2 and 5 give
			// 6 slots.
			MainApp.cam_array_size = temp_struct_cnt
					.getCamStruct(temp_struct_cnt.getCamSize() - 1).getID() + 1;

			// 4의 나누어 떨어지는 경우
			if (MainApp.cam_array_size % 4 == 0) {
				// Rounded-up division: 8 slots give 2 pages, 9 give 3.
				temp_screen_cnt = MainApp.cam_array_size / 4;
			} else {
				temp_screen_cnt = (MainApp.cam_array_size / 4) + 1;
			}

			// 접속 카메라가 하나인 경우 1캠모드로 동작
			if (MainApp.cam_array_size == 1) {
				MainApp.is_one_cam = true;
				MainApp.is_idis_four_screen = false;
			}

			/**
			 * 영상기기의 IP주소, 아이디, 비밀번호, 포트번호를 전달받는 인텐트 입니다.
			 */
			Intent intent = getIntent();

			mStr_ip = intent.getStringExtra("IP");
			mStr_userid = intent.getStringExtra("ID");
			mStr_pass = intent.getStringExtra("PASS");
			mStr_mac = intent.getStringExtra("MAC");
			mInt_port = intent.getIntExtra("Port", 0);

			// A missing Port extra reads as 0, so it and any value below 100 fall back to 5554.
			if (mInt_port < 100) {
				mInt_port = 5554;
			}

			/**
			 * 연결할 주소를 생성합니다.
			 */
			if (mInt_type == 0) {
				mStr_ip = "rtsp://" + mStr_ip + ":" + mInt_port + "/live";
			} else {
				mStr_ip = "rtsp://" + mStr_ip + ":" + mInt_port + "/live/second";
			}

			if (DEBUG_LOG) {
				Log.d(TAG, "device_ip = " + mStr_ip);
				Log.d(TAG, "device_mac = " + mStr_mac);
				Log.d(TAG, "device_id = " + mStr_userid);
				Log.d(TAG, "device_pass = ****");
				Log.d(TAG, "mInt_port = " + mInt_port);
			}

			/**
			 * 멀티 뷰를 위한 메소드입니다.
			 */
			setGalleryView();
			// run() is called directly so the first tick happens now, and each tick reposts itself
			// on mHandler; setGalleryView must come first because startRTSP hands
			// _screenLayout[current_page] to the drawer.
			bufferTimer.run();
			noActionTimer.run();
			startRTSP();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/* 뷰어 쪽 소스 1캠 멀티캠 처리하기 위해 추가된 함수 */
	private void changeCamNum(int port) {
		mITXvvdraw.setScreenView(_screenLayout[current_page]);

		DvrRtspClient client = mRTSPTask.getDvrClient();
		// Cleared so the progress bar shows again and touches stop resetting action_timer until
		// mHandler receives ITX_CONNECTED.
		mBconnected = false;
		if (client != null) {
			int mask = 0;

			// 4개의 화면인 경우
			if (port == -1) {
				// Each page owns four bits of the channel mask: page 0 is 15 (bits 0-3), page 1 is
				// 240 (bits 4-7), page 2 is 3840, page 3 is 61440 (bits 12-15); any other page
				// leaves the mask 0.
				if (current_page == 0) {
					mask = 15;
				} else if (current_page == 1) {
					mask = 240;
				} else if (current_page == 2) {
					mask = 3840;
				} else if (current_page == 3) {
					mask = 61440;
				}
				client.setVideoChannelMask(mask);
				// 1채널에서 전체화면에서 변경할 때 I프레임 강제로 받기
				client.setIFrameOnly(true);
			} else {
				// 1캠을 보는 경우
				mask = (int) Math.pow(2, port);
				// One bit for the chosen slot: slot 5 gives mask 32.
				client.setVideoChannelMask(mask);
				client.setIFrameOnly(false);
			}
			client.setVideoChannelMask(mask);
			mRTSPTask.reconfig();
		}
	}

	/**
	 * Double Tap Event가 발생했을 때 화면에 보여주는 처리를 하는 함수 입니다.
	 */
	private void processDoubleTap(int position) {
		// Acts only from four-screen view; the tile's position plus four per earlier page gives
		// the camera slot, e.g. page 1, tile 2 gives slot 6.
		if (MainApp.is_idis_four_screen) {
			MainApp.idis_cam_id = position;
			int array_index = MainApp.idis_cam_id + current_page * 4;

			// A tap past the last slot, or on a slot Main_Structure reports unavailable, leaves
			// the four-screen view unchanged.
			if (array_index < MainApp.cam_array_size && Main_Structure.checkCamAvaliable(MainApp.cnt_selected, array_index)) {
				MainApp.is_idis_four_screen = false;
				changeCamNum(array_index);
				_screenLayout[current_page].changeToOneScreen(position, false);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches before a connection do not reset action_timer, so they cannot delay
		// bufferTimer's connect timeout.
		if (mBconnected) {
			action_timer = 0;
		}
		// In one-camera view every touch is swallowed, so the gallery cannot page.
		if (MainApp.is_idis_four_screen == false) {
			return false;
		}
		current_page = galleryView.getSelectedItemPosition();
		// After a swipe to a new page, the channel mask switches to that page's four channels.
		if (current_page != previous_page) {
			changeCamNum(-1);
		}
		previous_page = current_page;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While a finger is down, packets are ignored and drawing pauses; ACTION_UP or
			// ACTION_CANCEL resumes both.
			mRTSPTask.setIgnorePacket(true);
			mITXvvdraw.setPause(true);
			mfTouchX = ev.getX();
			mfTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
			// the gesture was taken away (no up follows): video goes on
			mRTSPTask.setIgnorePacket(false);
			mITXvvdraw.setPause(false);
			break;
		case MotionEvent.ACTION_UP:
			mRTSPTask.setIgnorePacket(false);
			mITXvvdraw.setPause(false);
			// A first tap stores its position and arms doubleTimer; a second ACTION_UP before that
			// timer fires is a double tap if its ACTION_DOWN point lies close to the first tap.
			if (touch) {
				if (checkDouble(mfTouchX, mfTouchY)) {
					if (MainApp.is_idis_four_screen) {
						position = UtilityClass.posInScreen(mfTouchX, mfTouchY);
						MainApp.cam_selected_num = position
								+ (current_page * 4);
						processDoubleTap(position);
					}
				}
				touch = false;
				lastX = 0;
				lastY = 0;
			} else {
				lastX = ev.getX();
				lastY = ev.getY();
				touch = true;
				// After 500 ms doubleTimer forgets the first tap, so slower taps count as two
				// single taps.
				doubleTapHandler.postDelayed(doubleTimer, 500);
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private float mfTouchX = 0;
	private float mfTouchY = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves the screen from four-screen view or with a single camera; from an
			// enlarged channel it returns every page to four-screen view and restores the page's
			// channel mask.
			if (MainApp.is_idis_four_screen
					|| MainApp.cam_array_size <= 1
					|| MainApp.is_one_cam) {
				// 메인으로 나가기
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				finish();
			} else {
				// 보고 있는 화면을 4분할 화면으로 변경
				for (int i = 0; i < temp_screen_cnt; i++) {
					_screenLayout[i].changeToFourScreen();
				}
				MainApp.is_idis_four_screen = true;
				changeCamNum(-1);
				MainApp.idis_cam_id = 0;
				galleryView.setSelection(current_page, false);
			}
			MainApp.is_idis_four_screen = true;
		}
		// Returns true for every key, so no key reaches the default Activity handling.
		return true;
	}

	private void retResult(int mode) {
		setResult(mode);
		finish();
	}

	@Override
	protected void onPause() {
		// Leaving the screen while streaming finishes it with the unnamed code 10; before a
		// connection it stays, and the mHandler timers keep running while paused.
		if (mBconnected) {
			retResult(10);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// These null checks cover the no-camera path in onCreate, where startRTSP never ran.
		if (mITXvvdraw != null) {
			mITXvvdraw.setRunning(false);
		}
		if (mDecoder != null) {
			mDecoder.setRunning(false);
		}
		if (mRTSPTask != null) {
			mRTSPTask.setDisconnect();
		}
		// Both timers repost on mHandler, so removing them stops further ticks after destruction.
		mHandler.removeCallbacks(bufferTimer);
		mHandler.removeCallbacks(noActionTimer);
		super.onDestroy();
	}

	/**
	 * Created on the main thread and handed to the drawer and RTSP task, so their status messages
	 * are handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Const_S1Viewer_ITX.ITX_WRONG_PASSWORD) {
				String temp_string = "wrong password";
				Toast toast = Toast.makeText(Act_S1CamView_ITX.this,
						temp_string, Toast.LENGTH_SHORT);
				toast.show();
				retResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
			} else if (msg.what == Const_S1Viewer_ITX.ITX_CONNECTED) {
				mBconnected = true;
			} else if (msg.what == Const_S1Viewer_ITX.ITX_DISCONNECTED) {
				mBconnected = false;
			}
		}
	};

	private Runnable bufferTimer = new Runnable() {

		public void run() {
			// 연결되면 연결 체크 타이머 종료
			if (mBconnected) {
				// Once connected it stops for good; a later ITX_DISCONNECTED does not restart it.
				mHandler.removeCallbacks(this);
			} else {
				// Polls every 100 ms; since noActionTimer adds 1 to action_timer per second,
				// failure comes once it reaches 16, about 16 seconds after start.
				if (action_timer > CONNECT_TIME) {
					mHandler.removeCallbacks(this);
					mHandler.removeCallbacks(noActionTimer);
					retResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
				} else {
					mHandler.postDelayed(bufferTimer, 100);
				}
			}
		}
	};

	private Runnable noActionTimer = new Runnable() {
		public void run() {
			if (mBconnected) {
				mProgressbar.setVisibility(ProgressBar.INVISIBLE);
			} else {
				mProgressbar.setVisibility(ProgressBar.VISIBLE);
			}
			// Off Wi-Fi with no reset, the dialog is shown on every tick from 301 to 359, and the
			// screen closes at 361 because 360 falls to the counting branch; on Wi-Fi it only
			// counts.
			if ((action_timer > STATUS_TIME)
					&& (action_timer < CLOSE_TIME) && !MainApp.isWifi) {
				showDialog(MSGBOX_NO_ACTION);
				action_timer++;
				mHandler.postDelayed(noActionTimer, 1000);
			} else if (action_timer > CLOSE_TIME && !MainApp.isWifi) {
				retResult(RESULT_CANCELED);
				mHandler.removeCallbacks(this);
			} else {
				action_timer++;
				mHandler.postDelayed(noActionTimer, 1000);
			}
		}
	};

	private int previous_page = 0;
	Handler doubleTapHandler = new Handler();
	/**
	 * Runs on doubleTapHandler 500 ms after a first tap and clears the pending tap state.
	 */
	private Runnable doubleTimer = new Runnable() {

		public void run() {
			touch = false;
			lastX = 0;
			lastY = 0;
		}

	};

	private boolean checkDouble(float x, float y) {
		// Taps within 100 px on both axes match: (300, 200) and (350, 260) differ by 50 and 60, so
		// they count as one spot.
		float share = 100;
		return Math.abs(x - lastX) < share && Math.abs(y - lastY) < share;
	}

	/**
	 * 멀티 뷰를 설정해주는 함수입니다.
	 */
	private void setGalleryView() {

		/*
		 * 레이아웃 변수 세팅
		 */
		View[] nLayoutView = new View[temp_screen_cnt];
		_screenLayout = new ScreenLayout_itx[temp_screen_cnt];
		lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<View> viewList = new ArrayList<View>();

		/*
		 * 화면 수만큼 View 등록
		 */
		for (int i = 0; i < temp_screen_cnt; i++) {
			nLayoutView[i] = lInflater
					.inflate(R.layout.screenlayoutview_itx, null);
			_screenLayout[i] = (ScreenLayout_itx) nLayoutView[i]
					.findViewById(R.id.ScreenLayout);

			// layout adjust
			_screenLayout[i].init(i + 1, false);

			// register view
			viewList.add(nLayoutView[i]);
		}

		/*
		 * Adapter Binding
		 */
		galleryView = (GalleryOneFling) findViewById(R.id.galleryView);
		adapterView = new Adapter_MainView(this, 0, viewList);
		galleryView.setAdapter(adapterView);
		galleryView.setSelection(current_page, true);
	}

	private void startRTSP() {

		// Built in dependency order: the decoder first, since its output queue feeds the drawer
		// and the decoder itself goes to the RTSP task.
		mDecoder = new ITXDecoder(16);
		mDecoder.useDefaultQueue();
		mDecoder.startDecode();
		mITXvvdraw = new ITXVideoViewDrawer(mDecoder.getOutput_queue_bmdata(),
				mHandler, _screenLayout[current_page]);
		mITXThread = new Thread(mITXvvdraw, "ITXDrawer");
		mITXThread.start();

		mRTSPTask = new ITXRTSPTask(this, mStr_ip, mStr_userid, mStr_pass,
				mInt_type, mStr_mac, mDecoder, mHandler);
		mRTSPThread = new Thread(mRTSPTask, "RTSPTASK");
		mRTSPThread.start();
	}

	/**
	 * Dialog 표시 함수
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case MSGBOX_NO_ACTION:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.program_no_action)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// OK resets the inactivity count, so noActionTimer stops
									// showing the dialog and counts again from 0.
									action_timer = 0;
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel finishes without setResult, so the caller gets the
									// default RESULT_CANCELED.
									finish();
								}
							}).create();
			break;
		case MSGBOX_EXIT_YES_NO_MESSAGE:
			/*
			 * 종료 확인 메세지
			 */
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.connect_exit_camera)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
}
