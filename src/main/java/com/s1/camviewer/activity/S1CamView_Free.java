/*
 * Shows a live camera feed. A background thread opens a socket to the given IP and port and logs
 * in. It then alternates between reading a short control header and reading the frame body whose
 * size that header announces. ProcessingData picks each next read size and decodes frames into bm,
 * which a 10 ms runnable takes, scales and puts into the image view. A watchdog armed around every
 * receive ends the activity with a disconnect result if a read stalls, a one-second idle counter
 * warns and then closes when not on Wi-Fi, and onDestroy closes the socket and removes all three
 * timers.
 */
package com.s1.camviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ImageView;

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.app.UtilityClass;
import com.s1.camviewer.constant.Const_ActivityResult;
import com.s1.camviewer.packet.Packet_S1CamView_Free;
import com.s1.camviewer.socket.Socket_S1CamView_Free;

public class S1CamView_Free extends Activity 
{
    /**
     * Dialog id shared by showDialog in the idle timer and by onCreateDialog.
     */
    private static final int MSGBOX_NO_ACTION=1;

    private String TAG = "s1viewer";	
	
	private static ProgressDialog progress_connect = null;
	
	public ImageView vd_img_view;
	
	/**
	 * Newest decoded frame; the receive thread stores it and the video runnable takes and clears
	 * it, both under the activity's lock.
	 */
	public Bitmap	bm;
	public Bitmap	bm_out;
	
	private String str_ip;
	private String str_userid;
	private String str_pass;
	private int port_number;
	
	/**
	 * Reassembly buffer for one JPEG; its length is the largest frame size ProcessingData accepts
	 * from a header.
	 */
	private byte[] video_buf = new byte[256000];
	
	Thread_CameraConnect	thread_camConnect = null; 
	
	public boolean isfull = true;
	
	public boolean isportrait = true;

	/**
	 * Seconds counted by noActionTimer since it started or since the warning dialog's OK button
	 * reset it.
	 */
	public int  action_timer=0;
	
	/**
	 * Counted in one-second ticks: the warning shows while the count is 301 to 359, and the
	 * activity closes once it exceeds 360.
	 */
	private int CLOSE_TIME=60*6;
	private int STATUS_TIME=60*5;
	
	Handler actionHandler=new Handler();
	
	/**
	 * Re-posts itself every second; the checks run before the increment, so the first run sees a
	 * count of 0.
	 */
	private Runnable noActionTimer=new Runnable()
	{
		public void run()
		{			
			if(action_timer>STATUS_TIME && action_timer<CLOSE_TIME && MainApp.isWifi==false)
				showDialog(MSGBOX_NO_ACTION);
			
			if(action_timer>CLOSE_TIME  && MainApp.isWifi==false)
			{
				setResult(0);
				finish();
				actionHandler.removeCallbacks(noActionTimer);
			}
			
			action_timer++;
			actionHandler.postDelayed(noActionTimer, 1000);
		}
	};
	
	/**
	 * Stays at 10 s while waiting for the first frame; the video runnable raises it to 30 s once a
	 * frame has shown.
	 */
	private int time_packettimeout = 10 * 1000; // 10 sec
	Handler handler_packet_timeout = new Handler();
	/**
	 * Fires only if one receive stays blocked past the timeout, because the loop arms it before
	 * and removes it after each recvData.
	 */
	private Runnable timer_packetTimeout = new Runnable()
	{
		public void run() 
		{			
			setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
			finish();
		}
    };
    
    public void onDestroy() 
    {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	//소켓을 닫는다.
    	Socket_S1CamView_Free.closeSocket();
    	// stopThread only clears the loop flag, so the receive thread ends after its current pass.
    	thread_camConnect.stopThread();
    	stopVideoTimer();
    	stopPacketTimer();
    	stopActionTimer();
    	
    	if( null != progress_connect ) progress_connect.cancel();
    	
		super.onDestroy();
    }
    
