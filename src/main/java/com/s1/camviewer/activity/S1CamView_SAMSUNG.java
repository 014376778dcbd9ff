/*
 * Shows live video from a recorder or camera: connection values from the launching Intent fill a
 * DeviceData, and an HttpDvrControl built on it reports each HTTP step back to mHandler as message
 * 14, with the command in arg1 and the status in arg2. Control runs from GetDvrStatus, through an
 * optional redirect and the session key, to CheckSessionStatus and camera info, and then to
 * InitMediaStream, whose MediaStreamManager calls OnVideo and OnEvent, which feed the
 * StreamMediaPlayer4View. A render thread from StartPlay repaints that view about every 100 ms.
 * ShutdownProgress stops it by clearing mVideoPlay and waiting on mbRunning, and mbExit blocks
 * late handler messages. Touches go to a multi-channel grid or to one channel (miStandalong); in
 * the single view, direction and zoom commands pass through SetPTZ, which mbPtzControl gates.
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
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_Utillity;
import com.samsung.ipolis.DeviceData;
import com.samsung.ipolis.HttpDvrControl;
import com.samsung.ipolis.IGestureCallback;
import com.samsung.ipolis.IMediaStreamCallback;
import com.samsung.ipolis.MediaStream;
import com.samsung.ipolis.MediaStreamManager;
import com.samsung.ipolis.ModelData;
import com.samsung.ipolis.MultiTouchControl;
import com.samsung.ipolis.MyGestureDetector;
import com.samsung.ipolis.NetworkReceiver;
import com.samsung.ipolis.StreamBufferItem;
import com.samsung.ipolis.StreamMediaPlayer4View;
import com.samsung.ipolis.Tools;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves one viewing session: it is the touch listener of the video view, the
 * IMediaStreamCallback passed to MediaStreamManager.Init, the gesture callback for
 * MyGestureDetector, and the cancel listener of its alert dialogs.
 */
public class S1CamView_SAMSUNG extends Activity implements View.OnTouchListener, IMediaStreamCallback, View.OnClickListener, IGestureCallback, DialogInterface.OnCancelListener
{
	static final String Tag = "iPOLiS";
	static final String Tag2 = "iPOLiS_Event";
	
	/**
	 * Every Log call here is guarded by this flag, so with false nothing is logged; even when
	 * true, the password is printed as a mask.
	 */
	private boolean DEBUG_LOG = false;
	private String TAG = "s1viewer_samsung";
	private String str_ip;
	/**
	 * RTSP port from the Intent "Port" extra; DeviceData receives it plus 4, so 554 becomes 558.
	 */
	private int device_port;
	/**
	 * HTTP port from the "Port2" extra; it becomes the HTTP port of DeviceData until ReDir
	 * replaces it.
	 */
	private int device_port2;
	private String str_userid;
	private String str_pass;
	private String str_name;
	private static ProgressDialog pro;
	private int int_num;
	/**
	 * Written from two threads: the render loop in StartPlay and the stream callback OnVideo.
	 */
	StreamMediaPlayer4View mStreamMediaPlayerView;
	
	/**
	 * Last touch position, saved on each onTouch, because OnDoubleTap receives only an id and
	 * needs these to pick a quadrant.
	 */
	int miLastX = 0;
	int miLastY = 0;
	/**
	 * Both detectors are created on the first touch, not in onCreate.
	 */
	GestureDetector mGestureDetector = null;
	MyGestureDetector mMyGestureDetector = null;
	/**
	 * While true, touches go only to the gesture detector; a click in the single-channel view sets
	 * it, and the back key clears it.
	 */
	boolean mbShowControl = false;
	public int nOrientationType = Configuration.ORIENTATION_PORTRAIT;
	
	private boolean bPause = false;

	public ImageButton screen_rotate_button;
	/**
	 * Picks the wide or narrow geometry in LocationInCircle and the matching images in
	 * draw_button_image; configTimer flips it together with the requested orientation.
	 */
	public boolean rotate_flag = false;
	public boolean isportrait = true;
		
	/**
	 * Seconds without a touch, counted up by noActionTimer; onTouch and the OK button of the
	 * no-action dialog set it back to 0.
	 */
	public int action_timer = 0;
	public int camera_timer = 0;
	private int dis_cnt = 0;
	
	private boolean is_pro = false;
	
	/**
	 * Dialog ids for showDialog and onCreateDialog: negative ids are notices, and 1 is the exit
	 * confirmation.
	 */
	private static final int MSGBOX_CONNECT_FAIL_TO_CAMERA	= -1;
	private static final int MSGBOX_DISCONECT_TO_CAMERA		= -2;
	private static final int MSGBOX_NO_ACTION				= -3;
	private static final int MSGBOX_DISABLED_FUNCTION		= -4;
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE		= 1;

	/**
	 * When mModelData is null, InitMediaStream falls back to 32 channels.
	 */
	DeviceData mDevData = null;
	ModelData mModelData = null;
	HttpDvrControl mHttpControl = null;
	/**
	 * True while the render loop runs; ShutdownProgress busy-waits until the loop sets it back to
	 * false.
	 */
	volatile boolean mbRunning = false;
	/**
	 * Bit masks parsed from hexadecimal text in the session info; bit 0x80 or 0x08 of miDvrAuth
	 * enables PTZ.
	 */
	int miDvrAuth = 0;
	int miDrvLive = 0;
	/**
	 * -1 means the grid view of all channels; 0 or more is the index of the one channel shown
	 * alone.
	 */
	int miStandalong = -1;
	/**
	 * Once true, mHandler drops every message, so replies that arrive during shutdown change
	 * nothing.
	 */
	boolean mbExit = false;
	/**
	 * Decides how message 2 reconnects: restart the streams with the known session, or start
	 * session setup again.
	 */
	boolean mbGotItSessionKey = false;
	boolean mbPtzControl = false;
	/**
	 * Makes BackgroundShutdownProgress run only once, makes onPause skip its own ShutdownProgress
	 * while that worker runs, and makes the back key do nothing.
	 */
	boolean mbBackgroundPress = false;
	ProgressDialog mProgressdialog = null;
	
	/**
	 * Tracks single and two-finger touches in the single-channel view; OnTouch1Ch reads its result
	 * as an action.
	 */
	MultiTouchControl mMultiTouchControl = new MultiTouchControl();
	
