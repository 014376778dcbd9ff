/*
 * Shows live video from an IDIS recorder, paging its cameras four to a screen in a gallery, and
 * lets a double tap enlarge one camera with pan and zoom controls beside it. onCreate reads the
 * selected connection entry from the shared MainApp and Main_Structure state and builds one
 * ScreenLayout per page. It then connects through the watch core and polls bufferTimer every 100
 * ms until playback starts, login fails, a disconnect reason appears or about 30 s pass. While
 * playing, noActionTimer ticks each second, counting idle seconds in action_timer, which every
 * touch and click resets, and disconnected seconds in dis_cnt. Most exits go through retResult and
 * stopPlaying, which disconnect on a worker thread, clear the frame queues and finish.
 */
package com.s1.camviewer.idis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Struct_CNTList;

import com.zennenor.android.red.ConnectionType;
import com.zennenor.android.red.watcher.PTZMoveCommand;
import com.zennenor.android.red.watcher.PTZMoveMethod;
import com.zennenor.android.red.watcher.PTZUseCommand;
import com.zennenor.android.sdk.WhyDisconnected;
import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_ConnItemListView;

import java.util.ArrayList;

public class Act_S1CamView_IDIS extends Activity implements View.OnClickListener {
	private boolean DEBUG_LOG = false;
	private String TAG = "s1viewer_idis";
	
    /**
     * Flipped by onConfigurationChanged on each reported landscape or portrait change, not read
     * from the configuration; touch handling, the PTZ hit test and the title bar all branch on it.
     */
    public boolean     	isportrait = true;
    /**
     * Set by setUIVisibility from checkPTZ when single view is laid out; processSingleTouch uses
     * it to leave taps in the PTZ panel alone.
     */
    private boolean     is_ptz_enable = true;

    /**
     * Connection parameters read from the launching intent in connectDVR and passed on unchanged
     * to the search screen.
     */
    private String str_ip, str_userid, str_pass;
	private int device_port;
	private int	search_port;
	private int	position;
	
	private LinearLayout  linearlayout;
	private LinearLayout  button_outter_layout;
	
	/**
	 * Dialog ids for showDialog; onCreateDialog builds the matching AlertDialog.
	 */
	private static final int MSGBOX_EXIT_YES_NO_MESSAGE	= 1;
	private static final int MSGBOX_NO_ACTION = 2;
	private static final int MSGBOX_NO_SEARCH_DEVICE = 3;
	
	/**
	 * Internal codes compared only inside SetPTZ, which maps each to a library command.
	 */
	private static final int PTZ_DOWN =	1;
	private static final int PTZ_RIGHT = 3;
	private static final int PTZ_LEFT = 5;
	private static final int PTZ_UP	= 7;
	private static final int PTZ_ZOOM_IN = 9;
	private static final int PTZ_ZOOM_OUT = 10;
	
	/**
	 * Serves two counters: while connecting it counts 100 ms polls in bufferTimer, and after
	 * playback starts it is reset to 0 and counts idle seconds in noActionTimer.
	 */
	public int 	action_timer = 0;
	public int	camera_timer = 0;
	/**
	 * Consecutive seconds the core is neither connected nor connecting; more than 30 ends the
	 * screen.
	 */
	private int dis_cnt = 0;
	
	/**
	 * CLOSE_TIME and STATUS_TIME are counted in 1 s noActionTimer ticks; CONNECT_TIME is
	 * multiplied by 10 because bufferTimer ticks every 100 ms.
	 */
	private final int CLOSE_TIME = 360; // Seconds
	private final int STATUS_TIME = 300; // Seconds
	private final int CONNECT_TIME = 30; // Seconds
	
	private GalleryOneFling galleryView;
	private Adapter_MainView adapterView;
    private ProgressDialog 	pro = null;
    
    /**
     * One layout per gallery page, indexed by gallery position; each page holds up to four
     * cameras.
     */
    private ScreenLayout[] _screenLayout;
    /**
     * Page count, the camera array size divided by 4 and rounded up; set by setGlobalValue before
     * setGalleryView sizes the arrays with it.
     */
    private int temp_screen_cnt = 0;
    
    /**
     * previous_page lets dispatchTouchEvent notice a gallery page flip and push the new page to
     * the decoder.
     */
    private int current_page = 0, previous_page = 0;
    
