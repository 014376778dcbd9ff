/*
 * Shows a live picture from one DVR camera through ITXDvrLib and lets the user pan, tilt and zoom
 * it. onCreate builds the screen with CreateChanged, which reads the connection values and starts
 * Camera_Connect. On success that thread starts mVideoRecv, which polls frames into the shared
 * field bm, and runs video_play_run, which swaps colour channels, draws the frame and reposts
 * itself every 100 ms. Touches on the direction pad and the zoom buttons reach the camera through
 * SetPTZ as short pulses. The back key, the end and idle dialogs, pausing, the idle timer and
 * connection failures all leave through retResult, which stops the loops and disconnects before
 * finishing.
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.android.ITXDvr.ITXDvrLib;
import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_Utillity;

import java.nio.ShortBuffer;

public class S1CamView_ITX extends Activity {

	private boolean _DEBUG = false;
	private String TAG = "S1CamView_ITX";

	public ImageButton zoom_in_button;
	public ImageButton zoom_out_button;
	public ImageButton end_button;
	public ImageButton screen_rotate_button;
	public ImageView vd_img_view;
	public ImageView vd_img_view_full;
	public LinearLayout linearlayout;
	private VideoView mVideoView;
	public Bitmap bm = null;
	public Bitmap bm_out = null;
	/**
	 * One library object is shared by the connect, receive, PTZ and disconnect code; the handle
	 * kept in dvr_id is passed to each call on it.
	 */
	ITXDvrLib ITXdvr = new ITXDvrLib();

	/**
	 * When true, each frame is scaled to the view's current size; nothing in this class sets it
	 * false.
	 */
	public boolean isfull = true;
	/**
	 * Loop condition of mVideoRecv; clearing it lets the receive thread end after its current
	 * poll.
	 */
	public boolean bPlay  = true;
	/**
	 * Stays -1 until connect returns a handle; retResult disconnects only when it is above -1.
	 */
	public int dvr_id     = -1;

	/**
	 * Dialog ids matched in onCreateDialog; this class passes only the exit and no-action ids to
	 * showDialog.
	 */
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE  = 1;
	private static final int MSGBOX_CONNECT_FAIL_TO_CAMERA   = -1;
	private static final int MSGBOX_DISCONECT_TO_CAMERA = -2;
	private static final int MSGBOX_NO_ACTION = -3;
	private static final int MSGBOX_DISABLED_FUNCTION = -4;

	private static final int IMAGE_BUF_SIZE = 1382656;

	private int nCamIndex;
	/**
	 * The camera's stored ID plus one; this value, not nCamIndex, is what selectCamera and setPTZ
	 * receive.
	 */
	private int nCamID;

	private String str_name = null;
	private String str_ip   = null;
	private String str_userid = null;
	private String str_pass   = null;
	private String str_port = null;
	private int port_number = 0;
	private int itx_type = 0;

	/**
	 * pro is shown while waiting for the first frame and pro_end while disconnecting; onDestroy
	 * cancels whichever exists.
	 */
	private static ProgressDialog pro = null;
	private static ProgressDialog pro_end = null;

	private Handler video_play = new Handler();

	public int nOrientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private boolean bPause = false;
	/**
	 * Set by the rotate button, so the pad geometry and images follow the requested orientation
	 * rather than the reported configuration.
	 */
	public boolean rotate_flag = false;
	public boolean isportrait = true;

	/**
	 * Byte count from the last getVideoStream call; zero or less means no frame arrived.
	 */
	private int img_size = 0;
	/**
	 * True until the first frame or a receive timeout closes pro; the first frame also starts the
	 * idle timer.
	 */
	private boolean is_pro = true;
	
	// Timer 설정 값
	public int action_timer = 0;
	/**
	 * action_timer counts seconds since the last user action; recv_timer counts consecutive empty
	 * polls, which are about 100 ms apart, not seconds.
	 */
	public int recv_timer = 0;
	private final int CLOSE_TIME = 360;	//초단위 (6분))
	private final int STATUS_TIME = 300;	//초단위 (5분)
	private final int CONNECT_TIME = 30;		// 초단위 (30초)

	/**
	 * Codes passed to setPTZ; code 0 is sent to stop movement.
	 */
	private static final int	PTZ_LEFT		= 1;	//	PTZ 왼쪽
	private static final int	PTZ_RIGHT	= 2;	//	PTZ 오른쪽
	private static final int	PTZ_DOWN		= 3;	//	PTZ 아래
	private static final int	PTZ_UP			= 4;	//	PTZ 위
	private static final int	PTZ_ZOOM_OUT	= 5;	//	PTZ Zoom Out
	private static final int	PTZ_ZOOM_IN		= 6;	//	PTZ Zoom In

	Handler actionHandler = new Handler();
	private Runnable noActionTimer = new Runnable() {



		public void run() {
			// Ticks once a second. Off Wi-Fi, values 301 to 359 show the no-action dialog each
			// tick and anything above 360 ends the session; exactly 300 and 360 fall to the plain
			// counting branch, and on Wi-Fi it only counts.
			if ( action_timer > STATUS_TIME && action_timer < CLOSE_TIME && !MainApp.isWifi)
			{
				// 비스타일때 5분동안 상태 표시
				showDialog(MSGBOX_NO_ACTION);
				action_timer++;
				actionHandler.postDelayed(noActionTimer, 1000);
			}
			else if (action_timer > CLOSE_TIME && !MainApp.isWifi)
			{
				// 비스타일때 6분동안 미 조작시 액티비티 종료
				retResult(0);
				// This tick does not repost, and removing callbacks also drops any tick already
				// queued.
				actionHandler.removeCallbacks(this);
			}
			else 
			{
				action_timer++;
				actionHandler.postDelayed(noActionTimer, 1000);
			}
		}
		
	};

	@Override
	public void onDestroy() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// SetPTZ(0) sends a stop and queues ptzStop; the next line removes that queued stop so it
		// cannot call the library after the disconnect.
		SetPTZ(0);
		handler.removeCallbacks(ptzStop);

		video_play.removeCallbacks(video_play_run);
		bPlay = false;
		actionHandler.removeCallbacks(noActionTimer);

		if( pro != null ) {
			pro.cancel();
		}
		if( pro_end != null ) {
			pro_end.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Leaving the foreground ends the camera session as well, unless it is already ending.
		bPause = true;
		// If finish has already been called, retResult is not run a second time.
		if( !isFinishing() )
			retResult(0);
		super.onPause();
	}

	@Override
	public void onResume() {
		bPause = false;
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		switch(newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
			case Configuration.ORIENTATION_PORTRAIT:
				nOrientationType = newConfig.orientation;
				// CreateChanged(false) reloads the layout and rebinds views and listeners without
				// reconnecting; the display loop draws into the new vd_img_view on its next tick.
				CreateChanged(false);
				if( isportrait )
					isportrait = false;
				else
					isportrait = true;
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF pt = new PointF(event.getX(), event.getY() );

		// 0 means the touch missed the pad or landed on a sector boundary.
		int pos = LocationInCircle(pt);

		if( pos > -1 ) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				action_timer = 0;
				// Each DOWN or MOVE inside a sector sends the move again and restarts its 500 ms
				// pulse.
				draw_button_image(pos);
				break;
			case MotionEvent.ACTION_UP:
				action_timer = 0;
				// This only resets the pad image; the camera stops when the queued ptzStop fires.
				draw_button_image(0);
				break;
			case MotionEvent.ACTION_MOVE:
				action_timer = 0;
				draw_button_image(pos);
				break;
			}
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		nOrientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		CreateChanged(true);
	}

	/**
	 * setContentView replaces the whole view tree, so every view lookup and listener must be
	 * redone here; only bStart true reads the intent, shows pro and starts connecting.
	 */
	private void CreateChanged( boolean bStart ) {
		setContentView(R.layout.m_camview);

		vd_img_view         = (ImageView) findViewById(R.id.cam_video_view);
		screen_rotate_button    = (ImageButton) findViewById(R.id.cam_screen_img_button);
		zoom_in_button        = (ImageButton) findViewById(R.id.zoom_in_img_button);
		zoom_out_button        = (ImageButton) findViewById(R.id.zoom_out_img_button);
		end_button        = (ImageButton) findViewById(R.id.end_img_button);

		if( bStart ) {
			receive_intent();
			// The last argument makes the dialog non-cancelable; the receive thread closes it on
			// the first frame or on a timeout.
			pro = ProgressDialog.show(this, null, "영상 수신 중입니다. 잠시만 기다려 주십시오.", true, false);
			new Camera_Connect().start();
		}

		screen_rotate_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action_timer = 0;
				if( rotate_flag == false ) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					rotate_flag = true;
				}
				else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
					rotate_flag = false;
				}
			}
		});
		zoom_in_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomIn();
			}
		});
		zoom_out_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zoomOut();
			}
		});
		end_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action_timer = 0;
				showDialog( MSGBOX_EXIT_YES_NO_MESSAGE );
			}
		});
	}

	private void receive_intent() {
		Intent intent = getIntent();

		// Camera index, ID and name come from the list selected in MainApp; address, credentials,
		// port and itx_type come from intent extras, with missing ints read as 0.
		nCamIndex = MainApp.cam_selected_num;
		nCamID = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(nCamIndex).getID()+1;

		str_name = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(nCamIndex).getCamName();
		str_ip   = intent.getStringExtra("IP");
		str_userid = intent.getStringExtra("ID");
		str_pass   = intent.getStringExtra("PASS");

		port_number = intent.getIntExtra("Port", 0);
		itx_type = intent.getIntExtra("itx_type", 0);

	}

	/**
	 * msg becomes the activity result code. onDestroy is called directly to stop the PTZ pulse,
	 * display loop and idle timer before the session ends.
	 */
	private void retResult( int msg ) {
		onDestroy();

		Intent resultIntent = new Intent();
		setResult(msg, resultIntent);

		if( dvr_id > -1 ) {
			// Posted to the main-thread handler because retResult is also called from the connect
			// and receive threads.
			handler.post(new Runnable() {
				public void run() {
					pro_end = ProgressDialog.show(S1CamView_ITX.this, null, "카메라로부터 접속을 종료중입니다.", true, false);
					new Disc_Dvr().start();
				}
			});
		}
		else
			finish();
	}

	/**
	 * Runs the disconnect off the main thread and finishes once it returns; the system's onDestroy
	 * then cancels pro_end.
	 */
	class Disc_Dvr extends Thread {

		@Override
		public void run() {
			ITXdvr.disconnect( dvr_id );

			finish();
		}

	}

	/**
	 * Maps a touch to a direction-pad sector. Screen y grows downward, so y < 0 is above the pad
	 * centre, and |slope| > 1 means the vertical offset dominates. Example: x = 30, y = -60 gives
	 * slope -2, so UP; x = 60, y = -20 gives -0.33, so RIGHT; x = -60, y = -20 gives 0.33, so
	 * LEFT. Slopes of exactly 0, 1 or -1 match no branch and return 0.
	 */
	public int LocationInCircle(PointF ptn) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.button_layout);
		double x, y;
		float Twidth = layout.getWidth();
		float Theight = layout.getHeight();
		float top;
		float left, right;
		int rtn = 0;

		if( rotate_flag == false ) {
			top = layout.getTop();
			// In portrait only touches below the pad's top and between a quarter and three
			// quarters of its width count.
			left  = Twidth / 4.0f;
			right = left * 3.0f;

			if( ptn.y < top || ptn.x < left || ptn.x > right )
				return 0;

			x = ptn.x - Twidth / 2.0f;
			y = ptn.y - (Theight / 2.0f + top);
		}
		else {
			// In landscape the pad sits in the outer layout, so anything left of that layout's
			// left edge is a miss.
			LinearLayout layout_outter = (LinearLayout) findViewById(R.id.button_outter_layout);
			float layout_x = layout_outter.getLeft();
			float layout_y = layout.getTop();

			if( ptn.x < layout_x  )
				return 0;

			x = ptn.x - (Twidth / 2.0f + layout_x);
			y = ptn.y - (Theight / 2.0f + layout_y);
		}	// else if( rotate_flag )

		// A touch straight above or below the centre would make y / x infinite or NaN, so x is
		// nudged off zero.
		if( x == 0 )
			x = 0.0001;	//avoid the divide by zero

		double slope = y / x;

		if( y < 0.0f ) {	//상단
			if( slope > 0.0f && slope < 1.0f)	{ rtn = Const_Utillity.CIRCLE_BUTTON_LEFT;	}
			else if( slope > 1.0f || slope < -1.0f	)	{ rtn = Const_Utillity.CIRCLE_BUTTON_UP;	}
			else if( slope > -1.0f && slope < 0.0f)	{ rtn = Const_Utillity.CIRCLE_BUTTON_RIGHT;	}
		}
		else {	//하단
			if( slope > 0.0f && slope < 1.0f)	{ rtn = Const_Utillity.CIRCLE_BUTTON_RIGHT;	}
			else if( slope > 1.0f || slope < -1.0f	)	{ rtn = Const_Utillity.CIRCLE_BUTTON_BOTTOM;	}
			else if( slope > -1.0f && slope < 0.0f)	{ rtn = Const_Utillity.CIRCLE_BUTTON_LEFT;	}
		}

		return rtn;
	}

	/**
	 * Sets the pad image for the sector and, for the four direction sectors, sends the move; 0
	 * shows the neutral image and 5 the disabled one, with wide variants while rotate_flag is set.
	 */
	private void draw_button_image( int pos ) {
		ImageView imageview = (ImageView) findViewById(R.id.button_image);

		if( rotate_flag == false ) {
			switch( pos ) {
			case 0 : imageview.setBackgroundResource(R.drawable.i_btn_move);
			break;
			case Const_Utillity.CIRCLE_BUTTON_LEFT : imageview.setBackgroundResource(R.drawable.i_btn_move_left);
			moveLeft();
			break;
			case Const_Utillity.CIRCLE_BUTTON_RIGHT : imageview.setBackgroundResource(R.drawable.i_btn_move_right);
			moveRight();
			break;
			case Const_Utillity.CIRCLE_BUTTON_UP : imageview.setBackgroundResource(R.drawable.i_btn_move_up);
			moveUp();
			break;
			case Const_Utillity.CIRCLE_BUTTON_BOTTOM : imageview.setBackgroundResource(R.drawable.i_btn_move_down);
			moveDown();
			break;
			case 5 : imageview.setBackgroundResource(R.drawable.i_btn_move_disable);
			break;
			}
		}
		else {
			switch( pos ) {
			case 0 : imageview.setBackgroundResource(R.drawable.i_btn_move_wide);
			break;
			case Const_Utillity.CIRCLE_BUTTON_LEFT : imageview.setBackgroundResource(R.drawable.i_btn_move_left_wide);
			moveLeft();
			break;
			case Const_Utillity.CIRCLE_BUTTON_RIGHT : imageview.setBackgroundResource(R.drawable.i_btn_move_right_wide);
			moveRight();
			break;
			case Const_Utillity.CIRCLE_BUTTON_UP : imageview.setBackgroundResource(R.drawable.i_btn_move_up_wide);
			moveUp();
			break;
			case Const_Utillity.CIRCLE_BUTTON_BOTTOM : imageview.setBackgroundResource(R.drawable.i_btn_move_down_wide);
			moveDown();
			break;
			case 5 : imageview.setBackgroundResource(R.drawable.i_btn_move_disable_wide);
			break;
			}
		}
	}

	private void moveUp() {
		SetPTZ( PTZ_UP );
	}

	private void moveDown() {
		SetPTZ( PTZ_DOWN );
	}

	private void moveRight()	{
		SetPTZ( PTZ_RIGHT );
	}

	private void moveLeft()	{
		SetPTZ( PTZ_LEFT );
	}

	private void zoomIn()
	{
		SetPTZ( PTZ_ZOOM_IN );
	}

	private void zoomOut()
	{
		SetPTZ( PTZ_ZOOM_OUT );
	}
	
	/**
	 * A PTZ command is sent as a 500 ms pulse: move, then 0 to stop 500 ms later through the
	 * handler, so touch and button events do not wait on it. A new command within the 500 ms
	 * moves the stop on.
	 */
	void SetPTZ(int ptz)
	{
		// Also called with 0 from onDestroy, which still queues ptzStop before it is removed
		// there.
		ITXdvr.setPTZ( dvr_id, nCamID, ptz );
		
		// Example: moveUp at 0 ms and again at 300 ms gives one stop at 800 ms.
		handler.removeCallbacks(ptzStop);
		handler.postDelayed(ptzStop, 500);
	}

	/**
	 * Sends the stop code 0 to the same camera on the same handle.
	 */
	private Runnable ptzStop = new Runnable() {
		public void run() {
			ITXdvr.setPTZ( dvr_id, nCamID, 0 );
		}
	};

	/**
	 * connect blocks, so it runs on its own thread. A return of -13 maps to the invalid-password
	 * result, and any other negative value to result 0.
	 */
	class Camera_Connect extends Thread {

		@Override
		public void run() {
			ITXDvrLib.initialize();
			ITXdvr.selectCamera(0, nCamID);

			dvr_id = ITXdvr.connect( str_ip, port_number, str_userid, str_pass, itx_type );

			if( dvr_id > -1 ) {
				if(MainApp.Pos_flag == true)
				{
					UtilityClass.saveIDPW( MainApp.Pos_Location, "MOBILEZOOM_USER", MainApp.Pos_DvrPWD );
				}
				ITXdvr.selectCamera(dvr_id, nCamID);
				
				// video_play_run runs once on this thread, then keeps reposting itself on
				// video_play.
				mVideoRecv.start();
				video_play_run.run();
			}
			else {
				if(dvr_id == -13) {
					retResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
				}
				else {
				retResult(0);
				}
				
			}
		}

	}

	// Video Recv
	private Thread mVideoRecv = new Thread() {
		private int buf_pos = 0;
		private boolean Encr = false;
		private int DATA_Len = 0;
		// Allocated once and reused for every frame this thread reads.
		byte[] video_recv_buf  = new byte[IMAGE_BUF_SIZE];

		public void run() {
			while( bPlay ) {
				img_size = ITXdvr.getVideoStream(dvr_id, video_recv_buf);

				if (img_size > 0) {	//동영상 데이터를 정상적으로 받은 경우
					// The first frame closes the wait dialog and runs the first idle-timer tick;
					// later ticks come from actionHandler.
					if( is_pro == true ) {
						pro.cancel();
						is_pro = false;
						noActionTimer.run();
					}

					recv_timer = 0;
					
					// bm is overwritten on every frame, so frames decoded between two display
					// ticks are dropped.
					bm = BitmapFactory.decodeByteArray(video_recv_buf, 0, img_size);
				}
				else {	//동영상 데이터를 받지 못한 경우
					// Any frame resets the count; 300 empty polls in a row, about 30 s plus poll
					// time, end with connect-fail if no frame ever came or disconnect otherwise.
					if( recv_timer == STATUS_TIME ) {
						if( is_pro == true ) {
							pro.cancel();
							is_pro = false;
							retResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
						}
						else {
							retResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
						}
					}

					recv_timer++;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Carries the PTZ stop pulse and the posted disconnect step.
	 */
	Handler handler = new Handler();

	private Runnable video_play_run = new Runnable() {
		public void run() {
			// Copies and recolours the newest frame, then clears bm so the same frame is not
			// processed twice; with no new frame the last shown bm_out is drawn again.
			Bitmap frame = bm;	// the receive thread may store the next one meanwhile
			if( frame != null ) {
				bm_out = Bitmap.createBitmap(frame);
				// Holds the pixel count, not the byte count.
				int byteCount = bm_out.getWidth()*bm_out.getHeight();

				// This branch reads two shorts (four bytes) per pixel and swaps the low bytes of
				// each pair. Example: 0x12AB, 0x34CD becomes 0x12CD, 0x34AB; a 640x480 frame needs
				// 614400 shorts.
				if(UtilityClass.checkVersion("4")) { //4.0 이상인 폰에서는 R과 B의 색이 반대이므로..
					short rgb_buf[] = new short[2*byteCount];
					ShortBuffer sb = ShortBuffer.wrap(rgb_buf);
					bm_out.copyPixelsToBuffer(sb);

					int l = 2*byteCount;
					for(int i=0; i<l; i+=2) {	//이웃한 두 값의 하위 바이트를 서로 교환
						short r = (short)(rgb_buf[i] & 0x00ff);
						short b = (short)(rgb_buf[i+1] & 0xff);
						rgb_buf[i] = (short) (rgb_buf[i] & 0xff00);
						rgb_buf[i+1] = (short) (rgb_buf[i+1] & 0xff00);

						rgb_buf[i] =  (short) (rgb_buf[i] | b);
						rgb_buf[i+1] = (short) (rgb_buf[i+1] | r);

					}

					sb.rewind();
					bm_out.copyPixelsFromBuffer(sb);

					bm = null;
				}
				else {
					// This branch reads one short per pixel in a 5-6-5 layout and swaps the top
					// and bottom 5-bit fields, keeping the middle 6 bits. Example: 0xF800 becomes
					// 0x001F.
					short rgb_buf[] = new short[byteCount];
					ShortBuffer sb = ShortBuffer.wrap(rgb_buf);
					bm_out.copyPixelsToBuffer(sb);

					int l = byteCount;
					for(int i=0; i<l; i++) {	//R과 B의 색이 반대이므로 다시 위치를 바로잡아줌

						int r = rgb_buf[i] & 0xf800; 		
						int g = rgb_buf[i] & 0x07e0;
						rgb_buf[i] = (short) ((rgb_buf[i] & 0x001f) << 11); 
						rgb_buf[i] =  (short) (rgb_buf[i] | g);
						rgb_buf[i] =  (short) (rgb_buf[i] | (r >> 11));
					}

					sb.rewind();
					bm_out.copyPixelsFromBuffer(sb);

					bm = null;
				}

				if( isfull ) {
					// Before layout the view reports size 0, so the frame is skipped this tick
					// instead of scaling to zero.
					if( vd_img_view.getHeight() > 0 && vd_img_view.getWidth() > 0 ) {
						Bitmap resized = Bitmap.createScaledBitmap(bm_out, vd_img_view.getWidth(), vd_img_view.getHeight(), true);
						vd_img_view.setImageBitmap(resized);
					}
				}
				else
					vd_img_view.setImageBitmap(bm_out);

				// Dropping queued copies before the postDelayed below keeps a single pending tick.
				video_play.removeCallbacks(this);
			}
			else {
				if( bm_out != null ) {
					if( isfull ) {
						if( vd_img_view.getHeight() > 0 && vd_img_view.getWidth() > 0 ) {
							Bitmap resized = Bitmap.createScaledBitmap(bm_out, vd_img_view.getWidth(), vd_img_view.getHeight(), true);
							vd_img_view.setImageBitmap(resized);
						}
					}
					else
						vd_img_view.setImageBitmap(bm_out);
				}
			}

			video_play.postDelayed(this, 100);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back ends the session; returning true consumes every key, not only back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retResult(0);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case MSGBOX_EXIT_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.connect_exit_camera)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					retResult( 0 );
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			return dialog;
		case MSGBOX_CONNECT_FAIL_TO_CAMERA:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.connect_fail_camera)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					retResult(0);
				}
			})
			.create();
			return dialog;
		case MSGBOX_DISCONECT_TO_CAMERA:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.connect_end_to_camera)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					retResult(0);
				}
			})
			.create();
			return dialog;
		case MSGBOX_NO_ACTION:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.program_no_action)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { 
					action_timer = 0;
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					retResult(0);
				}
			})
			.create();
			return dialog;
		case MSGBOX_DISABLED_FUNCTION:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.disabled_function)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			return dialog;
		default:
			return null;
		}
	}

}
