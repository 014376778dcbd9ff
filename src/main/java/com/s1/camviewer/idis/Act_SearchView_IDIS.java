/*
 * Plays back recorded video from a camera recorder through the shared search core in
 * MainApp.idis_main. On creation it reads connection details from the intent and connects on a
 * background ThreadConnect. On success it shows a date, time and camera picker. Confirming the
 * picker posts REQUEST_DATA, which starts ThreadRequestTimeList to fetch the recorded dates and
 * hours and move the core to the chosen time. The run_checkFrameStatus poll reads the core's
 * nFrameStatus to update the time label, resend the current play command, report missing images or
 * give up after long silence. The handler, the poll and both threads share current_status, date,
 * time and nFrameStatus.
 */
package com.s1.camviewer.idis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import co.kr.s1.viewerserver.lib.Main_Structure;
import co.kr.s1.viewerserver.lib.Struct_CNTList;

import com.zennenor.android.red.ConnectionType;
import com.zennenor.android.red.Date;
import com.zennenor.android.red.Time;
import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.constant.Const_SearchView_IDIS;

/**
 * Implements OnClickListener itself so setUI can register the activity on all six transport
 * buttons, and onClick tells them apart by reference.
 */
public class Act_SearchView_IDIS extends Activity implements View.OnClickListener{
    
    // UI
    private LinearLayout btn_layout;
    private ImageButton btn_rewind, btn_stop, btn_play, btn_ff, btn_search, btn_live;
    private TextView txtView, txView_time;
    /**
     * Also stored in MainApp.idis_main.mScreenLayout by setUI, so the core holds the same view
     * that is shown here.
     */
    private ScreenLayout mScreenLayout;
    
    // Playback status: 1 play, 2 stop, 3 fast forward, 4 rewind
    private int current_status = Const_SearchView_IDIS.STATUS_STOP;
    
    /**
     * Hour of day in 24-hour form, read each time the date dialog opens and used as the picker's
     * hour when no earlier time is kept.
     */
    private int mCurrentHour;
    
    /**
     * Date chosen in the dialog, with a 1-based month (the picker's 0-based month plus one);
     * created in onCreate before any dialog can read it.
     */
    private Date date = null;
    /**
     * Date whose recorded hours were last loaded; ThreadRequestTimeList compares date against it
     * to skip refetching, and the RECEIVE_TIMELIST case updates it.
     */
    private Date backup_date = new Date();

    // Selected search time
    private Time time = null;
    
    //Connect Instance
    private String mIpAddress;
    private String mUserID;
    private String mPassword;
    /**
     * Port the search core connects on (extra "SPort"); mLivePort (extra "Port") is only passed on
     * to the live screen.
     */
    private int mPortNumber;
    private int mLivePort;
    
    // Thred Instance
    private ThreadConnect thread_connect = null;
    
    /**
     * Holds the dialog from the last startProgressDialog, which cancels it before showing a new
     * one.
     */
    private ProgressDialog mProgressBar = null;
    
    /**
     * Counts consecutive polls that saw nFrameStatus 0, about one second apart; statuses 1, 3 and
     * any unlisted value reset it, while status 2 leaves it.
     */
    private int stop_cnt = 0;
    /**
     * The count is checked after its increment, so status 0 on 51 polls in a row (about 51
     * seconds) ends the activity with the disconnect result.
     */
    private final int STOP_TIME = 50;
    
    /**
     * Passed as the cancelable flag of every progress dialog; this class never changes it, so the
     * back key does not dismiss them.
     */
    private boolean mIsProCancelable = false;
    
    // variable
    private DatePicker mDate;
    /**
     * Both pickers are taken again from each newly inflated dialog layout and read by that
     * dialog's OK button.
     */
    private TimePicker mTime;
    