    /**
     * Double tap state: true after a first finger-up, cleared by doubleTimer 500 ms later or by
     * the second tap.
     */
    private boolean touch = false;
    
    private float lastX = 0;
    private float lastY = 0;
    
	/**
	 * full_height / 6; taps below this height hide the title bar.
	 */
	private int TITLEBAR_SIZE;
	LinearLayout mLinearLayout;
	TextView txView;
	ImageButton mImgButton;
	boolean isTitleShow = false;
	LayoutInflater lInflater;
    
    public ImageButton screen_rotate_button;
    public ImageButton zoom_in_button;
    public ImageButton zoom_out_button;
    public ImageButton end_button;
    
    public int nOrientationType;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // The screen stays on while video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        nOrientationType = Configuration.ORIENTATION_LANDSCAPE;
        
        // The progress dialog stays up until bufferTimer sees playback start or stopPlaying runs.
        startProgressDialog();
        
        // Four-screen view is the default; setGlobalValue may switch to single view for a
        // one-camera entry or a return from search.
        MainApp.is_idis_four_screen = true;
        
        // Must run before CreateChanged: setGalleryView needs temp_screen_cnt, and checkPTZ needs
        // cam_selected_num.
        setGlobalValue();
        
        CreateChanged();
        connectDVR();
    }
    
    /**
     * Rebuilds the whole content view, so all view fields and the ScreenLayout array are
     * recreated; it runs in onCreate and on every orientation change, and current_page survives so
     * the gallery reopens on the same page.
     */
    private void CreateChanged()
	{
        setContentView(R.layout.m_camview_idis);
		
        setUI();
		setGalleryView(); 
		// Must follow setGalleryView, which creates the lInflater that setTitlebar uses.
		setTitlebar();
	}

    @Override
    public void onClick(View v){
    	action_timer = 0;
    	if(v == screen_rotate_button){
    		// Drawing goes on (stopDrawing(false)), and the orientation change is delayed 1 s by
    		// configTimer.
    		_screenLayout[current_page].stopDrawing(false);
        	configHandler.postDelayed(configTimer, 1000);
    	}else if(v == zoom_in_button){
    		SetPTZ(PTZ_ZOOM_IN);
    	}else if(v == zoom_out_button){
    		SetPTZ(PTZ_ZOOM_OUT);
    	}else if( v == end_button){
    		showDialog(MSGBOX_EXIT_YES_NO_MESSAGE);
    	} else if (v == mImgButton) {
			if (UtilityClass.check_Camratype() != Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS){
				showDialog(MSGBOX_NO_SEARCH_DEVICE);
			} else {
				Intent intent = new Intent(Act_S1CamView_IDIS.this, Act_SearchView_IDIS.class);
				if (intent != null) {
					intent.putExtra("IP", str_ip);
					intent.putExtra("ID", str_userid);
					intent.putExtra("PASS", str_pass);
					intent.putExtra("Port", device_port);
					intent.putExtra("SPort", search_port);
					// Marks the search view type, so setGlobalValue on a later start of this
					// screen keeps cam_selected_num and opens single view.
					MainApp.view_type = Const_ConnItemListView.VIEW_TYPE_SEARCH;
					startActivityForResult(intent, 2);
					finish();
				}
			}
		}
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        action_timer = 0;
        int action;
        boolean ret_value = false;
        current_page = galleryView.getSelectedItemPosition();

	// changeCamNum hands the new page to idis_main so it decodes that page's cameras.
	if(current_page != previous_page)
		changeCamNum();
	
	previous_page = current_page;
	
	MainApp.idis_main.mScreenLayout = _screenLayout[current_page];
        
        action = ev.getAction();
        
        switch(action){
        	case MotionEvent.ACTION_DOWN:
        		// Drawing pauses while a finger is down and resumes on finger-up below.
        		_screenLayout[current_page].stopDrawing(true);
        		mfTouchX = ev.getX();
        		mfTouchY = ev.getY();
        		break;
        		
        	case MotionEvent.ACTION_MOVE:
        		// moves are swallowed in single screen mode
        		if(!MainApp.is_idis_four_screen)
        			return ret_value;
        		break;
        		
        	case MotionEvent.ACTION_UP:
        		// A first finger-up records its point and arms the 500 ms doubleTimer. A second
        		// one inside that window whose down point lies within 50 px of the first tap
        		// counts as a double tap.
        		processSingleTouch(ev.getX(), ev.getY());
        		if(touch){
        			if(checkDouble(mfTouchX, mfTouchY)){
        				if(MainApp.is_idis_four_screen){
        					// The selected camera is the position within the page plus four per
        					// page; for example, page 2, position 1 gives camera 9.
        					position = UtilityClass.posInScreen(mfTouchX, mfTouchY);
        					MainApp.cam_selected_num = position + current_page * 4;
        		        	processDoubleTap(position);
        				}
        			}
        			touch = false;
        			lastX = 0;
        			lastY = 0;
        		}else{
        			lastX = ev.getX();
        			lastY = ev.getY();
        			touch = true;
        			doubleTapHandler.postDelayed(doubleTimer, 500);
        		}
        		_screenLayout[current_page].stopDrawing(false);
        		break;
        		
        	default:
        		break;
        }
        
        // Every event except moves in single view still reaches the gallery and the screen
        // layouts.
        ret_value	= super.dispatchTouchEvent(ev);
        return ret_value;
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    // Undefined or square orientations are ignored; landscape and portrait both toggle
	    // isportrait and rebuild the UI.
	    switch (newConfig.orientation)
	    {
	        case  Configuration.ORIENTATION_LANDSCAPE:
	        case  Configuration.ORIENTATION_PORTRAIT:
	        	nOrientationType = newConfig.orientation;
	            if (isportrait){
	                isportrait = false;                            
	            }else  {
	                isportrait = true;
	            }
	            CreateChanged();
	            break;
	    }   
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	action_timer = 0;
    	
    	PointF pt = new PointF(event.getX(), event.getY());
    	int pos = LocationInCircle(pt);
    	
    	if(pos > -1){
	    	switch (event.getAction()) {
	
	        case MotionEvent.ACTION_DOWN:
	        	action_timer = 0;
	        	// draw_button_image also sends the matching continuous PTZ move, so each move
	        	// event resends the direction.
	        	draw_button_image(pos);
	        	break;
	
	        case MotionEvent.ACTION_MOVE:
	        	action_timer = 0;
	        	draw_button_image(pos);
	        	break;
	
	        case MotionEvent.ACTION_UP:
	            action_timer = 0;
	            draw_button_image(0);
	            // stop moving
	            MainApp.idis_main.getRedWatchCore().movePTZ(MainApp.cam_selected_num, PTZMoveCommand.PTZ_MOVE_STOP, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
	        	break;
	        }
    	}

        return true;
    }

    @Override
    public void onDestroy(){
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
        stopPlaying();
        MainApp.is_idis_four_screen = true;
        MainApp.idis_cam_id = 0;
        actionHandler.removeCallbacks(noActionTimer);
        super.onDestroy();
    }
    
    @Override
    protected void onPause(){
    	// Leaving the screen while the decoder reports playing tears the connection down and
    	// finishes with result code 10.
    	if(MainApp.idis_main.get_isPlaying() > 0)
    		retResult(10);
    	super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	if(!MainApp.is_idis_four_screen && MainApp.cam_array_size > 1 && !MainApp.is_one_cam){
        		
        		// In landscape the layouts are switched in place; in portrait the landscape
        		// request triggers a configuration change that rebuilds the UI in four-screen
        		// mode.
        		if(isportrait == false){
        			
        			for(int i=0; i<temp_screen_cnt; i++){
                		_screenLayout[i].changeToFourScreen();
                	}
        			setUIVisibility(MainApp.is_idis_four_screen);
        		}else{
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		}
        		
        		MainApp.is_idis_four_screen = true;
            	changeCamNum();
            	MainApp.idis_cam_id = 0;
            	// Reselects the current page without animation.
            	galleryView.setSelection(current_page, false);
            	mLinearLayout.setVisibility(View.INVISIBLE);
        	}else{
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		retResult(RESULT_CANCELED);
        	}
        	MainApp.is_idis_four_screen = true;
        }
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alertDialog;
        
        switch (id) {
            case MSGBOX_EXIT_YES_NO_MESSAGE:
                alertDialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.connect_exit_camera)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            retResult(RESULT_CANCELED);
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        		/* User clicked Cancel */
                        }
                    })
                    .create();
                break;

            case MSGBOX_NO_ACTION:
            	alertDialog = new AlertDialog.Builder(this)
            	.setMessage(R.string.program_no_action)
            	.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			// OK on the idle warning resets the idle counter so noActionTimer returns
            			// to its normal tick.
            			action_timer = 0;
            		}
            	})
            	.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            			retResult(RESULT_CANCELED);
            		}
            	})
            	.create();
            	break;
            	
            case MSGBOX_NO_SEARCH_DEVICE :
        		alertDialog = new AlertDialog.Builder(this)
        		.setMessage("해당 기기는 검색기능을 제공하지 않습 니다. 확인하시기 바랍니다.")
        		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				
        			}
        		})
        		.create();
        		break;

            default:
                alertDialog = null;
        }
        
        return alertDialog;
    }
    
    /**
     * Three cases: a tap in single view inside the PTZ panel (landscape right of 71.5% of the
     * width, portrait below 43.75% of the height) is left to onTouchEvent. Otherwise, in single
     * view with the title hidden, a landscape tap shows the camera name title. Any other tap below
     * the title bar hides it.
     */
    private void processSingleTouch(float point_x, float point_y){
    	
    	if( !MainApp.is_idis_four_screen && is_ptz_enable == true && ( ( isportrait == false && point_x > MainApp.full_width * 0.715) || (isportrait == true && point_y > MainApp.full_height * 0.4375) ) ){
    		// touch inside the PTZ control area
        } else if (!isTitleShow && !MainApp.is_idis_four_screen) {
        	if(!isportrait) {
        		txView.setText(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamList(MainApp.cam_selected_num).getCamName());
        		mLinearLayout.setVisibility(View.VISIBLE);
        		isTitleShow = true;
        	}
        } else if (point_y > TITLEBAR_SIZE) {
        	mLinearLayout.setVisibility(View.INVISIBLE);
    		isTitleShow = false;
        }
    }
    
    /**
     * Both axes must differ by strictly less than 50 px; for example, (100,100) against (130,90)
     * gives 30 and 10, a match.
     */
    private boolean checkDouble(float x, float y){
    	float diff = 50;
    	boolean result = false;
    	if(Math.abs(x - lastX) < diff && Math.abs(y - lastY) < diff)
    		result = true;
    	return result;
    }
    
    /**
     * Only four-screen view reacts. Single view opens only if the index lies inside the camera
     * array and Main_Structure reports the camera available; otherwise the view stays four-screen.
     */
    private void processDoubleTap(int position){
    	if(MainApp.is_idis_four_screen){	
        	MainApp.idis_cam_id = position;
        	MainApp.idis_main.setCameraNum(current_page * 4 + position);
        	int array_index = MainApp.idis_cam_id + current_page * 4;
        	if( (array_index < MainApp.cam_array_size) && Main_Structure.checkCamAvaliable(MainApp.cnt_selected, array_index )){
        		MainApp.is_idis_four_screen = false;
        		changeCamNum();
            	setUIVisibility(MainApp.is_idis_four_screen);
            	// setUIVisibility has already sized the video area and PTZ panel before the layout
            	// switches to one camera.
            	_screenLayout[current_page].changeToOneScreen(MainApp.idis_cam_id, is_ptz_enable);
        	}
    	}
    }
    
	private float mfTouchX;
	private float mfTouchY;

	// Handler
	Handler 	bufferHandler = new Handler();
	private Runnable bufferTimer = new Runnable() {
		public void run() {
			// This polls every 100 ms until one of the outcomes is reached. The result codes are 2
			// when the disconnect reason is 4, 1 for any other positive reason, and 3 when
			// action_timer, counting the polls, passes CONNECT_TIME seconds while waiting.
			if(MainApp.idis_main.get_isPlaying() > 1 && MainApp.idis_main.getRedWatchCore().isConnected()) {
				MainApp.view_type = Const_ConnItemListView.VIEW_TYPE_LIVE;
				stopProgressDialog();
				MainApp.idis_main.video_start();
				
				if(MainApp.Pos_flag){
					UtilityClass.saveIDPW(MainApp.Pos_Location, MainApp.Pos_DvrID, MainApp.Pos_DvrPWD);
				}
				
				action_timer = 0;
				actionHandler.postDelayed(noActionTimer, 1000);
				
				bufferHandler.removeCallbacks(this);
			}else if(MainApp.idis_main.getWhyDisconn() == WhyDisconnected.LOGIN_FAIL){
				bufferHandler.removeCallbacks(this);
				actionHandler.removeCallbacks(noActionTimer);
				// The login failure reason is cleared to -1 so a later connection does not see it.
				MainApp.idis_main.setWhyDisconn(-1);
				retResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
			}else if(MainApp.idis_main.getWhyDisconn() > 0){
				actionHandler.removeCallbacks(noActionTimer);
				retResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
			}else if( action_timer > CONNECT_TIME * 10){
				bufferHandler.removeCallbacks(this);
				actionHandler.removeCallbacks(noActionTimer);
				retResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
			}else{
				action_timer++;
				bufferHandler.postDelayed(bufferTimer, 100);
			}
		}
	};
	
	
	// Handler
	Handler 	actionHandler = new Handler();
	/**
	 * Ticks once a second. With STATUS_TIME 300 and CLOSE_TIME 360, idle seconds 301 to 359 show
	 * the warning dialog, and from 361 the screen closes. Second 360 falls through to the normal
	 * tick. On Wi-Fi neither branch runs and only the disconnect count applies.
	 */
	private Runnable noActionTimer = new Runnable() {
		public void run() {
			if(action_timer > STATUS_TIME && action_timer < CLOSE_TIME && !MainApp.isWifi){
				showDialog(MSGBOX_NO_ACTION);
				action_timer++;
				actionHandler.postDelayed(noActionTimer, (1 * 1000));
			}else if( action_timer > CLOSE_TIME && !MainApp.isWifi){
				retResult(RESULT_CANCELED);
				actionHandler.removeCallbacks(this);
			}else{
				
				if(!MainApp.idis_main.getRedWatchCore().isConnected() && MainApp.idis_main.getRedWatchCore().isConnecting() == false){
					dis_cnt++;
				}else
					dis_cnt = 0;
				
				// Needs 31 consecutive disconnected ticks, about 31 s.
				if(dis_cnt > 30){
					retResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
				}
				action_timer++;
				actionHandler.postDelayed(noActionTimer, (1 * 1000));
			}
		}
	};
	
	Handler doubleTapHandler = new Handler();
	/**
	 * Ends the double tap window 500 ms after a first tap.
	 */
	private Runnable doubleTimer = new Runnable() {
		public void run() {
			touch = false;
			lastX = 0; lastY = 0;
		}
	};
	
	Handler configHandler = new Handler();
	/**
	 * Requests the opposite of the current isportrait; the resulting configuration change flips
	 * isportrait and rebuilds the UI.
	 */
	private Runnable configTimer = new Runnable() {
		public void run() {
			if(isportrait)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
			configHandler.removeCallbacks(this);
		}
	};
	
	/**
	 * Disconnects off the main thread so the UI is not held up by the core.
	 */
	class Disc_Dvr extends Thread{
		@Override
		public void run(){
			MainApp.idis_main.getRedWatchCore().disconnect();
		}
	}
	
	/**
	 * Stops the connect poll and progress dialog and finishes; the disconnect thread runs while
	 * the frame queues are cleared.
	 */
	private void stopPlaying(){
		new Disc_Dvr().start();
		// one frame queue per screen of a page
		for(int i=0; i<MainApp.idis_main.MAX_DECODER_COUNT; i++)
			MainApp.idis_main.getFrameQueue(i).clear();
		
		bufferHandler.removeCallbacks(bufferTimer);
		
		stopProgressDialog();
		finish();
	}
	
	/**
	 * The page must be set before setCameraList so idis_main builds the list for that page.
	 */
	private void changeCamNum(){
		MainApp.idis_main.setCurrentPage(current_page);
		MainApp.idis_main.setCameraList();
	}
	
	
	private void startProgressDialog() {
		// Indeterminate and cancelable by the user.
		pro = ProgressDialog.show(this, null, "카메라 접속중", true, true);
	}
	
	private void stopProgressDialog() {
		if (pro != null) {
			pro.cancel();
		}
	}
	
	/**
	 * The result code is set before stopPlaying calls finish.
	 */
	private void retResult(int msg) {
		setResult(msg);
		stopPlaying();
	}
	
    /**
     * Looks views up in the freshly set content, so it must follow setContentView.
     */
    private void setUI() {
    	screen_rotate_button = (ImageButton)findViewById(R.id.cam_screen_img_button);
    	zoom_in_button = (ImageButton)findViewById(R.id.zoom_in_img_button);
    	zoom_out_button = (ImageButton)findViewById(R.id.zoom_out_img_button);
    	end_button = (ImageButton)findViewById(R.id.end_img_button);
    	
    	button_outter_layout = (LinearLayout) findViewById(R.id.button_outter_layout);
    	linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
    	
    	screen_rotate_button.setOnClickListener(this);
    	zoom_in_button.setOnClickListener(this);
    	zoom_out_button.setOnClickListener(this);
    	end_button.setOnClickListener(this);
    }
    
	/**
	 * Missing port extras default to 0.
	 */
	private void connectDVR() {
		Intent intent = getIntent();
		str_ip = intent.getStringExtra("IP");
		str_userid = intent.getStringExtra("ID");
		str_pass = intent.getStringExtra("PASS");
		device_port = intent.getIntExtra("Port", 0);
		search_port = intent.getIntExtra("SPort", 0);
		
		if (DEBUG_LOG) {
			Log.d(TAG, "str_ip = " + str_ip);
			Log.d(TAG, "str_userid = " + str_userid);
			Log.d(TAG, "device_port = " + device_port);
		}
		startPlaying();
	}
	
	/**
	 * Connects directly with utf-8, then runs bufferTimer once at once; it reposts itself every
	 * 100 ms after that.
	 */
	private void startPlaying() {
		MainApp.idis_main.setCurrentPage(current_page);

        MainApp.idis_main.getRedWatchCore().connect(ConnectionType.DIRECT, str_ip, device_port, str_userid, str_pass, "utf-8", false);
        bufferTimer.run();
        
    }
	
	
	private void setGalleryView()
	{
	        // For example, a camera array size of 9 gives 3 pages.
	        View[] nLayoutView = new View[temp_screen_cnt];
	        _screenLayout = new ScreenLayout[temp_screen_cnt];
	 
	        
	        lInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	        ArrayList<View> viewList = new ArrayList<View>();
	        for(int i=0; i<temp_screen_cnt; i++)
	        {
	        	nLayoutView[i] = lInflater.inflate(R.layout.screenlayoutview, null); 
	        	_screenLayout[i] = (ScreenLayout)nLayoutView[i].findViewById(R.id.ScreenLayout);
	        	// Page numbers passed to init start at 1; the PTZ flag comes from the currently
	        	// selected camera.
	        	_screenLayout[i].init(i+1,checkPTZ());
	        	
	            viewList.add(nLayoutView[i]);
	        }
	        // The decoder draws into the layout of the page shown.
	        MainApp.idis_main.mScreenLayout = _screenLayout[current_page];
	        
	        galleryView = (GalleryOneFling)findViewById(R.id.galleryView);
	        
	        adapterView = new Adapter_MainView(this, 0, viewList);
	        
	        galleryView.setAdapter(adapterView);
	        galleryView.setSelection(current_page,true);
	        
	         // Only landscape applies the single or four-screen sizing; portrait keeps the
	         // inflated layout.
	         if(isportrait == false)
	         {
	        	 setUIVisibility(MainApp.is_idis_four_screen);
	         }	 
	}
	
	private void setTitlebar()
	{
			TITLEBAR_SIZE = MainApp.full_height/6;
			View v = lInflater.inflate(R.layout.screenlayout_titlebar, null);
			// The title bar is overlaid on top of the content at one sixth of the screen height
			// and starts hidden.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, TITLEBAR_SIZE);		
			addContentView(v, params);
			
			mLinearLayout = (LinearLayout) v.findViewById(R.id.scLinearLayout);
			mLinearLayout.setVisibility(View.INVISIBLE);
			txView = (TextView) v.findViewById(R.id.txView);
			mImgButton	= (ImageButton) v.findViewById(R.id.btn_search);
			mImgButton.setOnClickListener(this);
			
			if(UtilityClass.check_Camratype() != Const_ConnItemListView.CAMERA_TYPE_DVR_IDIS)
				mImgButton.setVisibility(View.INVISIBLE);
	}
	
	private void setGlobalValue(){
		MainApp.idis_main.setWhyDisconn(-1);
		// The first camera of the selected entry becomes the selected camera, so PTZ checks have a
		// camera to look at before any tap; back from search (view type 2) the chosen one stays.
		if(MainApp.view_type != Const_ConnItemListView.VIEW_TYPE_SEARCH)
			MainApp.cam_selected_num = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(0).getID();
		Struct_CNTList temp_struct_cnt = new Struct_CNTList();
		temp_struct_cnt = Main_Structure.getStr_CNTList(MainApp.cnt_selected);
        // The array size is the last camera's ID plus one, so gaps in IDs count; IDs 0, 1 and 5
        // give size 6.
        MainApp.cam_array_size = temp_struct_cnt.getCamStruct(temp_struct_cnt.getCamSize()-1).getID() + 1;
        
        // Rounds up: size 6 gives 2 pages, size 8 gives 2, size 9 gives 3.
        if((MainApp.cam_array_size % 4) == 0){
        	temp_screen_cnt = MainApp.cam_array_size / 4;
        }else{
        	temp_screen_cnt = (MainApp.cam_array_size / 4) + 1;
        }
        
        // A one-camera entry opens straight in single view on that camera.
        if(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize() ==1){
        	MainApp.is_one_cam = true;
        	MainApp.is_idis_four_screen = false;
        	MainApp.idis_main.setCameraNum(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(0).getID());
        }else if(MainApp.view_type == Const_ConnItemListView.VIEW_TYPE_SEARCH){
        	MainApp.is_one_cam = false;
        	MainApp.is_idis_four_screen = false;
        	MainApp.idis_main.setCameraNum(MainApp.cam_selected_num);
        }else{
        	MainApp.is_one_cam = false;
        }
	}
    
	/**
	 * Converts the touch into offsets from the pad centre and lets posInCircleButton pick the
	 * segment; touches outside the pad return 0, the stop position.
	 */
	private int LocationInCircle(PointF ptn){
		int position = -1;
		double x = 0, y = 0;
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.button_layout);
		float layoutWidth = layout.getWidth();
		float layoutHeight = layout.getHeight();
	    
		if(isportrait){
			float layoutLocation = layout.getTop();
			
			// In portrait the pad spans the middle half of the button layout; a width of 400 gives
			// x from 100 to 300, and a touch at x 250 becomes offset 50.
			float layoutLeft = layoutWidth / 4f;
			float layoutRight = layoutLeft * 3f;
			
			if(ptn.y < layoutLocation || ptn.x < layoutLeft || ptn.x > layoutRight){
				return 0;
			}else{
				x = ptn.x - (layoutWidth / 2f);
				y = ptn.y - (layoutLocation + (layoutHeight / 2f));
			}
		}else{
			LinearLayout layout_outter = (LinearLayout) findViewById(R.id.button_outter_layout);
			float layout_x = layout_outter.getLeft();
			// Matches the top margin that setUIVisibility gives the button panel in landscape.
			float layout_y = (float)(MainApp.full_height * 0.0833);
			
			if(ptn.x < layout_x)
				return 0;
			else{
				x = ptn.x - (layout_x + (layoutWidth / 2f));
				y = ptn.y - (layout_y + (layoutHeight / 2f));
			}
		}

		// A touch exactly on the vertical centre line is passed as 0.0001 instead of 0.
		if(x == 0)
			x = 0.0001;
		
		position = UtilityClass.posInCircleButton(x, y);
		return position;
	}
	
	/**
	 * Below 0 hides the image. 0 shows the idle pad, 1 to 4 show a direction and send the move,
	 * and 5 shows the disabled pad; landscape uses the wide images.
	 */
	private void draw_button_image(int pos){
		ImageView imageview = (ImageView) findViewById(R.id.button_image);
		if(pos < 0){
			imageview.setVisibility(View.INVISIBLE);
		}
		else{
			imageview.setVisibility(View.VISIBLE);
			
			if(isportrait == true){
				switch(pos){
				case 0:	// stop
					imageview.setBackgroundResource(R.drawable.i_btn_move);
					break;
				case 1:
					imageview.setBackgroundResource(R.drawable.i_btn_move_left);
					SetPTZ(PTZ_LEFT);
					break;
				case 2:
					imageview.setBackgroundResource(R.drawable.i_btn_move_right);
					SetPTZ(PTZ_RIGHT);
					break;
				case 3:
					imageview.setBackgroundResource(R.drawable.i_btn_move_up);
					SetPTZ(PTZ_UP);
					break;
				case 4:
					imageview.setBackgroundResource(R.drawable.i_btn_move_down);
					SetPTZ(PTZ_DOWN);
					break;
				case 5:
					imageview.setBackgroundResource(R.drawable.i_btn_move_disable);
					break;
					
				}
			}else{
				switch(pos){
				case 0:	// stop
					imageview.setBackgroundResource(R.drawable.i_btn_move_wide);
					break;
				case 1:
					imageview.setBackgroundResource(R.drawable.i_btn_move_left_wide);
					SetPTZ(PTZ_LEFT);
					break;
				case 2:
					imageview.setBackgroundResource(R.drawable.i_btn_move_right_wide);
					SetPTZ(PTZ_RIGHT);
					break;
				case 3:
					imageview.setBackgroundResource(R.drawable.i_btn_move_up_wide);
					SetPTZ(PTZ_UP);
					break;
				case 4:
					imageview.setBackgroundResource(R.drawable.i_btn_move_down_wide);
					SetPTZ(PTZ_DOWN);
					break;
				case 5:
					imageview.setBackgroundResource(R.drawable.i_btn_move_disable_wide);
					break;
					
				}
			}
		}
	}
	
	/**
	 * Does nothing unless the selected camera has PTZ. Directions move continuously until
	 * onTouchEvent sends the stop on finger-up. Each zoom click sends zoom and stop back to back,
	 * giving a short step.
	 */
	private void SetPTZ(int ptz){
		int cam_num;
		cam_num = MainApp.cam_selected_num;
		if(checkPTZ()){
			switch(ptz){
			case PTZ_DOWN:
				MainApp.idis_main.getRedWatchCore().movePTZ(cam_num, PTZMoveCommand.PTZ_MOVE_S, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				break;
			case PTZ_RIGHT:
				MainApp.idis_main.getRedWatchCore().movePTZ(cam_num, PTZMoveCommand.PTZ_MOVE_E, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				break;
			case PTZ_LEFT:
				MainApp.idis_main.getRedWatchCore().movePTZ(cam_num, PTZMoveCommand.PTZ_MOVE_W, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				break;
			case PTZ_UP:
				MainApp.idis_main.getRedWatchCore().movePTZ(cam_num, PTZMoveCommand.PTZ_MOVE_N, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				break;
			case PTZ_ZOOM_IN:
				MainApp.idis_main.getRedWatchCore().usePTZ(cam_num, PTZUseCommand.PTZ_ZOOM_IN, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				MainApp.idis_main.getRedWatchCore().usePTZ(MainApp.cam_selected_num, PTZUseCommand.PTZ_STOP_ZOOM, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				break;
			case PTZ_ZOOM_OUT:
				MainApp.idis_main.getRedWatchCore().usePTZ(cam_num, PTZUseCommand.PTZ_ZOOM_OUT, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				MainApp.idis_main.getRedWatchCore().usePTZ(MainApp.cam_selected_num, PTZUseCommand.PTZ_STOP_ZOOM, PTZMoveMethod.PTZ_MOVE_CONTINUOUS);
				break;
			}
		}
	}
	
	/**
	 * True only when the selected camera's PTZ value is exactly 1.
	 */
	private boolean checkPTZ(){
    	int temp = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamList(MainApp.cam_selected_num).getPTZ();
    	return temp == 1 ? true : false;
    }
    
    /**
     * Passing true, for four-screen view, fills the screen with video. In single view a camera
     * without PTZ also fills the screen. With PTZ, video takes 71.5% of the width and the panel
     * the rest; at 1280×720 that gives video 915×660 at top 59 and a panel 364 wide.
     */
    private void setUIVisibility(boolean show){
    	
    	if(show == false){
    		if(checkPTZ() == false){
    			is_ptz_enable = false;
    			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
    			linearlayout.setLayoutParams(param);
    		}else{
    			is_ptz_enable = true;
    			int width = (int)(MainApp.full_width * 0.715);
    			int height = (int)(MainApp.full_height * 0.917);
    			int top = (int)(MainApp.full_height * 0.0833);
    			
    			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						width,
						height	);
    			param.setMargins(0, top, 0, 0);
    			
    			linearlayout.setLayoutParams(param);
    			
    			width = (int)(MainApp.full_width * (1 - 0.715));
    			
    			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
						width,
						height	);
    			param2.setMargins(0, top, 0, 0);
    			button_outter_layout.setLayoutParams(param2);
    		}
    		
    	}else{
    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
    		linearlayout.setLayoutParams(param);
    	}
    }

}