	// draw button
	public ImageButton end_button;
	public ImageButton zoom_in_button;
	public ImageButton zoom_out_button;
	
	/**
	 * Private keys for the switch in SetPTZ; they only need to differ from each other.
	 */
	private static final int PTZ_DOWN = 1;
	private static final int PTZ_RIGHT = 3;
	private static final int PTZ_LEFT = 5;
	private static final int PTZ_UP = 7;
	private static final int PTZ_ZOOM_IN = 9;
	private static final int PTZ_ZOOM_OUT = 10;
	
	// action timer
	private final int CLOSE_TIME = 360;
	/**
	 * One tick is one second, so the no-action dialog appears after 300 idle seconds and the
	 * activity closes with result 0 after 360; on Wi-Fi (MainApp.isWifi) neither happens and the
	 * count just goes on.
	 */
	private final int STATUS_TIME = 300;
	Handler actionHandler = new Handler();
	/**
	 * Posts itself again every second. For example, a count of 301 shows the dialog, and 361 calls
	 * retResult(0) and stops the chain. A count of exactly 300 or 360 takes the plain counting
	 * branch.
	 */
	private Runnable noActionTimer = new Runnable() {
		public void run() {
			if(action_timer > STATUS_TIME && action_timer < CLOSE_TIME && !MainApp.isWifi) {	
				showDialog(MSGBOX_NO_ACTION);
				action_timer++;
				actionHandler.postDelayed(noActionTimer, 1000);
			} else if(action_timer > CLOSE_TIME && !MainApp.isWifi) {
				retResult(0);
				actionHandler.removeCallbacks(noActionTimer);
			} else {
				action_timer++;
				actionHandler.postDelayed(noActionTimer, 1000);
			}	
		}
	};
	
	public boolean isSessionLive = true;
	
	@Override
	public void onDestroy()
	{
		// The activity is being destroyed.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Stops the self-posting inactivity chain so it does not run again once the activity is
		// gone.
		actionHandler.removeCallbacks(noActionTimer);
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		// Both flags are set before retResult, so handler messages that are still queued are
		// dropped from here on.
		bPause = true;
		mbExit = true;
		// retResult runs finish from inside onPause, so leaving the screen always ends this
		// activity with result 10.
		retResult(10);
		
		super.onPause();
		
		// When BackgroundShutdownProgress has started, its worker thread already runs
		// ShutdownProgress, so it is not run a second time here.
		if (!mbBackgroundPress) {
			ShutdownProgress();
		}
		
		// Dismisses the closing spinner from BackgroundShutdownProgress, so its window does not
		// outlive the activity.
		if (mProgressdialog != null) mProgressdialog.dismiss();
		mProgressdialog = null;
	}
	
	@Override
	public void onResume()
	{
		bPause = false;
		
		super.onResume();
		// Clears the exit and shutdown guards so a resumed activity handles messages and the back
		// key again.
		mbExit = false;
		mbBackgroundPress = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// for Screen always ON.
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// 화면 가로 모드 고정.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// true makes CreateChanged read the IP, credentials and ports from the Intent.
		CreateChanged(true);
	}
	