    public void onPause()
    {
    	// Leaving the foreground always ends the viewer with result code 10.
    	setResult(10);
    	finish();
    	super.onPause();
    }
    
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.m_camview_free);
        
        vd_img_view = (ImageView) findViewById(R.id.cam_video_view_full);    

		Intent i = getIntent();
		str_ip = i.getStringExtra("IP");
		str_userid = i.getStringExtra("ID");
		str_pass = i.getStringExtra("PASS");
		// Port is 0 when the extra is missing.
		port_number = i.getIntExtra("Port", 0);
        
        // Indeterminate and not cancelable by the user; it stays up until the first frame with a
        // positive size is shown.
        progress_connect = ProgressDialog.show(S1CamView_Free.this, null, "영상 수신 중입니다. 잠시만 기다려 주십시오.", true, false);
        isprogressOn = true;
        
		// All socket work runs on this thread, never on the UI thread.
		thread_camConnect = new Thread_CameraConnect();
		thread_camConnect.start();
		
        startActionTimer();
    }
    
    private void startActionTimer()
    {
    	// Calling run directly performs the first tick now; the runnable then reschedules itself.
    	noActionTimer.run();
    }
    
    private void stopActionTimer()
    {
    	actionHandler.removeCallbacks(noActionTimer);
    }
    
    private void startPacketTimer()
    {
    	// postDelayed reads time_packettimeout at each arm, so a change applies from the next
    	// receive.
    	handler_packet_timeout.postDelayed(timer_packetTimeout, time_packettimeout);
    }
    
    private void stopPacketTimer()
    {
    	handler_packet_timeout.removeCallbacks(timer_packetTimeout);
    }
    
    private void startVideoTimer()
    {
    	// Called from the receive thread, so this first run executes there; later runs come
    	// through handler_video_play, which was created with the activity on the UI thread.
    	timer_video_play.run();
    }
    
    private void stopVideoTimer()
    {
    	handler_video_play.removeCallbacks(timer_video_play);
    }
    
	/**
	 * True when the next read is a header, false when it is a frame body.
	 */
	private boolean bControllData = true;
	private int curRcvStreamSize = 0;
	/**
	 * Whether the pending body is decoded (M3) or only read and dropped (WA/W3).
	 */
	private boolean bM3 = true;

    /**
     * Returns the next read size: 24 after OK or after any body, 1024 after ER, the announced
     * frame size after an accepted M3/WA/W3 header, and -1 for a rejected size or an unknown code.
     */
    private int ProcessingData(byte[] recv_buf)
    {    	
		int return_value = -1;
	
        if( bControllData )
        {
        	// The first two bytes form a two-letter reply code, each byte converted to text on its
        	// own.
        	String RET_CODE = (new String(new byte[]{recv_buf[0]})) + (new String(new byte[]{recv_buf[1]}));
        	
        	//로그인이 성공했는지 판단한다.
            if (RET_CODE.equalsIgnoreCase("OK") )
            {            	
                //Pos_flag가 설정된 경우 입력했던 Device_ID/PASS를 저장한다.
                if (MainApp.Pos_flag)
                {                		
                    UtilityClass.saveIDPW(MainApp.Pos_Location,MainApp.Pos_DvrID,MainApp.Pos_DvrPWD);
                }
                
                return_value = 24;
            }
            //오류코드 리턴
            else if (RET_CODE.equalsIgnoreCase("ER"))
            {               
                //오류코드 적재
                switch (recv_buf[100])
                {
                case '5':			/* Server Connect Error */
                    setResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
                case 37:			/* Device Connection over error        */
                    setResult(Const_ActivityResult.RESULT_CODE_INVALID_PASS);
                	finish();
                    break;
                case 'E':			/* Device is now connected by another 
                                   S1Control                             */
                    setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
                	finish();
                    break;
                default:
                    break;
                }
            
                bControllData = true;
                // After an error reply the loop reads a 1024-byte block next.
                return_value = 1024;
            }
            else if( RET_CODE.equalsIgnoreCase("M3") ) //앞 1024바이트가 암호화된 프레임
            {            	
            	// Example: bytes 0x00, 0x7D, 0x00 give 0*65536 + 125*256 + 0 = 32000 bytes.
            	int frameSize = getJpegSize( recv_buf[2], recv_buf[3], recv_buf[4] );
            	
            	// M3 bodies must hold at least the 1024-byte encrypted prefix that is decrypted as
            	// a whole.
            	if( frameSize < 1024 || frameSize > video_buf.length )
            	{
            		bControllData = true;
            		return_value = -1;
            	}
            	else
            	{
            		bControllData = false;
            		
            		curRcvStreamSize = frameSize;
            		
            		bM3 = true;
            		return_value = curRcvStreamSize;
            	}
            }
            else if( RET_CODE.equalsIgnoreCase("WA") || RET_CODE.equalsIgnoreCase("W3") ) //수신만 하고 디코딩하지 않는 프레임
            {
            	int frameSize = getJpegSize( recv_buf[2], recv_buf[3], recv_buf[4] );
            	
            	// No lower bound here, since these bodies are never decoded.
            	if( frameSize > video_buf.length )
            	{
            		bControllData = true;
            		return_value = -1;
            	}
            	else
            	{
            		bControllData = false;
            		
            		curRcvStreamSize = frameSize;
            		
            		bM3 = false;
            		return_value = curRcvStreamSize;
            	}
            }
        }
        //영상 데이터를 재구성한다.
        else 
        {     		
        	// Only M3 bodies are decoded; a WA/W3 body just returns the state to reading a header.
        	if( bM3 == true )
        	{    
        		int ENCRYPT_SIZE = 1024;

        		bControllData = false;
        		
        		byte[] plain_buf = new byte[ENCRYPT_SIZE];
        		
               	// Only the first 1024 bytes are encrypted; the rest is copied unchanged after
               	// them, so video_buf holds the whole plain JPEG from offset 0.
               	Packet_S1CamView_Free.decryptData( recv_buf, plain_buf, ENCRYPT_SIZE, false);           	
                System.arraycopy(plain_buf, 0, video_buf, 0, ENCRYPT_SIZE);          
            	System.arraycopy(recv_buf, ENCRYPT_SIZE, video_buf, ENCRYPT_SIZE, (curRcvStreamSize - ENCRYPT_SIZE) );   
            	
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;

				// decodeByteArray returns null for bytes that are not an image, and a null bm just
				// means nothing new to show.
				Bitmap frame = BitmapFactory.decodeByteArray(video_buf, 0, curRcvStreamSize);
				synchronized (this) {
					bm = frame;
				}
        	}
        	
        	bControllData = true;
        	return_value = 24;
        }
            
        return return_value;
    }
    
	/**
	 * Maps a signed byte to 0..255, e.g. -1 (0xFF) becomes 255.
	 */
	public int ABS(byte hex)
	{
		int value = hex;
		
		if (value < 0)
		{
			value = value + 256;
		}
		return value;
	}

	/**
	 * Big-endian 24-bit size, up to 16777215, which is why callers compare it with video_buf's
	 * length.
	 */
	private int getJpegSize(byte bret1, byte bret2, byte bret3)
	{
		return ABS(bret1) * 65536 + ABS(bret2) * 256 + ABS(bret3);
	}
	
	//Thread class
	class Thread_CameraConnect extends Thread 
	{
		/**
		 * Volatile so the write made by stopThread on the UI thread is seen by the loop.
		 */
		private volatile boolean thread_flag = true;
	
		private int return_value = 0;
		
		private int nCnt = 0;
		
		/**
		 * The first read takes 1024 bytes, the login reply, handled as a header since
		 * bControllData starts true.
		 */
		int readSize = 1024;
	
	    /**
	     * Same length as video_buf, so any accepted frame size fits in one read.
	     */
	    private byte[] recv_buf = new byte[256000];
	    
	    public void stopThread() 
		{
	    	thread_flag = false;
		}
	    
		public void run()
	    {
    		//Socket을 생성한다.
	    	return_value = Socket_S1CamView_Free.createSocket(str_ip, port_number);
	        
	    	if( return_value > 0 )
	    	{
	    		//로그인 정보전송을 통해 로그인수행한다. 
	    		return_value = Socket_S1CamView_Free.sendLoginData(str_userid, str_pass);
	    	}
	
	    	if( return_value < 0 )
	        {
	        	//소켓 생성이나 로그인 정보전송 에러발생시 종료한다.
	        	setResult( Const_ActivityResult.RESULT_CODE_CONNECT_FAIL_TO_CAMERA );
	        	finish();
	        }
	        else
	        {
	            startVideoTimer();
	        	
	        	//연결이 이루어졌으면 프로토콜별로 synchronize 하게 영상을 본다.
	        	while(thread_flag)
	        	{
	        		startPacketTimer();
	        		
	        		// Asks for readSize bytes; a result of 0 or less ends the loop.
	        		return_value = Socket_S1CamView_Free.recvData(recv_buf, readSize);
	        		
	        		if( return_value > 0 )
	        		{
	        			readSize = ProcessingData(recv_buf);      			
	        			
	        			if(readSize<0)
	        			{
	        				// nCnt counts consecutive rejected headers, so the activity finishes
	        				// on the fourth one in a row (counts 0, 1, 2, then 3).
	        				if( nCnt == 3 )
	        				{
	        					setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
	        					finish();
	        				}
	        				
	        				nCnt++;
	        				
	        				// After a rejected header the loop waits 500 ms and reads a 1024-byte
	        				// block to get back in step.
	        				readSize = 1024;
	        				SystemClock.sleep(500);	        				
	        			}
	        			else
	        				nCnt=0;
	        			
	        			SystemClock.sleep(10);
	        		}
	        		else
	        		{	        			
	        			//영상수신이 안될경우
	            		setResult(Const_ActivityResult.RESULT_CODE_DISCONNECT_TO_CAMERA);
                    	finish();
                    	// Clearing the flag here ends the loop, unlike the rejected-header path.
                    	thread_flag = false;
	        		}	        		 
	        		
	        		stopPacketTimer();
	        	}
	        }
	    }
	}
	
	/**
	 * True while the connecting dialog is showing.
	 */
	private boolean isprogressOn = false;
    private Handler handler_video_play = new Handler();
    /**
     * Runs on the UI thread every 10 ms and shows the newest decoded frame; taking bm and clearing
     * it in one step with the receive thread's store makes each frame show only once.
     */
    private Runnable timer_video_play = new Runnable()
    {
        public void run()
        {
            Bitmap frame;
            synchronized (S1CamView_Free.this) {
                frame = bm;
                bm = null;
            }
            if(frame!=null)
            {
            	// The copy in bm_out is what gets displayed or scaled.
            	bm_out = Bitmap.createBitmap(frame);
            	
            	int BmSize = frame.getWidth() * frame.getHeight();                
            	
                if(BmSize>0 && isprogressOn==true)
                {
                	if(null != progress_connect)
                		progress_connect.cancel();
                	
                    // Once frames flow, each receive may block up to 30 s before the watchdog ends
                    // the viewer.
                    time_packettimeout = 30 * 1000; // 30 sec
                    isprogressOn = false;
                }

                if(isfull==true)
                {
                	// Full-screen mode stretches the frame to the view's current size, ignoring
                	// its aspect ratio.
                	Bitmap full_bm=Bitmap.createScaledBitmap(bm_out, 	                			
        					vd_img_view.getWidth(),
        					vd_img_view.getHeight(),
        					true);
                	vd_img_view.setImageBitmap(full_bm);
                }
                else
                	vd_img_view.setImageBitmap(bm_out);
            }
            
            // Always re-posts, so frames keep being polled until stopVideoTimer removes it.
            handler_video_play.postDelayed(this, 10);
        }
    };   
    
    /**
     * Builds the idle warning the first time showDialog(MSGBOX_NO_ACTION) runs; OK resets the idle
     * count, Cancel closes with result 0, and any other id yields null.
     */
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
    
        switch(id) 
        {
        case MSGBOX_NO_ACTION:
            dialog = new AlertDialog.Builder(S1CamView_Free.this)
                .setMessage(R.string.program_no_action)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    	action_timer=0;
                    }
                })
    
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    	setResult(0);
                    	finish();
                    }
                })
    
                .create();
    
            break;
    
        default:
            dialog = null;
            break;
        }
    
        return dialog;
    }
}
