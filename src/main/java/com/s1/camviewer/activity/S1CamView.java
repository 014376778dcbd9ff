/*
 * Runs a live camera view: it logs into a camera over one TCP socket, reads a stream of control
 * headers and JPEG frames, shows the frames, and sends pan/tilt/zoom window commands from a touch
 * pad and zoom buttons. onCreate calls CreateChanged(true), which starts Camera_Connect; that
 * thread calls setConnect to open the socket, send the login packet and start the doConnect
 * watchdog and the mControlRecv reader, then starts the video_play_run loop. The reader and the
 * main thread share bm, the received-packet counters, the bRunning/bAlive flags and the static
 * streams. An idle counter (noActionTimer) warns and then closes the screen when not on Wi-Fi.
 * Exits go through retResult, which sets the result code, runs onDestroy's stop-and-close steps
 * and finishes.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.EncryptJNI;
import com.s1.camviewer.app.SocketConnect;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_Utillity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;

public class S1CamView extends Activity {
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE = 0x01;
	private static final int MSGBOX_CONNECT_FAIL_TO_CAMERA = -1;
	private static final int MSGBOX_DISCONECT_TO_CAMERA = -2;
	private static final int MSGBOX_NO_ACTION =-3;
	/**
	 * Also handed to retResult and setResult as the activity result code, so that result is 0; it
	 * has the same value as MSGBOX_CONTROL_CUT.
	 */
	private static final int MSGBOX_CONTROL_FAIL = 0x00;
	private static final int MSGBOX_CONTROL_CUT = 0x00;

	private static final int CONTROL_PORT = 4001;
	private static final int IMAGE_BUF_SIZE = 20480;
	/**
	 * Period in ms of the doConnect watchdog. With its limit of 30 ticks in a row without a new
	 * packet, the screen closes after about 30 seconds of silence.
	 */
	private static final int DEF_RECONNECT_TIME = 1000;
	private static final int DEF_SET_CONNECT = 1;
	private static final int DEF_RE_CONNECT = 2;

	/**
	 * Action codes for SetPTZ. SetPTZ also has cases for 0, 2, 4, 6 and 8, which have no named
	 * constant here.
	 */
	private static final int PTZ_DOWN = 1;
	private static final int PTZ_RIGHT = 3;
	private static final int PTZ_LEFT = 5;
	private static final int PTZ_UP = 7;
	private static final int PTZ_ZOOM_IN = 9;
	private static final int PTZ_ZOOM_OUT = 10;

	// ProcessBar
	private static ProgressDialog pro;

	private int retry_pass_count = 0;

	private boolean _DEBUG = false;
	private String TAG = "s1viewer";

	private int reconnect_try_cnt = 0;
	private int camera_try_cnt = 0;

	public boolean isfull = false;

	public int nOrientationType = Configuration.ORIENTATION_PORTRAIT;

	// ImageView
	private ImageView imageview;

	/**
	 * Both buffers are 40960 bytes. ProcessingData rejects an M3 payload larger than either buffer
	 * and a WA/W3 payload larger than recv_buf.
	 */
	private byte[] video_buf = new byte[40960];
	private byte[] recv_buf = new byte[40960];
	/**
	 * Clearing bRunning stops the watchdog, the video loop and the reader; clearing bAlive ends
	 * the reader's loop. bPause is set by onPause and makes video_play_run close the screen on the
	 * next frame.
	 */
	private boolean bRunning = true;
	private boolean bAlive = true;
	private boolean bPause = false;

	// 화면 전환 관련 변수
	public boolean rotate_flag = false;
	public boolean isportrait = true;

	// Handler
	Handler handler = new Handler();

	private int master_status;

	private int send_count;
	private int port_number = 0;
	public Bitmap bm_out;

	// byte
	private byte[] send_buf;

	private String str_mac;
	private String str_ip;
	private String str_userid;
	private String str_pass;
	private String cam_type;
	private Socket control_sock;
	private byte[] login_buf;

	/**
	 * Static streams of control_sock, used by the reader thread, SendCmdPTZ and onDestroy;
	 * setConnect assigns them and Camera_Connect sets them to null just before it connects.
	 */
	public static OutputStream os = null;
	public static InputStream in = null;

	/**
	 * Created in onCreate before the connect thread starts; setConnect uses it to build the
	 * 15-byte credential block of the login packet.
	 */
	private static EncryptJNI enc;

	// UI 변수
	public ImageButton screen_rotate_button;
	public ImageButton zoom_in_button;
	public ImageButton zoom_out_button;
	public ImageButton end_button;

	// 비디오 관련
	public Bitmap bm;

	public ImageView vd_img_view;
	public ImageView vd_img_view_full;
	public ImageView vd_img_view_hide;
	
	
	
	/**
	 * Counted in ticks of noActionTimer, one per second: the warning dialog appears after 300 idle
	 * seconds and the screen closes after 360.
	 */
	private final int CLOSE_TIME = 360;
	private final int STATUS_TIME = 300;
	
	private int error_id=0;
	
	boolean forceExit=true;
	//화면 터치 지연 시간
	public int action_timer = 0;

	private Timer mAutoTimer = null;
	
	/**
	 * Called directly by retResult, onKeyDown and the exit dialog, as well as by the framework, so
	 * each step here can run more than once.
	 */
	public void onDestroy() {
		// 화면 전환
		if (rotate_flag) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rotate_flag = false;
		}

		// Clearing these lets mControlRecv, doConnect and video_play_run stop on their next pass.
		bRunning = false;
		bAlive = false;
		if (control_sock != null) {
			// The stop command reuses the 1024-byte login_buf, so it goes out as a full-size
			// packet like every other command.
			String Header = "SEMCO:HOMENETWORK COMMAND=[ 3 ],SUBCODE=[7], SUBDATA=[0000]";
			try {
				UtilityClass.CopyTo(Header, login_buf, (byte) 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				os.write(login_buf, 0, 1024);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Closing the socket also makes a read blocked in mControlRecv throw; the reader catches
		// it and, with bAlive now false, leaves its loop.
		DisConnect();
		actionHandler.removeCallbacks(noActionTimer);
		super.onDestroy();
	}

	/**
	 * video_play_run reads bPause and closes the screen with result 10 when a frame arrives while
	 * the screen is paused.
	 */
	public void onPause() {
		bPause = true;
		super.onPause();
	}

	public void onResume() {
		bPause = false;
		super.onResume();
	}

	/**
	 * Re-inflates the layout through CreateChanged(false), which keeps the open connection and the
	 * running threads; isportrait flips on each portrait or landscape change.
	 */
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);

		switch (conf.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
		case Configuration.ORIENTATION_PORTRAIT:
			nOrientationType = conf.orientation;
			CreateChanged(false);
			if (isportrait)
				isportrait = false;
			else
				isportrait = true;
			break;
		}
	}

	/**
	 * LocationInCircle returns 0 outside the pad, which passes the pos > -1 check; a pos of 0 only
	 * redraws the idle pad image. DOWN and MOVE inside the pad send a PTZ move through
	 * draw_button_image, and UP only redraws the pad.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		PointF pt = new PointF(event.getX(), event.getY());
		int pos = LocationInCircle(pt);
		if (pos > -1) {
			switch (event.getAction()) {
			// 눌렀을 경우
			case MotionEvent.ACTION_DOWN:			
				action_timer=0;
				draw_button_image(pos);
				break;

			// 눌렀다가 놓았을경우!
			case MotionEvent.ACTION_UP:
				action_timer=0;
				draw_button_image(0);
				break;

			// 드래그 할때
			case MotionEvent.ACTION_MOVE:
				action_timer=0;
				draw_button_image(pos);
				break;
			}
		}
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the first idle tick at once; the runnable then posts itself every second.
		noActionTimer.run();
		// Screen Setting
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		nOrientationType = Configuration.ORIENTATION_PORTRAIT;
		// Must be created before CreateChanged(true) starts Camera_Connect, because that thread
		// uses enc in setConnect.
		enc = new EncryptJNI();

		CreateChanged(true);
	}

	// LandScape & Portait
	private void CreateChanged(boolean bStart) {
		// Re-inflates the layout and rebinds every view and listener, so after a rotation the
		// video loop draws into the new view that setBackground binds.
		setContentView(R.layout.m_camview);

		screen_rotate_button = (ImageButton) findViewById(R.id.cam_screen_img_button);
		zoom_in_button = (ImageButton) findViewById(R.id.zoom_in_img_button);
		zoom_out_button = (ImageButton) findViewById(R.id.zoom_out_img_button);
		end_button = (ImageButton) findViewById(R.id.end_img_button);
		imageview = (ImageView) findViewById(R.id.button_image);

		if (bStart) {
			// Only on the first call: the address, user id, password and port come from intent
			// extras, and the MAC comes from the entry selected in MainApp.
			Intent intent = getIntent();
			str_ip = intent.getStringExtra("IP");
			str_mac = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getMAC();
			str_userid = intent.getStringExtra("ID");
			str_pass = intent.getStringExtra("PASS");
			port_number = intent.getIntExtra("Port", 0);

			// dialog 생성
			pro = ProgressDialog.show(S1CamView.this, null, "영상 수신 중입니다. 잠시만 기다려 주십시오.", true, false);
			// The progress dialog has to exist before this thread starts, because setConnect and
			// Camera_Connect dismiss it.
			new Camera_Connect().start();
		}
		setBackground(isportrait);
		
		screen_rotate_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action_timer=0;
				
				// The requested orientation causes a configuration change that comes back through
				// onConfigurationChanged; rotate_flag also chooses the pad geometry in
				// LocationInCircle and the image set in draw_button_image.
				if (!rotate_flag) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					rotate_flag = true;
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					rotate_flag = false;
				}
			}
		});

		zoom_in_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action_timer=0;
				zoomIn();
			}
		});

		zoom_out_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action_timer=0;
				zoomOut();
			}
		});
		end_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action_timer=0;
				showDialog(MSGBOX_EXIT_YES_NO_MESSAGE);
			}
		});
	}

	private void setBackground(boolean port) {

		vd_img_view = (ImageView) findViewById(R.id.cam_video_view);
		draw_button_image(0);
	}

	/**
	 * Opens the socket with a 20-second timeout and sends one 1024-byte login packet. The header
	 * goes at offset 0, the user id (up to 20 bytes) at offset 100, and the 15-byte block from
	 * enc.desMain at offset 200. On any exception it stops both timers, dismisses the progress
	 * dialog, closes the screen with RESULT_CODE_FINISH and returns false.
	 */
	private boolean setConnect(boolean set) {
		try {
			// Socket connection create
			SocketConnect mySocket = new SocketConnect(20 * 1000);
			control_sock = mySocket.createSocket(str_ip, port_number);
			
			os = control_sock.getOutputStream();
			in = control_sock.getInputStream();

			byte[] temp_buf;
			login_buf = new byte[1024];
			
			//Send Video Request
			for (int i = 0; i < 1024; i++) {
				login_buf[i] = 0x00;
			}		
			String Header = "SEMCO:HOMENETWORK COMMAND=[ 3 ],SUBCODE=[8], SUBDATA=[0000]";
			UtilityClass.CopyTo(Header, login_buf, (byte) 0);

			temp_buf = new byte[20];
			byte[] temp_buf2 = new byte[15];

			for (int i = 0; i < 20; i++) {
				temp_buf[i] = 0x00;
			}
			for (int i = 0; i < 15; i++) {
				temp_buf2[i] = 0x00;
			}

			UtilityClass.CopyTo(str_userid, temp_buf, (byte) 0);
			UtilityClass.CopyTo(str_pass, temp_buf2, (byte) 0);
			
			// With repeat_cnt equal to 1, the first loop runs once. In the comparison loop j runs
			// from 1 while j < 1, so it never runs, max_number stays 0, and test[0] is the block
			// written into the packet.
			byte[][] test = new byte[30][15];
			int repeat_cnt = 1;
			int[] cnt = new int[30];

			int final_cnt = 1;
			int max_number = 0;
			byte[] temp;
			
			for (int i = 0; i < repeat_cnt; i++) {
				cnt[i] = 0;
				temp = enc.desMain(repeat_cnt, temp_buf, temp_buf2);

				// Copies at most 15 bytes; if desMain returns fewer, the rest of the row stays
				// zero.
				for (int a = 0; a < 15; a++) {

					if (a < temp.length)
						test[i][a] = temp[a];
				}
			}
			
			for (int i = 0; i < repeat_cnt; i++) {
				for (int j = 1; j < repeat_cnt - i; j++) {
					if (byte_compare(test[i], test[i + j])) {
						cnt[i]++;
						if (cnt[i] > final_cnt) {
							final_cnt = cnt[i];
							max_number = i;
						}
					}
				}
			}

			for (int i = 0; i < 20; i++) {
				login_buf[i + 100] = temp_buf[i];
			}

			for (int i = 0; i < 15; i++) {
				login_buf[i + 200] = test[max_number][i];
			}

			os.write(login_buf, 0, 1024);
			
			if (pro.isShowing())
				pro.dismiss();

			// The first watchdog tick runs on this thread. conHandler was created on the main
			// thread when the activity was built, so every later tick runs there.
			doConnect.run();			
			// The reader starts after the login packet is written, so its first 1024-byte read is
			// the reply to the login.
			new mControlRecv().start();

			return true;

		} catch (UnknownHostException e) {

			e.printStackTrace();
			error_id=MSGBOX_CONTROL_FAIL;
			conHandler.removeCallbacks(doConnect);
			actionHandler.removeCallbacks(noActionTimer);
			if (pro.isShowing())
				pro.dismiss();
			retResult(Const_ActivityResult.RESULT_CODE_FINISH);
		} catch (IOException e) {
			e.printStackTrace();
			conHandler.removeCallbacks(doConnect);
			actionHandler.removeCallbacks(noActionTimer);
			if (pro.isShowing())
				pro.dismiss();
			retResult(Const_ActivityResult.RESULT_CODE_FINISH);

		} catch (Exception e) {
			e.printStackTrace();
			conHandler.removeCallbacks(doConnect);
			actionHandler.removeCallbacks(noActionTimer);
			if (pro.isShowing())
				pro.dismiss();
			retResult(Const_ActivityResult.RESULT_CODE_FINISH);
		}
		return false;
	}

	/**
	 * Compares the first a.length bytes, so b must be at least as long as a; both rows here are 15
	 * bytes.
	 */
	private boolean byte_compare(byte[] a, byte[] b) {
		boolean flag = true;

		int size = a.length;

		for (int i = 0; i < size; i++) {
			if (a[i] == b[i]) {
				continue;
			} else {
				flag = false;
				break;
			}
		}

		return flag;
	}

	

	/**
	 * mControlRecv adds one per complete packet and doConnect compares it with preReceivedCnt to
	 * detect a stall; starting at 1 and 0 makes the first tick count as progress.
	 */
	private int curReceivedCnt = 1;
	private int preReceivedCnt = 0;
	Handler actionHandler=new Handler();
	/**
	 * Each second: while action_timer is 301 to 359 it calls showDialog on every tick, at 360 it
	 * does neither, and at 361 it closes the screen with result 0. On Wi-Fi nothing happens, but
	 * counting goes on.
	 */
	private Runnable noActionTimer=new Runnable() {
		public void run() {
			
			if((action_timer>STATUS_TIME) && action_timer<CLOSE_TIME && !MainApp.isWifi){
				showDialog(MSGBOX_NO_ACTION);
			}
			
			if(action_timer>CLOSE_TIME && !MainApp.isWifi){			
				retResult(MSGBOX_CONTROL_FAIL);
				// Returning without posting again ends the one-second loop.
				actionHandler.removeCallbacks(this);
				return;
			}
			action_timer++;
			actionHandler.postDelayed(this, 1000);
		}
	};
	
	// PTZ 명령 후 5초간 재입력 방지
	Handler delayHandler=new Handler();
	/**
	 * Cleared after every PTZ command that is sent; delayTimer sets it back 5000 ms later, and
	 * presses in between are dropped, not queued.
	 */
	private boolean is_ptz_enable=true;
	private Runnable delayTimer=new Runnable() {
		public void run() {
			is_ptz_enable=true;
		}
	};
	
	Handler conHandler = new Handler();
	/**
	 * Once a second, counts ticks with no new packet and resets the count when packets arrive. At
	 * 30 it closes the screen; retResult clears bRunning through onDestroy, so the same tick then
	 * takes the branch that removes the callback.
	 */
	private Runnable doConnect = new Runnable() {
		public void run() {
			if (reconnect_try_cnt == 30) {
				conHandler.removeCallbacks(this);
				actionHandler.removeCallbacks(noActionTimer);
				retResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
			}

			if (curReceivedCnt == preReceivedCnt) {
				reconnect_try_cnt++;
			} else {
				reconnect_try_cnt = 0;
			}
			if (bRunning) {

				preReceivedCnt = curReceivedCnt;
				conHandler.postDelayed(this, DEF_RECONNECT_TIME);
			} else {

				conHandler.removeCallbacks(this);
			}
		}
	};

	/**
	 * bConnect false makes the reader sleep 500 ms before reading again. bM3 says whether the
	 * pending payload gets decoded, curRcvStreamSize is that payload's length, and bControllData
	 * switches between header and payload state.
	 */
	private String LAST_CODE = "";
	private boolean bConnect = true;
	private boolean bM3 = true;
	private int curRcvStreamSize = 0;
	private boolean bControllData = true;

	/**
	 * Two-state parser whose return value is the size of the next read. In header state the
	 * two-letter code in buf[0..1] selects: OK gives 24, ER gives 1024 and ends the screen
	 * according to buf[100], M3 and WA/W3 give the payload size, and any other code gives -1. In
	 * payload state it decodes an M3 frame into bm, goes back to header state and returns 24.
	 */
	private int ProcessingData(byte[] buf) {
		int ret = -1;

		if (bControllData) {
			String h1 = new String(new byte[] { buf[0] });
			String h2 = new String(new byte[] { buf[1] });
			String RET_CODE = h1 + h2;

			if (RET_CODE.equalsIgnoreCase("OK")) {
				ret = 24;
				
				if(MainApp.Pos_flag){
					UtilityClass.saveIDPW(MainApp.Pos_Location, MainApp.Pos_DvrID, MainApp.Pos_DvrPWD);
				}
				
			} else if (RET_CODE.equalsIgnoreCase("ER")) {

				switch (buf[100]) {
				case '5':
					retResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
					break;
				case '%':
					retResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
					break;
				case 'E':
					retResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_FROM_CAMERA);
					break;
				}
				bControllData = true;
				ret = 1024;
			} else if (RET_CODE.equalsIgnoreCase("M3")) {
				bControllData = false;
				// Payload length is a 24-bit big-endian value in bytes 2 to 4; returning -1 for a
				// payload too big for the buffers makes the reader reset to a 1024-byte read.
				curRcvStreamSize = getJpegSize(buf[2], buf[3], buf[4]);
				if (curRcvStreamSize > recv_buf.length || curRcvStreamSize > video_buf.length) {
					bControllData = true;
					return -1;
				}
				bM3 = true;
				// Window position and zoom level from the M3 header; SetPTZ rebuilds the current
				// view window from these three values.
				m_x_val = ((int) buf[20]) % 256;
				m_y_val = ((int) buf[21]) % 256;
				m_zoom_level = ((int) buf[19]) % 256;
				ret = curRcvStreamSize;
			} else if (RET_CODE.equalsIgnoreCase("WA")
					|| RET_CODE.equalsIgnoreCase("W3")) {
				bControllData = false;
				curRcvStreamSize = getJpegSize(buf[2], buf[3], buf[4]);
				if (curRcvStreamSize > recv_buf.length) {
					bControllData = true;
					return -1;
				}
				// WA/W3 payloads are read to keep the stream aligned, but the payload branch skips
				// decoding when bM3 is false.
				bM3 = false;
				ret = curRcvStreamSize;
			}

		} else {
			if (bM3) {
				bControllData = false;
				// video_play_run on the main thread picks up bm and clears it after copying, so a
				// newer frame decoded before the older one is drawn replaces it. If the bytes
				// cannot be decoded, bm is null and nothing is drawn.
				System.arraycopy(buf, 0, video_buf, 0, curRcvStreamSize);

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				bm = BitmapFactory.decodeByteArray(video_buf, 0,
						curRcvStreamSize);
			}
			bControllData = true;
			ret = 24;
		}
		return ret;
	}

	/**
	 * Reads exactly readSize bytes per packet: one read into recv_buf, then more reads into
	 * tmpBuffer that are appended until the count is met. The first read is 1024 bytes for the
	 * login reply, and after that ProcessingData returns each next size. Exceptions are printed
	 * and the loop goes on, so it ends only when bAlive or bRunning is cleared.
	 */
	class mControlRecv extends Thread {
		private int nCnt = 0;

		public void run() {
			int readSize = 1024;
			int ret;
			byte[] tmpBuffer = new byte[40960];
			while (bAlive) {
				try {
					if (bConnect) {

						if (readSize != -1) {
							// Zeroes only the part about to be read, so stale bytes beyond it
							// remain.
							for (int i = 0; i < readSize; i++) {
								recv_buf[i] = 0;
							} // endfor

							ret = in.read(recv_buf, 0, readSize);
							int remainSize = readSize - ret;

							while (remainSize > 0) {
								int ret2 = in.read(tmpBuffer, 0, remainSize);

								if (ret2 > 0) {
									System.arraycopy(tmpBuffer, 0, recv_buf,
											ret, ret2);
									remainSize -= ret2;
									ret += ret2;
								} else {
									// A read of 0 or less marks the link down. Making both
									// counters equal lets doConnect count stall ticks, and the
									// next pass sleeps 500 ms, then reads a 1024-byte packet again
									// on the same socket.
									curReceivedCnt = preReceivedCnt = 0;
									bConnect = false;
									readSize = 1024;
									break;
								}
							}
							if (bConnect) {
								curReceivedCnt++;
								readSize = ProcessingData(recv_buf);
							}
						} else {
							// nCnt is checked before it is incremented, so the first three -1
							// results only reset, and the fourth clears bRunning and the loop
							// breaks below.
							if (nCnt == 3)
								bRunning = false;

							curReceivedCnt = preReceivedCnt = 0;
							bConnect =  false;
							readSize = 1024;
							nCnt++;
						}

					} else {
						Thread.sleep(500);
						bConnect = true;
					}

					if (!bRunning) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Handler	video_play = new Handler();

	class Camera_Connect extends Thread {
		public void run() {
			boolean UI_Selected = false;

			// If a socket already exists, the thread does not connect a second time.
			if (control_sock != null) {
				control_sock.isConnected();
				return;
			} else {
				master_status = 0;
				send_buf = null;
				send_count = 0;
				os = null;
				in = null;

				UI_Selected = setConnect(UI_Selected);
				if (!UI_Selected) {
					error_id=MSGBOX_CONTROL_FAIL;
				} else {
					// The first tick runs on this thread; later ticks are posted to video_play,
					// which belongs to the main thread.
					video_play_run.run();
				}				
				if (pro.isShowing())
					pro.dismiss();
			}
		}
	}

	private int retry_video_cnt = 0;
	/**
	 * Every 10 ms while bRunning is set: when a new frame is waiting, it closes the screen with
	 * result 10 if the video view is hidden or the activity is paused. Otherwise it copies the
	 * frame to bm_out, clears bm so the same frame is not drawn twice, and shows it, scaled to the
	 * view size when isfull is set.
	 */
	private Runnable video_play_run = new Runnable() {
		@Override
		public void run() {

			if (bm != null) {
				if (!vd_img_view.isShown() || bPause) {
					onDestroy();
					retResult(10);
					return;
				} else {
					retry_video_cnt = 0;
					bm_out = Bitmap.createBitmap(bm);
					int capacity = bm.getWidth() * bm.getHeight();
					bm = null;
					if (isfull) {
						Bitmap bmOut = Bitmap.createScaledBitmap(bm_out,vd_img_view.getWidth(), vd_img_view.getHeight(),true);

						vd_img_view.setImageBitmap(bmOut);
						
					}else{		
						vd_img_view.setImageBitmap(bm_out);						
					}
				}
			}

			if (bRunning) {
				video_play.postDelayed(this, 10);
			}
		}
	};

	/**
	 * Order matters: the result is set first, then onDestroy sends the stop command and closes the
	 * socket, and then finish ends the activity.
	 */
	private void retResult(int msg) {
		setResult(msg);
		onDestroy();
		finish();
	}

	private void DisConnect() {
		try {
			
			if(control_sock !=null){
				
				control_sock.close();
				os.close();
				in.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Maps a signed byte to 0 to 255: (byte) 0xC8 is -56 and becomes 200.
	 */
	public int ABS(byte bv) {
		int ret = (int) bv;

		if (ret < 0)
			ret = ret + 256;

		return ret;
	}

	/**
	 * Big-endian 24-bit length: bytes 0x00, 0x50, 0x00 give 0*65536 + 80*256 + 0 = 20480. The
	 * largest value, 16777215, exceeds the buffers, so ProcessingData rejects it.
	 */
	private int getJpegSize(byte b1, byte b2, byte b3) {
		return ABS(b1) * 256 * 256 + ABS(b2) * 256 + ABS(b3);
	}

	// Returns the direction sector (1-4) of the touch on the PTZ pad, 0 if outside
	public int LocationInCircle(PointF ptn)
	{
		// In portrait the pad is the middle half of button_layout's width, below its top edge; in
		// landscape, button_outter_layout's left edge offsets x. Both cases then measure the touch
		// from the pad's center.
		LinearLayout l = (LinearLayout) findViewById(R.id.button_layout);

		int rtn = 0;

		float Layout_Width = l.getWidth();// ptn
		float Layout_Height = l.getHeight();// ptn

		double m_x = 0;
		double m_y = 0;

		if (!rotate_flag){
			float Layout_location = l.getTop();			
			float Layout_left = Layout_Width / 4;
			float Layout_right = Layout_Width / 4 * 3;		

			if (ptn.y < Layout_location)
				return 0;
			// 좌측구석
			if (ptn.x < Layout_left)
				return 0;
			// 우측 구석
			if (ptn.x > Layout_right)
				return 0;

			m_x = ptn.x - (Layout_Width / 2);
			m_y = ptn.y - (Layout_location + (Layout_Height / 2));

		} else {
			LinearLayout ll = (LinearLayout) findViewById(R.id.button_outter_layout);
			float Layout_x = ll.getLeft();
			float Layout_y = l.getTop();

			if (ptn.x < Layout_x)
				return 0;

			m_x = ptn.x - ((Layout_Width / 2) + Layout_x);
			m_y = ptn.y - ((Layout_Height / 2) + Layout_y);
		}

		// 원의 중심이 (0,0)인 좌표축이 있다고 생각하고 기울기로 판정
		// 기울기
		// 1) X,Y축은 위치에 따라서 90/180/270도 애매모호하므로 위치 판정이 안되는 버그가 있음
		if (m_x == 0)
			m_x = 0.0001;
		// Screen y grows downward, so m_y < 0 means above the center. A touch 30 px right of and
		// 10 px above the center gives m_x=30, m_y=-10 and slope -0.33, which is RIGHT. A slope of
		// exactly 0, 1 or -1 matches no branch and returns 0. Replacing m_x=0 with 0.0001 avoids
		// dividing by zero and gives a large slope, so a touch straight above is UP.
		double slope = m_y / m_x;

		if (m_y < 0) {
			if (slope > 0 && slope < 1)
				rtn = Const_Utillity.CIRCLE_BUTTON_LEFT;
			else if (slope > 1 || slope < -1)
				rtn = Const_Utillity.CIRCLE_BUTTON_UP;
			else if (slope > -1 && slope < 0)
				rtn = Const_Utillity.CIRCLE_BUTTON_RIGHT;
		} else {
			if (slope > 0 && slope < 1)
				rtn = Const_Utillity.CIRCLE_BUTTON_RIGHT;
			else if (slope > 1 || slope < -1)
				rtn = Const_Utillity.CIRCLE_BUTTON_BOTTOM;
			else if (slope > -1 && slope < 0)
				rtn = Const_Utillity.CIRCLE_BUTTON_LEFT;
		}

		return rtn;
	}

	/**
	 * pos 0 shows the idle pad and 5 the disabled pad. Each direction shows its highlighted image
	 * and sends the matching move; rotate_flag picks the wide landscape images.
	 */
	private void draw_button_image(int pos) {
		if (!rotate_flag) {
			switch (pos) {
			case 0:
				imageview.setBackgroundResource(R.drawable.i_btn_move);
				break;
			case Const_Utillity.CIRCLE_BUTTON_LEFT:
				imageview.setBackgroundResource(R.drawable.i_btn_move_left);
				moveLeft();
				break;
			case Const_Utillity.CIRCLE_BUTTON_RIGHT:
				imageview.setBackgroundResource(R.drawable.i_btn_move_right);
				moveRight();
				break;
			case Const_Utillity.CIRCLE_BUTTON_UP:
				imageview.setBackgroundResource(R.drawable.i_btn_move_up);
				moveUp();
				break;
			case Const_Utillity.CIRCLE_BUTTON_BOTTOM:
				imageview.setBackgroundResource(R.drawable.i_btn_move_down);
				moveDown();
				break;
			case 5:
				imageview.setBackgroundResource(R.drawable.i_btn_move_disable);
				break;
			}
		} else {
			switch (pos) {
			case 0:
				imageview.setBackgroundResource(R.drawable.i_btn_move_wide);
				break;
			case Const_Utillity.CIRCLE_BUTTON_LEFT:
				imageview.setBackgroundResource(R.drawable.i_btn_move_left_wide);
				moveLeft();
				break;
			case Const_Utillity.CIRCLE_BUTTON_RIGHT:
				imageview.setBackgroundResource(R.drawable.i_btn_move_right_wide);
				moveRight();
				break;
			case Const_Utillity.CIRCLE_BUTTON_UP:
				imageview.setBackgroundResource(R.drawable.i_btn_move_up_wide);
				moveUp();
				break;
			case Const_Utillity.CIRCLE_BUTTON_BOTTOM:
				imageview.setBackgroundResource(R.drawable.i_btn_move_down_wide);
				moveDown();
				break;
			case 5:
				imageview
						.setBackgroundResource(R.drawable.i_btn_move_disable_wide);
				break;
			}
		}
	}

	/**
	 * Direction and zoom wrappers; SetPTZ decides whether anything is actually sent.
	 */
	private void moveUp() {
		SetPTZ(PTZ_UP);
	}

	private void moveDown() {
		SetPTZ(PTZ_DOWN);
	}

	private void moveRight() {
		SetPTZ(PTZ_RIGHT);
	}

	private void moveLeft() {
		SetPTZ(PTZ_LEFT);
	}

	private void zoomIn() {
		SetPTZ(PTZ_ZOOM_IN);
	}

	private void zoomOut() {
		SetPTZ(PTZ_ZOOM_OUT);
	}

	/**
	 * Step per move in window coordinates: 80 by 60 keeps the 4:3 shape of the full 1600 by 1200
	 * frame and of the smallest allowed 640 by 480 window.
	 */
	int m_PtzWidth = 80;
	int m_PtzHeight = 60;
	int m_x1, m_x2, m_y1, m_y2;

	int m_x_val, m_y_val, m_zoom_level;

	/**
	 * Rebuilds the current window from the last M3 header. With x, y and zoom all 0 it is x
	 * 960..1600 and y 720..1200, a 640 by 480 window at the bottom right; zoom 6 gives the full
	 * 1600 width. It shifts or resizes the window by one step, keeps it inside the frame, rejects
	 * it if it is too small, then sends it and locks out further commands for 5 seconds.
	 */
	void SetPTZ(int nAction) {
		
		if(is_ptz_enable){
			int tx1 = 0, tx2 = 0, ty1 = 0, ty2 = 0;
			
			m_x1 = 1600 - (m_x_val*80+640);
			m_y1 = 1200 - (m_y_val*60+480);
			m_x2 = (m_zoom_level*160+640)+m_x1;		
			m_y2 = (m_zoom_level*120+480)+m_y1;
			
			// A move, as opposed to a zoom, is ignored when the current window already spans the
			// full width or height.
			final int firstWidth = 1600;
			final int firstHeight = 1200;
			
			// look at last setting
			if ((nAction != PTZ_ZOOM_IN && nAction != PTZ_ZOOM_OUT) && ((m_x2 - m_x1 == firstWidth) || (m_y2 - m_y1 == firstHeight)))
				return;
			// UP and LEFT add the step and DOWN and RIGHT subtract it. A code with no case leaves
			// all four values at 0, so the width check below rejects it. Zooming in from a
			// 640-wide window gives width 480, which is also rejected.
			switch (nAction) {
			case PTZ_UP:
				ty1 = m_y1 + m_PtzHeight;
				ty2 = m_y2 + m_PtzHeight;
				tx1 = m_x1;
				tx2 = m_x2;
	
				break;
			case PTZ_DOWN:
				ty1 = m_y1 - m_PtzHeight;
				ty2 = m_y2 - m_PtzHeight;
				tx1 = m_x1;
				tx2 = m_x2;
				break;
			case PTZ_LEFT:
				tx1 = m_x1 + m_PtzWidth;
				tx2 = m_x2 + m_PtzWidth;
				ty1 = m_y1;
				ty2 = m_y2;
				break;
			case PTZ_RIGHT:
				tx1 = m_x1 - m_PtzWidth;
				tx2 = m_x2 - m_PtzWidth;
				ty1 = m_y1;
				ty2 = m_y2;
				break;
			case PTZ_ZOOM_IN:
				tx1 = m_x1 + m_PtzWidth;
				tx2 = m_x2 - m_PtzWidth;
				ty1 = m_y1 + m_PtzHeight;
				ty2 = m_y2 - m_PtzHeight;
	
				break;
			case PTZ_ZOOM_OUT:
				tx1 = m_x1 - m_PtzWidth;
				tx2 = m_x2 + m_PtzWidth;
				ty1 = m_y1 - m_PtzHeight;
				ty2 = m_y2 + m_PtzHeight;
				break;
			case 0:
				tx1 = m_x1 - m_PtzWidth;
				tx2 = m_x2 - m_PtzWidth;
				ty1 = m_y1 - m_PtzHeight;
				ty2 = m_y2 - m_PtzHeight;
				break;
			case 2:
				tx1 = m_x1 + m_PtzWidth;
				tx2 = m_x2 + m_PtzWidth;
				ty1 = m_y1 - m_PtzHeight;
				ty2 = m_y2 - m_PtzHeight;
				break;
			case 6:
				tx1 = m_x1 - m_PtzWidth;
				tx2 = m_x2 - m_PtzWidth;
				ty1 = m_y1 + m_PtzHeight;
				ty2 = m_y2 + m_PtzHeight;
				break;
			case 8:
				tx1 = m_x1 + m_PtzWidth;
				tx2 = m_x2 + m_PtzWidth;
				ty1 = m_y1 + m_PtzHeight;
				ty2 = m_y2 + m_PtzHeight;
				break;
			case 4:
				tx1 = 0;
				tx2 = 1600;
				ty1 = 0;
				ty2 = 1200;
				break;
			default:
			}
			
			int nWidth = tx2 - tx1;
			int nHeight = ty2 - ty1;
	
			// Clamping shifts the window and keeps its size: tx1=-80, tx2=560 becomes 0..640.
			if (tx1 < 0) {
				tx1 = 0;
				tx2 = tx1 + nWidth;
			}
	
			if (tx2 > 1600) {
				tx2 = 1600;
				tx1 = 1600 - nWidth;
			}
	
			if (ty1 < 0) {
				ty1 = 0;
				ty2 = ty1 + nHeight;
			}
	
			if (ty2 > 1200) {
				ty2 = 1200;
				ty1 = 1200 - nHeight;
			}
	
			if (tx1 < 0 || ty1 < 0 || tx2 < 640 || tx2 > 1600 || ty2 > 1200
					|| ty2 < 480 || nWidth < 640  || nHeight < 480
					)
				return;
	
			m_x1 = tx1;
			m_x2 = tx2;
			m_y1 = ty1;
			m_y2 = ty2;
	
			SendCmdPTZ(m_x1, m_x2, m_y1, m_y2);
			
			// The lock is set only after a command is really sent, so a rejected move does not
			// start the 5-second wait.
			is_ptz_enable=false;
			delayHandler.postDelayed(delayTimer, 5000);
		}	
	}

	/**
	 * Sends a zero-padded 1024-byte packet that gives the corners as 4-digit hex in X0, Y0, X1, Y1
	 * order; 1600 is written as 0640. The write happens on the calling thread.
	 */
	void SendCmdPTZ(int x1, int x2, int y1, int y2)
	{
		byte[] sBuf;
		sBuf = new byte[1024];
		
		for (int i = 0; i < 1024; i++) {
			sBuf[i] = 0x00;
		}
		
		String src_buf = String.format("SEMCO:HOMENETWORK COMMAND=[ %01d ],WINDOW=[ %01d ],X0=[ %04x ],Y0=[ %04x ],X1=[ %04x ],Y1=[ %04x ]", 1, 1, x1, y1, x2, y2);		
		byte[] temp_str = new byte[src_buf.length()];
		temp_str = src_buf.getBytes();
		
		System.arraycopy(temp_str, 0, sBuf, 0, temp_str.length);
		
		try {
			os.write(sBuf, 0, 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The back key closes the screen with result 0; every key returns true, so no other key
	 * reaches the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bRunning = false;
			bAlive = false;
			onDestroy();			
			forceExit=false;
			retResult(MSGBOX_CONTROL_FAIL);
		}
		return true;
	}
	
	/**
	 * showDialog builds each dialog once per id and reuses it afterwards. The idle warning's OK
	 * resets the idle counter, and its Cancel disconnects and closes the screen with result 0.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case MSGBOX_EXIT_YES_NO_MESSAGE:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.connect_exit_camera).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bRunning = false;
							bAlive = false;
							forceExit=false;
							onDestroy();
							retResult(MSGBOX_CONTROL_FAIL);
						}
					}).setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// User clicked Cancel button.
						}
					});

			dialog = builder.create();
			break;
		case MSGBOX_DISCONECT_TO_CAMERA:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.connect_end_to_camera).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							retResult(MSGBOX_CONTROL_FAIL);
						}
					});
			dialog = builder.create();
			break;
		case MSGBOX_CONNECT_FAIL_TO_CAMERA:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.connect_fail_camera).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							retResult(MSGBOX_CONTROL_FAIL);
						}
					});
			dialog = builder.create();
			break;
			
		case MSGBOX_NO_ACTION:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.program_no_action).setPositiveButton(
					R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							action_timer=0;
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                           
                            bRunning = false;
                            bAlive = false;
                            
                            DisConnect();
                            forceExit=false;
                            retResult(MSGBOX_CONTROL_FAIL);
                        }
                    });
			dialog = builder.create();
			break;
		}
		return dialog;
	}
}