	/**
	 * Created while the activity is built on the main thread, so every case below runs on the UI
	 * thread. It receives 14 from HttpDvrControl and 24 from NetworkReceiver, plus codes 2, 11,
	 * 12, 13 and 100.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (mbExit)
				return;
			
			switch (msg.what)
			{
			// Reconnect request. With neither mobile data nor Wi-Fi, a connection-error message is
			// queued, and the reconnect below is still tried.
			case 2:
				if (!Tools.Is3G(S1CamView_SAMSUNG.this) && !Tools.IsWiFi(S1CamView_SAMSUNG.this))
					sendMessage(Message.obtain(this, 14, HttpDvrControl.CAM_CONNECTION_ERROR, 0));
				
				mStreamMediaPlayerView.SetConnectStreamState();
				// If a session key is already held, only the media streams are rebuilt; otherwise
				// the full chain from GetDvrStatus runs again.
				if (mbGotItSessionKey)
					ResetStreams();
				else
					GetDvrStatus();
				break;
			case 11:
				// msg.obj is cast to String; ErrorProcess posts its authentication message here.
				Toast.makeText(S1CamView_SAMSUNG.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 12:
				// Failed login: playback stops, and the caller gets RESULT_CODE_INVALID_PASS.
				mStreamMediaPlayerView.SetNoAuth();
				mStreamMediaPlayerView.StopStream();
				setResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
				finish();
				break;
			case 13:
				// arg1 is a string resource id; the alert leads to shutdown when it is confirmed
				// or cancelled.
				WarningAndExit(msg.arg1);
				break;
			case 14:
				switch (msg.arg1)
				{
				// Session reply: arg2 1 means success and goes on to CheckSessionStatus, arg2 2
				// means the media is not supported, and any other value only leaves
				// mbGotItSessionKey false.
				case HttpDvrControl.DVR_SET_SESSION:
					if (pro != null) pro.cancel();
					if (!mbExit)
					{
						mbGotItSessionKey = false;
						if (msg.arg2 == 1)
						{
							mbGotItSessionKey = true;
							CheckSessionStatus();
						}
						else if (msg.arg2 == 2)
						{
							AlertNoSupportMedia();
						}
					}
					break;
				case HttpDvrControl.DVR_GET_CAMERA_INFO:
					// Only a successful camera-info reply starts the media streams.
					if (!mbExit && msg.arg2 == 1)
					{
						mStreamMediaPlayerView.SetDvrInfoSetup();
						InitMediaStream();
					}
					break;
				case HttpDvrControl.DVR_REDIR_URL:
					if (!mbExit)
					{
						// After a successful ReDir, mDevData points at the redirected host and
						// port, so the session request goes there.
						if (ReDir((String)msg.obj))
						{
							mStreamMediaPlayerView.setContents();
							mHttpControl.SetSessionKey("12345");
						}
						else
						{
							// Redirect text without a usable URL: every channel is marked as lost,
							// and the caller gets the connect-fail result.
							mStreamMediaPlayerView.SetNoAuth();
							mStreamMediaPlayerView.SetInitConnection(false);
							int iDvrCount = mStreamMediaPlayerView.GetDrvCount();
							for (int i = 0; i < iDvrCount; i++)
								mStreamMediaPlayerView.SetLossVideo(i);
							setResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
							finish();
						}
					}
					break;
				case HttpDvrControl.CAM_CONNECTION_ERROR:
				{
					// Channels are marked as lost even while exiting; only setting the result and
					// finishing is skipped.
					mStreamMediaPlayerView.SetInitConnection(false);
					int iDvrCount = mStreamMediaPlayerView.GetDrvCount();
					for (int i = 0; i < iDvrCount; i++)
						mStreamMediaPlayerView.SetLossVideo(i);
					if (!mbExit)
					{
						setResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
						finish();
					}
					break;
				}
				default:
					break;
				}
				break;
			case 24:
				switch (msg.arg1)
				{
				case NetworkReceiver.NET_STATE_DISCONNECTED:
					if (!mbExit)
					{
						setResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
						// finish only schedules the close, so after the one-second sleep the
						// channels are still marked as lost, unless mbExit has been set.
						finish();
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						if (!mbExit)
						{
							int iDvrCount = mStreamMediaPlayerView.GetDrvCount();
							for (int i = 0; i < iDvrCount; i++)
								mStreamMediaPlayerView.SetLossVideo(i);
						}
					}
					break;
				default:
					break;
				}
				break;
			case 100:
				// Only acts in the single-channel view; in the grid, message 100 is ignored.
				if (miStandalong >= 0)
				{
					setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the screen and the whole connection state. With bStart false, the IP, credentials and
	 * ports kept from an earlier call are reused.
	 */
	private void CreateChanged(boolean bStart)
	{
		setContentView(R.layout.m_camview_samsung);
		
		// get ip and port from main activity.
		if (bStart)
		{
			Intent intent = getIntent();
			
			str_ip = intent.getStringExtra("IP");		
			str_userid = intent.getStringExtra("ID");
			str_pass = intent.getStringExtra("PASS");
			
			device_port = intent.getIntExtra("Port", 0);	// rtsp port
			device_port2 = intent.getIntExtra("Port2", 0);	// http port
		}
		
		// selected camera number display ("1,2,3,4, ..")
		int cam_size = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize();
				
		// Needs at least one camera in the selected entry, because camera 0 is read before the
		// loop. IDs are zero-based and shown one-based, so IDs 0, 2 and 3 give "1,3,4".
		String strCamera = String.valueOf(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(0).getID() + 1);
		for (int i=1;i<cam_size;  i++)
			strCamera = strCamera + "," + String.valueOf(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(i).getID()+1);
			
		String strModel = "";
		String strName = "";
		String strProfile = "";
		
		if (DEBUG_LOG == true)
		{
			Log.d(TAG, "user_id = " + str_userid);
			Log.d(TAG, "str_pass = " + (str_pass != null ? "****" : null));
			Log.d(TAG, "device_port2 = " + device_port2);
			Log.d(TAG, "device_port = " + device_port);	
			Log.d(TAG, "str_ip = " + str_ip);
			Log.d(TAG, "cam_selected = " + strCamera);	
		}
		
		// device port2 = http, device_port = rtsp
		mDevData = new DeviceData(strName, strModel, str_ip, device_port2, device_port+4, strProfile, strCamera, str_userid, str_pass);
		
		// Checked after DeviceData is built but before HttpDvrControl exists, so a missing extra
		// returns the connect-fail result without starting any network work.
		if (str_userid == null || str_pass == null || str_ip == null)
		{
			setResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
			finish();
			return;
		}
		
		// The 14 passed here is the what value of each reply message, which is why all HTTP
		// results arrive in case 14 of mHandler.
		mHttpControl = new HttpDvrControl(mDevData, mModelData, mHandler, 14);
		
		// create video view
		mStreamMediaPlayerView = (StreamMediaPlayer4View)findViewById(R.id.Video_StreamMediaPlayer);
		mStreamMediaPlayerView.SetHttpControl(mHttpControl);
		if (mDevData != null) mStreamMediaPlayerView.SetDeviceData(mDevData);
		
		// setup event callback.
		mStreamMediaPlayerView.setOnTouchListener(this);
		
		// listen for network changes.
		NetworkReceiver.SetNetworkReceiver(mHandler, 24);
		
		// The render thread starts before session setup, so the view is repainted while the
		// connection is still being negotiated.
		StartPlay();
		
		GetDvrStatus();	
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
            super.onConfigurationChanged(newConfig);
	}
                       
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {   
            super.onSaveInstanceState(outState);
    }
         
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
            super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
	/**
	 * Registers this activity as the stream callback and starts the stream manager; the constants
	 * 4, 400 and 240 are passed through as given.
	 */
	public void InitMediaStream()
	{
		int iMaxChannel = 32;
		if (mModelData != null) iMaxChannel = mModelData.miCameraCount;
		// With only one device and the grid still active, it switches straight to the
		// single-channel view of index 0.
		if (mStreamMediaPlayerView.GetDrvCount() == 1 && miStandalong < 0)
		{
			miStandalong = 0;
		}
		
		MediaStreamManager.Init(iMaxChannel, 4, this);
		MediaStreamManager.Start(400, 240);		
	}
	
	void ResetStreams()
	{
		// Uninit comes before Init so that the manager starts again from a fresh state instead of
		// adding streams on top of old ones.
		MediaStreamManager.Uninit();
		InitMediaStream();
	}	
	
	Rect GetWindowRect()
	{
		Rect rc = new Rect();
		
		Window wnd = this.getWindow();
		// Fills rc with the part of the window that is not covered by system decorations;
		// SetStandalong splits it into quadrants.
		wnd.getDecorView().getWindowVisibleDisplayFrame(rc);
			
		return rc;
	}
	