    // Polls the frame status of the search core and keeps the playback going
    private Runnable run_checkFrameStatus = new Runnable() {
        // Each run leaves at most one pending copy of itself. Statuses 1 and 3 (while not stopped)
        // reschedule after 500 ms, and status 0 or unlisted values after 1000 ms. Status 2,
        // STATUS_STOP under status 3, or a status-0 timeout ends the loop.
        public void run() {
            // A direct run (a new command or search) replaces the poll already scheduled.
            handler_searchViewIDIS.removeCallbacks(this);
            // Frames are arriving: the progress dialog is dropped and the core's current search
            // time is shown.
            if(MainApp.idis_main.nFrameStatus == 1) {
                stop_cnt = 0;
                stopProgressDialog();
                txView_time.setText(MainApp.idis_main.strSearchTime);
                handler_searchViewIDIS.postDelayed(this, 500);
            } else if(MainApp.idis_main.nFrameStatus == 2) {
                // Status 2 opens the NO_IMAGE box through the handler and leaves no poll
                // scheduled.
                handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_IMAGE);
                handler_searchViewIDIS.removeCallbacks(this);
            } else if(MainApp.idis_main.nFrameStatus == 3) {
                // Status 3 resends the command matching current_status and keeps polling; this is
                // why onClick sets current_status before running the poll.
                stop_cnt = 0;
                switch (current_status) {
                case Const_SearchView_IDIS.STATUS_PLAYING:
                    MainApp.idis_main.getSearchCore().play();
                    handler_searchViewIDIS.postDelayed(this, 500);
                    break;
                case Const_SearchView_IDIS.STATUS_FF:
                    MainApp.idis_main.getSearchCore().fastforward();
                    handler_searchViewIDIS.postDelayed(this, 500);
                    break;
                case Const_SearchView_IDIS.STATUS_REWIND:
                    MainApp.idis_main.getSearchCore().rewind();
                    handler_searchViewIDIS.postDelayed(this, 500);
                    break;
                case Const_SearchView_IDIS.STATUS_STOP:
                    handler_searchViewIDIS.removeCallbacks(run_checkFrameStatus);
                    break;
                }
            } else if(MainApp.idis_main.nFrameStatus == 0) {
                // Status 0 counts toward STOP_TIME; past it the activity closes with the
                // disconnect result code.
                stop_cnt ++;
                if(stop_cnt > STOP_TIME) {
                    setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
                    finish();
                } else {
                    handler_searchViewIDIS.postDelayed(this, 1000);
                }
            } else {
                // Any other value, such as the -1 set by createDateDialog and the message boxes,
                // keeps polling once a second without counting toward the disconnect.
                stop_cnt = 0;
                handler_searchViewIDIS.postDelayed(this, 1000);
            }
        }
    };
    
    // Search view handler
    private Handler handler_searchViewIDIS = new Handler()  {
        // Created in a field initializer on the main thread, so messages sent from the background
        // threads and the core are handled on the main thread, where dialogs and views may be
        // touched.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The first date dialog opens only once the connect thread sees the core connected.
            case Const_SearchView_IDIS.CONNECTING_SUCCESS:
                stopProgressDialog();
                createDateDialog();
                break;
            case Const_SearchView_IDIS.NO_IMAGE:
                stopProgressDialog();
                showDialog(MSGBOX_NO_IMAGE);
                break;
            case Const_SearchView_IDIS.NO_DATA:
                stopProgressDialog();
                showDialog(MSGBOX_NO_DATA);
                break;
            // Each request shows the progress dialog, reveals the controls and starts a new
            // ThreadRequestTimeList.
            case Const_SearchView_IDIS.REQUEST_DATA:
                startProgressDialog(Const_SearchView_IDIS.PROGRESS_STRING_REQUEST);
                btn_layout.setVisibility(View.VISIBLE);
                ThreadRequestTimeList thread_temp = new ThreadRequestTimeList();
                thread_temp.start();
                break;
            // Not sent by this class; the handler is registered with MainApp.idis_main in
            // onCreate. Each of these two cases closes the activity with its own result code.
            case Const_SearchView_IDIS.LOGIN_ERROR:
                SystemClock.sleep(1000);
                stopProgressDialog();
                setResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
                finish();
                break;
            case Const_SearchView_IDIS.HOST_UNREACHABLE:
                SystemClock.sleep(1000);
                stopProgressDialog();
                setResult(Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA);
                finish();
                break;
            // When the hour list for a new date arrives, the hour array is indexed by the chosen
            // hour (14:30 checks index 14). A recorded hour moves the core there, otherwise
            // NO_IMAGE is shown. Either way the date goes to backup_date, so the next search of
            // the same day skips refetching.
            case Const_SearchView_IDIS.RECEIVE_TIMELIST:
                if(MainApp.idis_main.getRecordedTimes()[time.hour]) {
                    MainApp.idis_main.search_requestStatus = MainApp.idis_main.SEARCH_STATUS_MOVETO;
                    MainApp.idis_main.getSearchCore().moveTo(time);
                } else
                    handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_IMAGE);
                backup_date.year = date.year;
                backup_date.month = date.month;
                backup_date.day = date.day;
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    boolean isReceiveData = false;
    
    /**
     * Starts the connection and polls isConnected every 500 ms until it succeeds, stopThread is
     * called or the attempt count runs out.
     */
    class ThreadConnect extends Thread {
        private boolean thread_flag = true;
        private int thread_stop_cnt = 0;
        private final int thread_STOP_VALUE = 30; // 15 sec
        
        /**
         * Clears the loop flag; the loop exits after its current 500 ms sleep. onDestroy calls it
         * so polling ends with the activity.
         */
        protected void stopThread() {
            thread_flag = false;
        }
        
        @Override
        public void run() {
            MainApp.idis_main.search_requestStatus = MainApp.idis_main.SEARCH_STATUS_ONCONNECT;
            // Connects directly to the search port with the credentials from the intent; the
            // request status is set first.
            MainApp.idis_main.getSearchCore().connect(ConnectionType.DIRECT, mIpAddress, mPortNumber, mUserID, mPassword);
            
            while(thread_flag) {
                SystemClock.sleep(500);
                if(MainApp.idis_main.getSearchCore().isConnected()) {
                    // Sent at most once, since stopThread ends the loop in the same pass.
                    handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.CONNECTING_SUCCESS);
                    stopThread();
                } else {
                    // The check runs before the increment, so giving up happens on the 32nd failed
                    // 500 ms poll, about 16 seconds after connect.
                    if(thread_stop_cnt > thread_STOP_VALUE) {
                        stopThread();
                        setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
                        finish();
                    }
                    thread_stop_cnt ++;
                } 
            }
            
            super.run();
        }
    }
    
    /**
     * Loads recording info for the chosen date off the main thread and either starts the move to
     * the chosen time or reports NO_DATA or NO_IMAGE.
     */
    class ThreadRequestTimeList extends Thread {
        public void run() {
            int cnt = 0;
            
            // Setting status 0 and running the poll cancels any pending poll and starts a fresh
            // loop, so if no frames follow, the disconnect count runs from here.
            MainApp.idis_main.nFrameStatus = 0;
            run_checkFrameStatus.run();
            
            // Only a date different from backup_date refetches the dates and hours; the same day
            // reuses the hour list the core already holds.
            if(backup_date.year!=date.year || backup_date.month!=date.month || backup_date.day!=date.day) {
                Date[] dates = MainApp.idis_main.getRecordedDates();
                // Up to 10 retries 500 ms apart (about 5 seconds) before giving up with NO_DATA.
                while(dates == null) {
                    cnt ++;
                    if(cnt > 10) {
                        handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_DATA);
                        return;
                    }
                    SystemClock.sleep(500);
                    dates = MainApp.idis_main.getRecordedDates();
                }
                boolean bInDate = false;
                // Exact match on year, month and day against the recorded dates.
                for(int i=0; i<dates.length; i++) {
                    if(dates[i].year==date.year && dates[i].month==date.month && dates[i].day==date.day) {
                        bInDate = true;
                        break;
                    }
                }
                if(bInDate) {
                    MainApp.idis_main.search_requestStatus = MainApp.idis_main.SEARCH_STATUS_REQUESTDATE;
                    // The thread only waits for the hour list here; the move to the chosen time is
                    // made by the RECEIVE_TIMELIST case of the handler.
                    MainApp.idis_main.getSearchCore().requestTimeList(date);
                    cnt = 0;
                    // Up to 10 tries, 500 ms apart, as for the dates.
                    while(MainApp.idis_main.getRecordedTimes()==null) {
                        cnt ++;
                        if(cnt > 10) {
                            handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_DATA);
                            return;
                        }
                        SystemClock.sleep(500);
                    }
                } else {
                    // The chosen day has no recording, so no time list is requested.
                    handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_DATA);
                }
            } else {
                // Same day as last time: the already loaded hour array is checked directly, as in
                // the RECEIVE_TIMELIST case.
                if(MainApp.idis_main.getRecordedTimes()[time.hour]) {
                    MainApp.idis_main.search_requestStatus = MainApp.idis_main.SEARCH_STATUS_MOVETO;
                    MainApp.idis_main.getSearchCore().moveTo(time);
                } else
                    handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_IMAGE);
            }
            super.run();
        }
    }
    
    /**
     * Order matters: date and time are created before any dialog can read them, the handler is
     * registered with the core before connecting, and the progress dialog is up before the connect
     * thread starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);
        
        // Keeps the screen on during playback and fixes landscape orientation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //Init Value
        date = new Date();
        time = new Time();

        // receive intent variable
        receiveIntent();
        
        camSetting();
        
        // init ui
        setUI();
        
        setCamIndex();
        
        MainApp.idis_main.setHandlerSearchIDIS(handler_searchViewIDIS);
        
        startProgressDialog(Const_SearchView_IDIS.PROGRESS_STRING_CONNECT);
        thread_connect = new ThreadConnect();
        thread_connect.start();
    }
    
    /**
     * Maps the selected camera ID to its position in the selected list. For example, IDs 3, 5, 8
     * with 5 selected give index 1. If no ID matches, cam_selected_index keeps its old value.
     */
    private void setCamIndex() {
        Struct_CNTList temp_struct_CNTList = new Struct_CNTList();
        temp_struct_CNTList = Main_Structure.getStr_CNTList(MainApp.cnt_selected);
        
        for(int i=0; i<temp_struct_CNTList.getCamSize(); i++) {
            if(temp_struct_CNTList.getCamStruct(i).getID() == MainApp.cam_selected_num) {
                MainApp.cam_selected_index = i;
                break;
            }
        }
    }
    
    /**
     * Rewind, play and fast forward first stop any running mode and sleep 2 s on the main thread.
     * Then current_status is set, the poll restarts and the command is sent. Search and live only
     * stop playback before moving on.
     */
    public void onClick(View v) {
        if (v == btn_rewind) {
            if(current_status != Const_SearchView_IDIS.STATUS_STOP) {
                MainApp.idis_main.getSearchCore().stop();
                SystemClock.sleep(2000);
            }
            current_status = Const_SearchView_IDIS.STATUS_REWIND;
            run_checkFrameStatus.run();
            MainApp.idis_main.getSearchCore().rewind();
        } else if (v == btn_stop) {
            // The pending poll is not canceled here; in STATUS_STOP its status-3 branch stops
            // rescheduling.
            current_status = Const_SearchView_IDIS.STATUS_STOP;
            MainApp.idis_main.getSearchCore().stop();
        } else if (v == btn_play) {
            if(current_status != Const_SearchView_IDIS.STATUS_STOP) {
                MainApp.idis_main.getSearchCore().stop();
                SystemClock.sleep(2000);
            }
            current_status = Const_SearchView_IDIS.STATUS_PLAYING;
            run_checkFrameStatus.run();
            MainApp.idis_main.getSearchCore().play();
        } else if (v == btn_ff) {
            if(current_status != Const_SearchView_IDIS.STATUS_STOP) {
                MainApp.idis_main.getSearchCore().stop();
                SystemClock.sleep(2000);
            }
            current_status = Const_SearchView_IDIS.STATUS_FF;
            run_checkFrameStatus.run();
            MainApp.idis_main.getSearchCore().fastforward();
        } else if (v == btn_search) {
            if(current_status != Const_SearchView_IDIS.STATUS_STOP) {
                current_status = Const_SearchView_IDIS.STATUS_STOP;
                MainApp.idis_main.getSearchCore().stop();
            }
            
            createDateDialog();
        } else if (v == btn_live) {
            if(current_status != Const_SearchView_IDIS.STATUS_STOP) {
                current_status = Const_SearchView_IDIS.STATUS_STOP;
                MainApp.idis_main.getSearchCore().stop();
            }
            
            moveToLiveScreen();
        }
    }
    
    /**
     * Each tap release toggles the controls; showing them also refreshes the camera name for the
     * current index.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (btn_layout.isShown()) {
                btn_layout.setVisibility(View.INVISIBLE);
            } else {
                txtView.setText(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(MainApp.cam_selected_index).getCamName());
                btn_layout.setVisibility(View.VISIBLE);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds a new picker dialog on every call. Setting nFrameStatus to -1 first keeps a running
     * poll from counting toward the disconnect or opening NO_IMAGE while the user chooses.
     */
    private void createDateDialog() {
        MainApp.idis_main.nFrameStatus = -1;
        
        View view = LayoutInflater.from(this).inflate(R.layout.search_date_dialog, null);        
        
        mCurrentHour = UtilityClass.getCurrentHourIn24();
        mDate = (DatePicker)view.findViewById(R.id.datepicker);
        mTime = (TimePicker)view.findViewById(R.id.timepicker);
        
        Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
        
        // Set camera list spinner
        Adapter_SpinnerView m_adapter = new Adapter_SpinnerView(this, R.layout.spinner_item_view, getCamName());
        spinner.setAdapter(m_adapter);
        spinner.setSelection(MainApp.cam_selected_index);
        // Choosing a camera updates the global index and ID together and tells the core which
        // camera to search.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                    View view, int position, long id) {
                MainApp.cam_selected_index = position;
                MainApp.cam_selected_num = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(position).getID();
                MainApp.idis_main.setSearchCamera(MainApp.cam_selected_num);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        
        mTime.setIs24HourView(true);
        
        // Restore the last selected date and time
        if(date.year>0 && date.month>0 && date.day>0) {
            // date keeps a 1-based month, so March is 3 here and 2 for the picker.
            mDate.init(date.year, date.month-1, date.day, null);
        }
        // An hour or minute of 0 counts as unset, so a kept time of 14:00 falls back to the
        // current hour with the picker's own minute.
        if(time.hour>0 && time.minute>0) {
            mTime.setCurrentHour(time.hour);
            mTime.setCurrentMinute(time.minute);
        } else
            mTime.setCurrentHour(mCurrentHour);
        
        new AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                // Copies the picker values back, adding one to the month, then asks the handler to
                // request data for them.
                public void onClick(DialogInterface dialog, int which) {
                    date.year = mDate.getYear();
                    date.month = mDate.getMonth()+1;
                    date.day = mDate.getDayOfMonth();
                    time.hour = mTime.getCurrentHour();
                    time.minute = mTime.getCurrentMinute();
                    
                    // Ask the search view handler to request the recorded data
                    if(date != null && time != null) {
                        handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.REQUEST_DATA);
                    } else
                        handler_searchViewIDIS.sendEmptyMessage(Const_SearchView_IDIS.NO_DATA);
                    
                    txtView.setText(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(MainApp.cam_selected_index).getCamName());
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
    }
    
    /**
     * Cancels any earlier dialog first so only one shows; the dialog is indeterminate and uses
     * mIsProCancelable.
     */
    private void startProgressDialog(String str_pro) {
        stopProgressDialog();
        mProgressBar = ProgressDialog.show(this, null, str_pro, true, mIsProCancelable);
    }
    
    private void stopProgressDialog() {
        if(mProgressBar != null) 
            mProgressBar.cancel();
    }
    
    /**
     * Passes the same connection values under the same keys that receiveIntent reads, starts the
     * live screen with request code 2 and finishes this one.
     */
    public void moveToLiveScreen(){
        Intent intent = new Intent(this, Act_S1CamView_IDIS.class);
        if(intent != null) {
            intent.putExtra("IP", mIpAddress);
            intent.putExtra("ID", mUserID);
            intent.putExtra("PASS", mPassword);
            intent.putExtra("Port", mLivePort);
            intent.putExtra("SPort", mPortNumber);
            startActivityForResult(intent, 2);
            
            finish();
        }
    }
    
    /**
     * Puts the core in single-camera mode with the first camera of the list as default.
     * MainApp.cam_array_size is set to the last camera's ID plus one; a last ID of 7 gives 8.
     */
    private void camSetting() {
        // For IDIS
        MainApp.idis_main.setWhyDisconn(-1);
        MainApp.is_one_cam = true;
        MainApp.is_idis_four_screen = false;
        MainApp.idis_main.setCameraNum(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(0).getID());
        
        Struct_CNTList temp_struct_cnt = new Struct_CNTList();
        temp_struct_cnt = Main_Structure.getStr_CNTList(MainApp.cnt_selected);
        MainApp.cam_array_size = temp_struct_cnt.getCamStruct(temp_struct_cnt.getCamSize()-1).getID()+1;
    }
    
    /**
     * Names are in list order, so spinner positions match the indices that setCamIndex and
     * onItemSelected use.
     */
    private String[] getCamName() {
        int cam_cnt = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize();
        String[] CamName = new String[cam_cnt];
        for(int i=0; i<cam_cnt; i++) {
            CamName[i] = Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(i).getCamName();
        }
        
        return CamName;
    }
    
    /**
     * Missing port extras default to 0.
     */
    private void receiveIntent() {
        Intent intent = getIntent();
        mIpAddress = intent.getStringExtra("IP");
        mUserID = intent.getStringExtra("ID");
        mPassword = intent.getStringExtra("PASS");
        mLivePort = intent.getIntExtra("Port", 0);
        mPortNumber = intent.getIntExtra("SPort", 0);
    }

    /**
     * The controls start hidden; a tap or the first data request shows them.
     */
    private void setUI() {
        // initialize the control
        btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        btn_rewind = (ImageButton) findViewById(R.id.btn_rewind);
        btn_stop = (ImageButton) findViewById(R.id.btn_stop);
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        btn_ff = (ImageButton) findViewById(R.id.btn_ff);
        btn_search = (ImageButton) findViewById(R.id.btn_search);
        btn_live = (ImageButton) findViewById(R.id.btn_live);
        txtView = (TextView) findViewById(R.id.txtView);
        txView_time = (TextView) findViewById(R.id.txView_time);
        
        
        btn_layout.setVisibility(View.INVISIBLE);
        
        txtView.setText(Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamStruct(MainApp.cam_selected_index).getCamName());
        
        // Set SurfaceView(Layout)
        mScreenLayout = new ScreenLayout(this);
        // The view declared in the layout replaces the instance created on the line above, and is
        // the one used from here on.
        mScreenLayout = (ScreenLayout) findViewById(R.id.ScreenLayout);
        mScreenLayout.init(1, false);
        MainApp.idis_main.mScreenLayout = mScreenLayout;
        
        btn_rewind.setOnClickListener(this);
        btn_stop.setOnClickListener(this);
        btn_play.setOnClickListener(this);
        btn_ff.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_live.setOnClickListener(this);
    }
    
    /**
     * The core lives in MainApp and outlives this activity, so it is stopped and disconnected here
     * along with the connect thread, the poll and the progress dialog.
     */
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        thread_connect.stopThread();
        handler_searchViewIDIS.removeCallbacks(run_checkFrameStatus);
        if(MainApp.idis_main.getSearchCore().isConnected()) {
            MainApp.idis_main.getSearchCore().stop();
            MainApp.idis_main.getSearchCore().disconnect();
        }
        super.onDestroy();
    }
    
    /**
     * Dialog IDs passed to showDialog and handled by onCreateDialog.
     */
    private final int MSGBOX_NO_DATA = 1;
    private final int MSGBOX_NO_IMAGE = 2;
    
    /**
     * Android builds each ID's dialog once and reuses it on later showDialog calls. Both boxes
     * drop the progress dialog and set nFrameStatus to -1 on OK.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        stopProgressDialog();

        switch (id) {
        case MSGBOX_NO_DATA:
            dialog = new AlertDialog.Builder(this)
            .setMessage("선택한 시간에 영상이 없습니다. 다른 시간을 선택해 주세요.")
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // No recording for the request, so the picker opens again for another choice.
                    MainApp.idis_main.nFrameStatus = -1;
                    createDateDialog();
                }
            })
            .create();
            break;
        case MSGBOX_NO_IMAGE:
            dialog = new AlertDialog.Builder(this)
            .setMessage("선택한 시간에 영상이 없습니다. 확인을 누르시면 영상이 있는 시간으로 바로 이동합니다.")
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Resetting to -1 keeps the fresh poll from reopening this box at once;
                    // playback then starts in STATUS_PLAYING.
                    MainApp.idis_main.nFrameStatus = -1;
                    current_status = Const_SearchView_IDIS.STATUS_PLAYING;
                    run_checkFrameStatus.run();
                    MainApp.idis_main.getSearchCore().play();
                }
            })
            .create();
            break;
        }
        
        return dialog;
    }
}