	/**
	 * The OK button and a cancel both lead to BackgroundShutdownProgress, so this dialog always
	 * ends in shutdown.
	 */
	void AlertNoSupportMedia()
	{
			new AlertDialog.Builder(this)
			.setMessage(R.string.Not_Supported_Media)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					BackgroundShutdownProgress();
				}
			})
			.setOnCancelListener(this)
			.show();		
	}
	
	void WarningAndExit(int iResId)
	{
		new AlertDialog.Builder(this)
		.setMessage(iResId)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				BackgroundShutdownProgress();
			}
		})
		.setOnCancelListener(this)
		.show();
	}
	
	boolean ReDir(String strBody)
	{
		boolean bRet = false;
		String strFind = "http://";
		String strUrl = "";
		
		int iPos = strBody.indexOf(strFind);
		
		if (iPos >= 0)
		{
			strUrl = strBody.substring(iPos + strFind.length());
			
			String[] arSplIp = strUrl.split("\"");
			if (arSplIp != null && arSplIp.length != 0)
			{
				String[] arSplit = arSplIp[0].split(":");
				if (arSplit != null && arSplit.length > 0)
				{
    					mDevData.mStrHost = arSplit[0];
    					if (arSplit.length > 1)
    					{
    					    try 
    					    {
    					        // The port is parsed as a float and then cast, so "8080.0" also
    					        // gives 8080.
    					        mDevData.miHTTPPort = (int)Float.parseFloat(arSplit[1]);
    					    } 
    					    catch (Exception e)
    					    {
    						mDevData.miHTTPPort = 80;
    					    }
    					}
    					else 
    						mDevData.miHTTPPort = 80;
					
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * The render loop runs while this is not null; ShutdownProgress sets it to null to end the
	 * loop.
	 */
	volatile Thread mVideoPlay = null;
	/**
	 * The thread keeps a steady pace: it repaints, then sleeps for what is left of 100 ms. For
	 * example, 30 ms of work means a 70 ms sleep, and 120 ms means no sleep. It also starts the
	 * inactivity chain; actionHandler belongs to the main thread, so noActionTimer runs on the UI
	 * thread.
	 */
	void StartPlay()
	{
		// start video play
		mVideoPlay = new Thread(new Runnable()
		{	
			public void run()
			{
				actionHandler.postDelayed(noActionTimer, 1000);
				mbRunning = true;
				while (mVideoPlay != null)
				{
					try
					{
						int iProcessingTime = 0;
						long lSt = 0;
						lSt = System.currentTimeMillis();
						
						mStreamMediaPlayerView.OnReceiveVideoFrame(-1, null);
						
						// 현재 작업 스레드 처리시간 측정.
						iProcessingTime = (int)(System.currentTimeMillis() - lSt);
						iProcessingTime = 100 - iProcessingTime;
						if (iProcessingTime < 0)
							iProcessingTime = 0;
						
						// 지정된 시간 만큼 thread sleep.
						Thread.sleep(iProcessingTime);
					}
					catch (InterruptedException e)
					{
						// An interrupt ends the loop, while any other exception is only printed
						// and the loop goes on.
						if (e != null)
						{
							if (DEBUG_LOG == true)
								Log.e(TAG, e.getMessage());
							e.printStackTrace();
						}
						break;
					}
					catch (Exception e)
					{
						if (e != null)
						{
							if (DEBUG_LOG == true)
								Log.e(TAG, e.getMessage());
							e.printStackTrace();
						}
					}
				}
				mbRunning = false;
			}
		});
		// Stores the ID and password through UtilityClass only when MainApp.Pos_flag is set; this
		// happens before the thread starts.
		if (MainApp.Pos_flag) UtilityClass.saveIDPW(MainApp.Pos_Location, MainApp.Pos_DvrID, MainApp.Pos_DvrPWD);
		
		mVideoPlay.start();
	}
	
	/**
	 * A host containing the checked text gets GetRedirUrl first, and the DVR_REDIR_URL case of
	 * mHandler then asks for the session. Any other host asks for the session key directly.
	 */
	void GetDvrStatus()
	{
		if (mDevData.mStrHost.contains("samsungipolis"))
			mHttpControl.GetRedirUrl();
		else
			mHttpControl.SetSessionKey("12345");
	}
	
	/**
	 * Runs the blocking ShutdownProgress on a worker thread behind a spinner that cannot be
	 * cancelled, then finishes with result 0 from that worker thread; the guard ignores repeated
	 * calls.
	 */
	void BackgroundShutdownProgress()
	{
		if (mbBackgroundPress == false)
		{
			mbBackgroundPress = true;
			
			mProgressdialog = new ProgressDialog(this);
			mProgressdialog.setMessage(getText(R.string.Closing));
			mProgressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressdialog.setCancelable(false);
			mProgressdialog.show();
			
			new Thread(new Runnable() {
				public void run() {
					ShutdownProgress();
					retResult(0);
				}
			}).start();
		}
	}
	
	/**
	 * The order matters. mbExit goes first so late replies are dropped. Streams are cancelled and
	 * the network receiver is detached before the session is deleted and the manager released.
	 * Clearing mVideoPlay then ends the render loop, and audio stops only after mbRunning shows
	 * that the loop has exited.
	 */
	void ShutdownProgress()
	{
		mbExit = true;
		MediaStreamManager.SetCancel();
		NetworkReceiver.SetNetworkReceiver(null, 0);
		mHttpControl.DeleteSessionKey();
		MediaStreamManager.Uninit();
		
		try 
		{
			// Waits 500 ms after releasing the streams, before the render loop is told to stop.
			Thread.sleep(500);
		} 
		catch (InterruptedException e) 
		{
			if (e != null) e.printStackTrace();
		}
		
		if (mVideoPlay != null) mVideoPlay = null;
		
		// wait for the video play thread to finish
		while (mbRunning) 
		{
			// Spins until the render thread leaves its loop, so AudioStop never overlaps a
			// repaint.
			;
		}
		
		mStreamMediaPlayerView.AudioStop();
		if (DEBUG_LOG == true)
			Log.d(TAG, "[MediaPlayer4Activity] ShutdownProgress done");		
	}
	
	/**
	 * Login state "3" in the session info asks whether to continue with AlreadyConnection; any
	 * other value requests camera info at once.
	 */
	void CheckSessionStatus()
	{
		Hashtable<String, String> res = mHttpControl.GetSessionInfo();
		
		String strLogin = res.get("is_login_ok");
		if (strLogin != null && strLogin.equals("3"))
		{
			AlreadyConnection();
		}
		else
		{
			mHttpControl.GetCameraInfo();
		}
		
		try
		{
			String strLive = res.get("live");
			if (strLive != null)
				miDrvLive = (int)Integer.valueOf(strLive, 16);

			String strAuth = res.get("auth");
			if (strAuth != null)
				miDvrAuth = (int)Integer.valueOf(strAuth, 16);
			
			mStreamMediaPlayerView.SetDrvAuth(miDrvLive, miDvrAuth);
			
			mbPtzControl = ((miDvrAuth & 0x80) != 0) || ((miDvrAuth & 0x08) != 0);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Yes goes on to camera info even though the account is in use; No or a cancel shuts down.
	 */
	void AlreadyConnection() 
	{
		String sMessage = getResources().getString(R.string.Admin_account_is_alreay_in_use);
		String sMessage_OK = getResources().getString(R.string.Yes);
		String sMessage_No = getResources().getString(R.string.No);
		
		new AlertDialog.Builder(this)
		.setTitle("라이브 뷰")
		.setMessage(sMessage)
		.setPositiveButton(sMessage_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mHttpControl.GetCameraInfo();
			}
		})
		.setNegativeButton(sMessage_No, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				BackgroundShutdownProgress();
			}
		})
		.setOnCancelListener(this)
		.show();
	}
	
	/**
	 * Sends zoom-in at once and then again every 1000 ms on a Timer thread until mLongPressTimer
	 * is cancelled; the earlier timer is cancelled first, so only one repeating command runs at a
	 * time.
	 */
	void StartZoomIn(final int iChannel) 
	{
		TimerTask t = new TimerTask() 
		{
			public void run() 
			{
				mHttpControl.SetPTZ_ZoomIn(iChannel);
			}
		};
		if (mLongPressTimer != null) mLongPressTimer.cancel();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(t, 0, 1000);
	}
	
	/**
	 * Same repeat scheme as StartZoomIn, sending zoom-out.
	 */
	void StartZoomOut(final int iChannel) 
	{
		TimerTask t = new TimerTask() 
		{
			public void run() 
			{
				mHttpControl.SetPTZ_ZoomOut(iChannel);
			}
		};
		if (mLongPressTimer != null) mLongPressTimer.cancel();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(t, 0, 1000);
	}

	/**
	 * Same repeat scheme, sending move-left for the channel captured in iChannel.
	 */
	void StartMoveLeft(final int iChannel) 
	{
		TimerTask t = new TimerTask() 
		{
			public void run() 
			{
				mHttpControl.SetPTZ_MoveLeft(iChannel);
			}
		};
		if (mLongPressTimer != null) mLongPressTimer.cancel();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(t, 0, 1000);
	}

	/**
	 * Same repeat scheme, sending move-right.
	 */
	void StartMoveRight(final int iChannel) 
	{
		TimerTask t = new TimerTask() 
		{
			public void run() 
			{
				mHttpControl.SetPTZ_MoveRight(iChannel);
			}
		};
		if (mLongPressTimer != null) mLongPressTimer.cancel();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(t, 0, 1000);
	}

	/**
	 * Same repeat scheme, sending move-up.
	 */
	void StartMoveUp(final int iChannel) 
	{
		TimerTask t = new TimerTask() 
		{
			public void run() 
			{
				mHttpControl.SetPTZ_MoveUp(iChannel);
			}
		};
		if (mLongPressTimer != null) mLongPressTimer.cancel();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(t, 0, 1000);
	}

	/**
	 * Same repeat scheme, sending move-down.
	 */
	void StartMoveDown(final int iChannel) 
	{
		TimerTask t = new TimerTask() 
		{
			public void run() 
			{
				mHttpControl.SetPTZ_MoveDown(iChannel);
			}
		};
		if (mLongPressTimer != null) mLongPressTimer.cancel();
		mLongPressTimer = new Timer();
		mLongPressTimer.schedule(t, 0, 1000);
	}
	
	/**
	 * Shared by all six Start methods, so a new long press replaces the command that is repeating.
	 */
	Timer mLongPressTimer = null;
	
	/**
	 * Sorts error codes by range. A negative code marks the channel as lost, and 0 to 999 does the
	 * same. 401 also queues an authentication toast through message 11. 1000 up to 99999 and codes
	 * from 100000 are only logged. For example, 404 marks the channel as lost without a toast, and
	 * 5000 changes nothing on screen.
	 */
	void ErrorProcess(int iChannel, int iErrorCode)
	{
		if (iErrorCode < 0)
		{
			mStreamMediaPlayerView.SetLossVideo(iChannel);
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("ffmpeg error received : CH=%d, Value=%s", iChannel, MediaStreamManager.GetErrorMessage(iErrorCode)));
		}
		else if (iErrorCode < 1000)
		{
			if (iErrorCode == 401)
			{
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = getText(R.string.User_Authentication_Failed);
				mHandler.sendMessage(msg);
			}
			
			mStreamMediaPlayerView.SetLossVideo(iChannel);
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("rtsp command error received : CH=%d, Value=%s", iChannel, MediaStreamManager.GetErrorMessage(iErrorCode)));
		}
		else if (iErrorCode < 100000)
		{
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("libstream error received : CH=%d, Value=%s", iChannel, MediaStreamManager.GetErrorMessage(iErrorCode)));
		}
		else if (iErrorCode >= 100000)
		{
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("internal error received : CH=%d, Value=%d", iChannel, iErrorCode));
		}
		else
		{
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("global error received : CH=%d, Value=%s", iChannel, MediaStreamManager.GetErrorMessage(iErrorCode)));
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Back steps out one level at a time: hide the controls, then leave the single-channel
		// view (only when more than one device is shown), then ask to exit. During a background
		// shutdown, it does nothing.
		if (mbBackgroundPress == false)
		{
			if (mbShowControl)
			{
				mbShowControl = false;
			}
			else if (miStandalong >= 0 && mStreamMediaPlayerView.GetDrvCount() > 1)
			{
				miStandalong = -1;
				mStreamMediaPlayerView.SetStandalong(miStandalong);
				mbShowControl = false;
			}
			else
			{
				showDialog(MSGBOX_EXIT_YES_NO_MESSAGE);
			}
		}
	}
	
	/**
	 * Audio buffers are ignored; only video frames are drawn.
	 */
	public void OnAudio(int iChannel, StreamBufferItem sbi)
	{
	}

	public void OnVideo(int iChannel, StreamBufferItem sbi)
	{
        // Frames are passed to the view only while the render loop runs and the view is playing,
        // so frames that arrive during shutdown are dropped.
        if (mbRunning && mStreamMediaPlayerView.IsPlay())
        	mStreamMediaPlayerView.OnReceiveVideoFrame(iChannel, sbi);
	}
	
	public void OnEvent(final int id, final int iChannel, final int iCode, final int iData)
	{
		switch (id)
		{
		case MediaStream.MEDIA_INIT:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("[MediaPlayer4Activity] OnEvent:MediaStream.MEDIA_INIT: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			// For MEDIA_INIT, code 0 starts playback, 1 is ignored, and any other code goes to
			// ErrorProcess.
			if (iCode == 0)
			{
				mStreamMediaPlayerView.PlayStream();
			}
			else if (iCode == 1)
			{
				;
			}
			else
			{
				ErrorProcess(iChannel, iCode);
			}
			break;
		case MediaStream.MEDIA_DESTROYD:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("[MediaPlayer4Activity] OnEvent:MediaStream.MEDIA_DESTROYD: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			break;
		case MediaStream.MEDIA_OPEN:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("[MediaPlayer4Activity] OnEvent:MediaStream.MEDIA_OPEN: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			if (iCode == 0)
			{
				// Code 0 on open shows the connecting state; any other code goes to ErrorProcess,
				// and the channel is also marked as lost.
				mStreamMediaPlayerView.SetConnecting(iChannel);
			}
			else 
			{
				ErrorProcess(iChannel, iCode);
				mStreamMediaPlayerView.SetLossVideo(iChannel);
			}
			break;
		case MediaStream.MEDIA_OPENING:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("[MediaPlayer4Activity] OnEvent:MediaStream.MEDIA_OPENING: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			mStreamMediaPlayerView.SetOpening(iChannel);
			break;
		case MediaStream.MEDIA_PAUSE:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("OnEvent:MediaStream.MEDIA_PAUSE: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			if (iCode != 0)
			{
				ErrorProcess(iChannel, iCode);
			}			
			break;
		case MediaStream.MEDIA_CLOSE:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("[MediaPlayer4Activity] OnEvent:MediaStream.MEDIA_CLOSE: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			if (iCode == 0)
			{
				// A clean close only presets the connect-fail result for when the activity
				// finishes; it does not finish it.
				setResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
			}
			else
			{
				ErrorProcess(iChannel, iCode);
			}			
			break;
		case MediaStream.MEDIA_RESUME:
			if (DEBUG_LOG == true)
				Log.d(TAG, String.format("OnEvent:MediaStream.MEDIA_RESUME: CH=%d, Code=%d, Data=%d", iChannel, iCode, iData));
			if (iCode != 0)
			{
				ErrorProcess(iChannel, iCode);
			}			
			break;
		case MediaStream.MEDIA_EVENT:
			switch (iCode)
			{
			case 1:
				if (DEBUG_LOG == true)
					Log.d(TAG, String.format("first_packet!!, CH=%d", iChannel));
				break;
			case 2:
				if (DEBUG_LOG == true)
					Log.d(TAG, String.format("first_frame!!!, CH=%d", iChannel));
	            // On the first decoded frame, message 1 is posted; mHandler has no case for it.
	            mHandler.sendEmptyMessage(1);
				break;
			case 3:
				if (DEBUG_LOG == true)
					Log.d(TAG, String.format("libstream decoding fps = %d, CH=%d", iData, iChannel));
				break;
			case 4:
				if (DEBUG_LOG == true)
					Log.d(TAG, String.format("recv size=%d, CH=%d", iData, iChannel));
				break;
			case 5:
				if (DEBUG_LOG == true)
					Log.d(TAG, String.format("recv queue reset, CH=%d", iChannel));
				break;
			case 99:
				if (DEBUG_LOG == true)
					Log.d(TAG, String.format("Event error=%d, CH=%d", iData, iChannel));
				// Event error 99 marks the channel as lost.
				mStreamMediaPlayerView.SetLossVideo(iChannel);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cancelling any alert registered with this listener, for example with the back key, leads
		// to the same shutdown as its OK button.
		BackgroundShutdownProgress();
	}
	
	/**
	 * Picks the quadrant with the touched point. Setting top to 0 makes height() equal to bottom,
	 * so the offset of the visible frame counts too. For example, in 1280x720, the point (900,
	 * 500) is right of 640 and below 360, so index 3. Quadrants that IsValidIndex rejects leave
	 * the grid active.
	 */
	void SetStandalong(int x, int y)
	{
		int iIndex = 0;
		Rect rc = GetWindowRect();
		rc.top = 0;
		
		// pick the quadrant that was touched
		if (x < rc.width() / 2)
		{
			if (y < rc.height() / 2)
				iIndex = 0;
			else
				iIndex = 2;

		}
		else
		{
			if (y < rc.height() / 2)
				iIndex = 1;
			else
				iIndex = 3;
		}
		
		if (mStreamMediaPlayerView.IsValidIndex(iIndex))
		{
			miStandalong = iIndex;
			mStreamMediaPlayerView.SetStandalong(iIndex);		
		}
	}
	
	/**
	 * Start of a grid drag, saved on ACTION_DOWN and compared with later moves.
	 */
	float mfTouchStartX;
	float mfTouchStartY;
	
	/**
	 * Grid view only: a drag moves the view sideways by the finger offset, so a finger going from
	 * x 200 to x 350 places it at 150; lifting the finger puts it back at 0,0 and releases the
	 * move lock.
	 */
	public boolean OnTouch4Ch(View v, MotionEvent event)
	{
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		
		float posX = 0;
		posX = event.getX();
		
		boolean bRet = false;
		if (!mbShowControl && miStandalong < 0)
		{
			switch (actionCode)
			{
			case MotionEvent.ACTION_DOWN:
				mfTouchStartX = event.getX(0);
				mfTouchStartY = event.getY(0);
				mStreamMediaPlayerView.TouchMoveLock(true);
				bRet = true;
				break;
			case MotionEvent.ACTION_UP:
				mStreamMediaPlayerView.TouchMoveLock(false);
				mStreamMediaPlayerView.setLocation(0, 0);
				bRet = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mfTouchStartX < posX) {
					mStreamMediaPlayerView.setLocation(
							(int)(posX  - mfTouchStartX),
							mStreamMediaPlayerView.getTop() );
				}
				else {
					mStreamMediaPlayerView.setLocation(
							(int)(posX  - mfTouchStartX),
							mStreamMediaPlayerView.getTop() );
				}
				
				bRet = true;
				break;
			}
		}

		return bRet;
	}
	
	/**
	 * Single-channel view only: feeds each pointer change into mMultiTouchControl, and a release
	 * that it reads as a click shows the controls. Every event is consumed while this view is
	 * active.
	 */
	public boolean OnTouch1Ch(View v, MotionEvent event)
	{
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;

		boolean bRet = false;
		if (!mbShowControl && miStandalong >= 0)
		{
			switch(actionCode)
			{
			case MotionEvent.ACTION_DOWN:
				mMultiTouchControl.Down((int)event.getX(0), (int)event.getY(0));
				break;
			case MotionEvent.ACTION_UP:
					int iChannel =  mStreamMediaPlayerView.GetCurCamIndex();
					iChannel = mStreamMediaPlayerView.GetChannelFromIndex(iChannel);
					
					mMultiTouchControl.Up((int)event.getX(0), (int)event.getY(0));
					
					switch (mMultiTouchControl.GetAction())
					{
					case MultiTouchControl.ACT_CLICK:
						mbShowControl = true;
						break;
					}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1)
					mMultiTouchControl.MultiMove((int)event.getX(0), (int)event.getY(0), (int)event.getX(1), (int)event.getY(1));
				else
					mMultiTouchControl.Move((int)event.getX(0), (int)event.getY(0));
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Pointer indices 0 and 1 are read, so this assumes two fingers are down.
				mMultiTouchControl.MultiDown((int)event.getX(0), (int)event.getY(0), (int)event.getX(1), (int)event.getY(1));
				break;
			case MotionEvent.ACTION_POINTER_UP:
				mMultiTouchControl.MultiUp((int)event.getX(0), (int)event.getY(0), (int)event.getX(1), (int)event.getY(1));
				break;
			}
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Called on the UI thread and also from the worker thread of BackgroundShutdownProgress.
	 */
	private void retResult(int msg) {
		
		// finish closes the activity; Android then runs onDestroy once, on the UI thread, which
		// removes the inactivity timer and forces portrait.
		setResult(msg);
        finish();
	}
	
	/**
	 * Maps a point to a direction of the round pad, or 0 outside it. Relative to the pad centre,
	 * y/x decides: steeper than 1 means up or down, flatter means left or right. For example,
	 * x=-40, y=-10 gives 0.25 above the centre, so LEFT; x=5, y=-50 gives -10, so UP. Points
	 * exactly on a diagonal or on the centre line return 0.
	 */
	public int LocationInCircle(PointF ptn) {
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.button_layout);
		int rtn = 0;
		float layoutWidth = (float)layout.getWidth();
		float layoutHeight = (float)layout.getHeight();
		double x;
		double y;
		
		if(!rotate_flag) {
			float layoutLocation = (float)layout.getTop();
			// In the narrow layout, only the middle half of the pad width counts, from 1/4 to 3/4,
			// below the top of the layout.
			float layoutLeft = layoutWidth / 4;
			float layoutRight = layoutLeft * 3;
			
			if (ptn.y < layoutLocation || ptn.x < layoutLeft || ptn.x > layoutRight)
				return 0;
			
			x = ptn.x - (layoutWidth / 2);
			y = ptn.y - (layoutLocation + layoutHeight / 2);
		}
		else {
			LinearLayout layout_outter = (LinearLayout)findViewById(R.id.button_outter_layout);
			
			float layout_x = (float)layout_outter.getLeft();
			float layout_y = (float)layout.getTop();
			
			if (ptn.x < layout_x)
				return 0;
			
			x = ptn.x - (layout_x + layoutWidth / 2);
			y = ptn.y - (layout_y + layoutHeight / 2);
		}
		
		double gradient;
		
		// x = 0 becomes 0.0001, so a point straight above gives a large gradient (y=-20 gives
		// -200000) and counts as UP.
		if (x == 0) // avoid division by zero
			x = 0.0001;
		
		gradient = y / x;
		
		if (y < 0) {
			if (0 < gradient && gradient < 1) {
				rtn = Const_Utillity.CIRCLE_BUTTON_LEFT;
			} else if (gradient > 1 || gradient < -1) {
				rtn = Const_Utillity.CIRCLE_BUTTON_UP;
			} else if (-1 < gradient && gradient < 0) {
				rtn = Const_Utillity.CIRCLE_BUTTON_RIGHT;
			}
		} else {
			if (0 < gradient && gradient < 1) {
				rtn = Const_Utillity.CIRCLE_BUTTON_RIGHT;
			} else if (gradient > 1 || gradient < -1) {
				rtn = Const_Utillity.CIRCLE_BUTTON_BOTTOM;
			} else if (-1 < gradient && gradient < 0) {
				rtn = Const_Utillity.CIRCLE_BUTTON_LEFT;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Shows the pad image for the direction and also sends one PTZ step for it; 0 is the neutral
	 * image and 5 the disabled one, and neither sends a command.
	 */
	private void draw_button_image(int pos) {
		ImageView imageview = (ImageView)findViewById(R.id.button_image);
		
		if (!rotate_flag) {
		switch (pos) {
			case 0 : imageview.setBackgroundResource(R.drawable.i_btn_move);	
					break;
			case Const_Utillity.CIRCLE_BUTTON_LEFT : imageview.setBackgroundResource(R.drawable.i_btn_move_left); moveLeft();
					break;
			case Const_Utillity.CIRCLE_BUTTON_RIGHT : imageview.setBackgroundResource(R.drawable.i_btn_move_right); moveRight();
					break;
			case Const_Utillity.CIRCLE_BUTTON_UP : imageview.setBackgroundResource(R.drawable.i_btn_move_up); moveUp();
					break;
			case Const_Utillity.CIRCLE_BUTTON_BOTTOM : imageview.setBackgroundResource(R.drawable.i_btn_move_down); moveDown();
					break;
			case 5 : imageview.setBackgroundResource(R.drawable.i_btn_move_disable); 
					break;
				}
		}
		else {
			switch (pos) {
				case 0 : imageview.setBackgroundResource(R.drawable.i_btn_move_wide);	
						break;
				case Const_Utillity.CIRCLE_BUTTON_LEFT : imageview.setBackgroundResource(R.drawable.i_btn_move_left_wide); moveLeft();
						break;
				case Const_Utillity.CIRCLE_BUTTON_RIGHT : imageview.setBackgroundResource(R.drawable.i_btn_move_right_wide); moveRight();
						break;
				case Const_Utillity.CIRCLE_BUTTON_UP : imageview.setBackgroundResource(R.drawable.i_btn_move_up_wide); moveUp();
						break;
				case Const_Utillity.CIRCLE_BUTTON_BOTTOM : imageview.setBackgroundResource(R.drawable.i_btn_move_down_wide); moveDown();
						break;
				case 5 : imageview.setBackgroundResource(R.drawable.i_btn_move_disable_wide); 
						break;
					}
		}
	}
	
	/**
	 * One-shot PTZ step, unlike the repeating Start methods.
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
	 * Turns the current view index into a device channel first; every command is silently dropped
	 * while mbPtzControl is false.
	 */
	void SetPTZ(int ptz)
	{
		int iChannel = mStreamMediaPlayerView.GetCurCamIndex();
		iChannel = mStreamMediaPlayerView.GetChannelFromIndex(iChannel);

		switch (ptz)
		{
		case PTZ_DOWN:	if (mbPtzControl) mHttpControl.SetPTZ_MoveDown(iChannel); break;
		case PTZ_RIGHT:	if (mbPtzControl) mHttpControl.SetPTZ_MoveRight(iChannel); break;
		case PTZ_LEFT:	if (mbPtzControl) mHttpControl.SetPTZ_MoveLeft(iChannel); break;
		case PTZ_UP:	if (mbPtzControl) mHttpControl.SetPTZ_MoveUp(iChannel); break;
		case PTZ_ZOOM_IN:	if (mbPtzControl) mHttpControl.SetPTZ_ZoomIn(iChannel); break;
		case PTZ_ZOOM_OUT:	if (mbPtzControl) mHttpControl.SetPTZ_ZoomOut(iChannel); break;
		}
	}
	
	/**
	 * Activity keeps the dialog for each id after the first showDialog, so each one is built once
	 * and then shown again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id)
		{
		case MSGBOX_EXIT_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(S1CamView_SAMSUNG.this)
	        .setMessage(R.string.connect_exit_camera)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// mbExit is set before the shutdown starts, so handler messages are dropped at
	            	// once.
	            	mbExit = true;
	            	BackgroundShutdownProgress();
	            }
	        })
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
			break;
		case MSGBOX_CONNECT_FAIL_TO_CAMERA:
			dialog = new AlertDialog.Builder(S1CamView_SAMSUNG.this)
	        .setMessage(R.string.connect_fail_camera)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            	retResult(0);
	            }
	        })
	        .create();
			break;
		case MSGBOX_DISCONECT_TO_CAMERA:
			dialog = new AlertDialog.Builder(S1CamView_SAMSUNG.this)
	        .setMessage(R.string.connect_end_to_camera)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	retResult(0);
	            }
	        })
	        .create();
			break;
		case MSGBOX_NO_ACTION:
			dialog = new AlertDialog.Builder(S1CamView_SAMSUNG.this)
			.setMessage(R.string.program_no_action)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// OK restarts the idle count, so the dialog comes back only after another 300
					// idle seconds; Cancel closes with result 0.
					action_timer = 0;
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					retResult(0);
				}
			})
			.create();	
			break;
		case MSGBOX_DISABLED_FUNCTION:
			dialog = new AlertDialog.Builder(S1CamView_SAMSUNG.this)
			.setMessage(R.string.disabled_function)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.create();	
			break;
		}
		return dialog;
	}
	
	/**
	 * Every touch restarts the idle count. With the controls shown, the view id is passed to the
	 * detector, and on release, status 5 calls OnUp and clears the status. Otherwise the touch
	 * goes to the grid or single-channel handler, and the gesture detector sees it as well.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bRet = false;
		
		miLastX = (int)event.getX();
		miLastY = (int)event.getY();
		
		// reset inactivity timer
		action_timer = 0;
	
		if (mGestureDetector == null)
		{
			mMyGestureDetector = new MyGestureDetector(this);
			mGestureDetector = new GestureDetector(this, mMyGestureDetector);
		}
		
		mMyGestureDetector.SetEventID(v.getId());
		
		if (mbShowControl)
		{
			mGestureDetector.onTouchEvent(event);

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (mMyGestureDetector.GetStatus() == 5)
				{
					OnUp(v.getId());
					mMyGestureDetector.StatusClean();
				}
			}
		}
		else
		{
			if (miStandalong < 0)
				OnTouch4Ch(v, event);
			else
				OnTouch1Ch(v, event);
			
			// Outside the PTZ controls, gestures are tagged -1000, and OnDoubleTap uses this tag
			// to enter single-channel view.
			mMyGestureDetector.SetEventID(-1000);
			mGestureDetector.onTouchEvent(event);
			
			if (event.getAction() == MotionEvent.ACTION_UP)
				mMyGestureDetector.StatusClean();
			
			// Returns true in the grid and single-channel views so that later move and up events
			// of the same touch keep arriving.
			bRet = true;
		}
		
		return bRet;
	}

	@Override
	public void onClick(View v) {
	}
	
	Handler configHandler = new Handler();
	
	/**
	 * Each run flips the requested orientation and rotate_flag, and removes any copy of itself
	 * still queued.
	 */
	private Runnable configTimer = new Runnable() {
		public void run() {
			if(!rotate_flag) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotate_flag = true;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rotate_flag = false;
			}	
			configHandler.removeCallbacks(configTimer);
		}
	};


	/**
	 * Only acts in the grid view; the position comes from miLastX and miLastY, which onTouch
	 * saved.
	 */
	@Override
	public void OnDoubleTap(int id) {
	    if (miStandalong < 0)
	    {
	    	if (id == -1000)
	    	{
	    		SetStandalong(miLastX, miLastY);
	    	}
	    }
	}

	@Override
	public void OnDown(int id) {
	}

	@Override
	public void OnLongPress(int id) {
	}

	@Override
	public void OnTap(int id) {
	}

	@Override
	public void OnUp(int id) {
	}

}
