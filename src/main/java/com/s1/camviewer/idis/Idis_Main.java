/*
 * Bridges the camera SDK's callbacks to the app. The constructor loads the native libraries and
 * builds a Searcher, a Watcher, a PushManage, four frame queues and four video players. For live
 * watching, watch_onConnected selects cameras by page or by single camera, and watch_onFrameLoaded
 * copies and converts each frame, then queues it on decoder cameraIndex modulo 4. For search, the
 * selected camera is sent to the Searcher, date and time lists are stored, and each frame is
 * converted and drawn through ScreenLayout. Both frame callbacks block until MainApp.idis_main has
 * a ScreenLayout, and disconnect reasons go either to nWhyDisconn or to the search handler.
 */
package com.s1.camviewer.idis;

import android.os.Handler;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.zennenor.android.mobile.DefaultSearcherListener;
import com.zennenor.android.mobile.DefaultWatcherListener;
import com.zennenor.android.mobile.FrameQueue;
import com.zennenor.android.mobile.ImageFrameInfo;
import com.zennenor.android.mobile.VideoPlayer;
import com.zennenor.android.mobile.util.LibraryManager;
import com.zennenor.android.red.Core;
import com.zennenor.android.red.Date;
import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.Event;
import com.zennenor.android.red.RString;
import com.zennenor.android.red.Status;
import com.zennenor.android.red.push.PushManage;
import com.zennenor.android.red.searcher.Searcher;
import com.zennenor.android.red.watcher.Watcher;
import com.zennenor.android.sdk.WhyDisconnected;
import com.zennenor.android.sdk.util.ImageUtil;
import com.zennenor.android.sdk.util.PeerMemory;
import com.zennenor.android.sdk.watch.EventInfoParameter;
import com.zennenor.android.sdk.watch.NetDeviceStatusParameter;
import com.zennenor.android.sdk.watch.NetStatusParameter;
import com.s1.camviewer.MainApp;
import com.s1.camviewer.constant.Const_SearchView_IDIS;

import java.util.Arrays;

public class Idis_Main {
	/**
	 * canUseGL returns this constant, so it always reports false.
	 */
	private static final boolean mCanUseGL = false;
	private static final boolean DEBUG_LOG = false;

	private final String TAG = "idis_main";

	public static int WATCH_MAX_CHANNEL = 32;
	public static int WATCH_MAX_CAMERA_COUNT = 32;
	/**
	 * Length of the camera mask built in setSearchCamera, so a search camera index must be 0 to
	 * 31.
	 */
	public static int SEARCH_MAX_CAMERA_COUNT = 32;

	public Core mRedCore;
	/**
	 * Page index used by setCameraList in four-screen mode; page 2 selects cameras 8 to 11.
	 */
	private int currentPage = 0;
	private int[] cam_array_in_dvr;
	private int cam_size_in_dvr;
	private boolean[] ptz_array_in_dvr;
	/**
	 * Stays -1 until watch_onDisconnected or setWhyDisconn stores a reason.
	 */
	private int nWhyDisconn = -1;

	//idis watch
	public int MAX_CHANNEL = 32;
	/**
	 * Number of frame queues and video players; live frames are routed to index cameraIndex modulo
	 * this value.
	 */
	public final int MAX_DECODER_COUNT = 4;
	private int camera_num = 0;
	/**
	 * Counts successfully converted live frames up to 5 and is reset to 0 on disconnect;
	 * get_isPlaying exposes it.
	 */
	private int playing_cnt;
	/**
	 * Size of the scratch conversion buffer; the 512x256 RGB_565 target needs 512*256*2 = 262144
	 * bytes, which fits.
	 */
	private long _imageSize = 960000L;
	public FrameQueue[] mFrameQueue;

	/**
	 * Static, so every construction of this class replaces the players seen by all instances.
	 */
	public static VideoPlayer mVideoPlayer[];
	public Watcher mRedWatchCore;

	public ScreenLayout mScreenLayout;

	// idis search
	public Date[] mRecordedDates = null;
	public boolean[] mRecordedTimes = null;
	public int SEARCH_STATUS_ONCONNECT = 0;
	public int SEARCH_STATUS_REQUESTDATE = 1;
	public int SEARCH_STATUS_MOVETO = 2;
	/**
	 * While this equals SEARCH_STATUS_REQUESTDATE, search_onFrameLoaded only signals
	 * RECEIVE_TIMELIST and draws nothing.
	 */
	public int search_requestStatus = SEARCH_STATUS_ONCONNECT;

	// idis push
	public PushManage mRedPushManage;

	public int mScreenMode = 0; // "Current_channel" screen or "All screen"
	public int mCountOfCamera = 32; // 카메라 갯수

	public Searcher mRedSearchCore;
	/**
	 * Stays -1 until search_onConnected or setSearchCamera assigns a camera.
	 */
	public int mSearchSelectedCamera = -1;

	public Idis_Main() {
		LibraryManager.loadLibraries();

		// Failures here are only printed, so later fields can stay null and the getters then
		// return null.
		try {
			// 검색을 위한 코어 생성
			Core.setDvrnsServer("", 10088);
			mRedSearchCore = new Searcher();

			// DefaultSearcherListener Instructs the Searcher default listeners

			mRedSearchCore.setListener(new DefaultSearcherListener());

			// 시청을 위한 코어 생성

			mRedWatchCore = new Watcher();

			// DefaultWatcherListener Instructs the Watcher default listeners

			mRedWatchCore.setListener(new DefaultWatcherListener());
			mRedPushManage = new PushManage();

			mFrameQueue = new FrameQueue[MAX_DECODER_COUNT];
			// One queue per decoder index, each constructed with 20.
			for (int i = 0; i < MAX_DECODER_COUNT; i++) {
				mFrameQueue[i] = new FrameQueue(20);
			}

			mVideoPlayer = new VideoPlayer[MAX_DECODER_COUNT];
			for(int j = 0; j < MAX_DECODER_COUNT; j++) {
				// Each player gets its own index as id, matching the queue with the same index.
				mVideoPlayer[j] = new VideoPlayer(j);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		mFrameQueue = null;
		mVideoPlayer = null;
		mRedWatchCore = null;
		super.finalize();
	}

	/////////////////////////////Common//////////////////

	public boolean isValidCamera(int cameraNum) {
		// Bounded by mCountOfCamera, which is 32 until setCameraList reads the watcher's real
		// count.
		return (cameraNum >= 0 && cameraNum < getCountOfCamera());
	}

	/////////////////////////////Search//////////////////	
	public Searcher getSearchCore() {
		return mRedSearchCore;
	}

	/////////////////////////////Watcher//////////////////
	public Watcher getRedWatchCore() {
		return mRedWatchCore;
	}

	public FrameQueue getFrameQueue(int videoPlayerID) {
		// No bounds check, so only ids 0 to 3 are valid.
		return mFrameQueue[videoPlayerID];
	}

	public VideoPlayer getVideoPlayer(int videoPlayerID) {
		return mVideoPlayer[videoPlayerID];
	}

	//GL-View////////////////////////////////////////////////////////////////////////////////
	public ScreenLayout getScreenLayout() {
		return mScreenLayout;
	}

	public int getScreenMode() {
		return mScreenMode;
	}

	public int getCountOfCamera() {
		return mCountOfCamera;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	public void video_start() {
		//start video player
		for(int i = 0; i < MAX_DECODER_COUNT; i++){
			// Starts all four players; watch_onDisconnected later stops only the ones still
			// running.
			mVideoPlayer[i].start();
		}		

	}	

	public void setCameraNum(int cam_num) {
		this.camera_num = cam_num;
	}

	public int getCameraNum() {
		return camera_num;
	}

	public int watch_onDisconnected(int whyDisconnect) {
		// Resets the count so get_isPlaying reports 0 after a disconnect.
		resetPlayingCnt();
		for(int i = 0; i < MAX_DECODER_COUNT; i++) {
			if(mVideoPlayer[i].isRunning()) {
				mVideoPlayer[i].stop();
			}
		}

		//save error code
		this.nWhyDisconn = whyDisconnect;

		return 0;
	}	

	 public void watch_onEventLoaded(int cameraIndex, EventInfoParameter loadedEvent) {
	 }

	 public void watch_onEventLoaded(Event event) {
	}

	public void watch_onStatusLoaded(Status status) {
		// Keeps the status arrays by reference for the getInDvr getters.
		cam_array_in_dvr = status.cameraStatus;
		cam_size_in_dvr = status.cameraCount;
		ptz_array_in_dvr = status.isPTZ;		

		// Walks the cameras of the selected connection, so the PTZ array must be at least that
		// long. Each flag is stored as 1 or 0, and only for cameras that checkCamAvaliable
		// accepts.
		for(int ix = 0; ix < Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize(); ix++){
			int temp = 0;
			if(ptz_array_in_dvr[ix]){
				temp = 1;
			}
			if(Main_Structure.checkCamAvaliable(MainApp.cnt_selected, ix)){
				Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamList(ix).setPTZ(temp);
			}
		}
	}

	 public int getCamSizeInDvr(){
		 return cam_size_in_dvr;
	 }

	 public int[] getCamArrayInDvr(){
		 return cam_array_in_dvr;
	 }

	 public boolean[] getPTZArrayInDvr(){
		 return ptz_array_in_dvr;
	 }

	 public void watch_onStatusLoaded(int cameraIndex, NetStatusParameter netStatusParameter) {
	 }

	 public void watch_onRecvPtzPreset(int cameraIndex, int length) {
	 }

	 public void watch_onRecvPtzPresetIDR(int cameraIndex, int titleIdx) {
	 }

	 public void watch_onIDRTitleChanged(int myIndex, int whyDisconnect) {
	 }

	 public void watch_onDeviceStatusLoaded(int cameraIndex, NetDeviceStatusParameter netDeviceStatusParameter) {
	 }

	 public boolean watch_onFrameLoaded(int cameraIndex, RString title, DateTime dateTime, long frame, int width, int height) {
		 // Blocks the SDK callback thread, polling every 500 ms until a ScreenLayout is assigned.
		 while(MainApp.idis_main.getScreenLayout() == null){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }

		 if(width <= 0 || height <= 0) {
			 return false;
		 }
		 // RGB_32 uses 4 bytes per pixel, so 640x480 gives 1228800 bytes; the long cast keeps the
		 // product from overflowing int.
		 long dupSize = (long) width * height * 4;
		 long peerDup = PeerMemory.malloc(dupSize);
		 if(peerDup == 0) {
			 return false;
		 }
		 PeerMemory.memcpy(peerDup, frame, dupSize);

		 long tmpBuffer = PeerMemory.malloc(_imageSize);
		 // Converts the copy into a fixed 512x256 RGB_565 image in tmpBuffer; here only the
		 // success flag is used, and the buffer is freed on both branches.
		 boolean conv_result = ImageUtil.convert(peerDup, ImageUtil.RGB_32, width, height, tmpBuffer, ImageUtil.RGB_565, 512, 256);
		 PeerMemory.free(peerDup);
		 boolean result = false;

		 if( conv_result == true){
			 if( playing_cnt < 5) playing_cnt++;
			 // For example, camera 6 goes to decoder 2.
			 int idx = cameraIndex % MAX_DECODER_COUNT;

			 ImageFrameInfo imageFrameInfo = new ImageFrameInfo();
			 imageFrameInfo._hostcamera = cameraIndex;
			 // The queued info points at the SDK's original frame and its RGB_32 size, not at the
			 // converted buffer.
			 imageFrameInfo._peerBuffer = frame;
			 imageFrameInfo._peerBufferSize = width * height * 4;
			 imageFrameInfo._decoder = idx;

			 imageFrameInfo._title = title;
			 imageFrameInfo._dateTime = dateTime;
			 imageFrameInfo._width = width;
			 imageFrameInfo._height = height;
			 // The return value is put's result, and it stays false when conversion fails.
			 result = mFrameQueue[idx].put(imageFrameInfo);	
			 PeerMemory.free(tmpBuffer);
		 }
		 else{
			 PeerMemory.free(tmpBuffer);
		 }
		 return result;
	 }

	 public void search_onConnected() {
		 mSearchSelectedCamera = MainApp.cam_selected_num;
		 setSearchCamera(mSearchSelectedCamera);
	 }

	 public void setSearchCamera(int cam) {
		 mSearchSelectedCamera = cam;
		 boolean[] camList = new boolean[SEARCH_MAX_CAMERA_COUNT];
		 Arrays.fill(camList, false);
		 // Selects only this one camera in the search mask.
		 camList[mSearchSelectedCamera] = true; // 카메라 by idx
		 mRedSearchCore.setCameraList(camList);
	 }

	 /**
	  * Created on the thread that constructs this object; setHandlerSearchIDIS should replace it
	  * before search callbacks arrive.
	  */
	 Handler handler_SearchIDIS = new Handler();
	 public void setHandlerSearchIDIS(Handler handler){
		 handler_SearchIDIS = handler;
	 }

	 public void search_onDisconnected(int whyDisconnect) {

		 // Only login failure and the three host errors produce a message; any other reason is
		 // ignored.
		 if(whyDisconnect == WhyDisconnected.LOGIN_FAIL){
			 handler_SearchIDIS.sendEmptyMessage(Const_SearchView_IDIS.LOGIN_ERROR);
		 }
		 else if(whyDisconnect == WhyDisconnected.HOST_DOWN || whyDisconnect == WhyDisconnected.HOST_TIMEOUT || whyDisconnect == WhyDisconnected.HOST_UNREACHABLE){
			 handler_SearchIDIS.sendEmptyMessage(Const_SearchView_IDIS.HOST_UNREACHABLE);
		 }
	 }

	 public void search_onReceiveDateList(Date[] dateList) {
		 mRecordedDates = dateList;
	 }

	 public void search_onReceiveTimeList(boolean[] timeList) {
		 mRecordedTimes = timeList;
	 }

	 public Date[] getRecordedDates() {
		 return mRecordedDates;
	 }

	 public boolean[] getRecordedTimes() {
		 return mRecordedTimes;
	 }

	 public String strSearchTime = "";
	 public int nFrameStatus = -1;

	 public void search_onFrameLoaded(final int cameraIndex, RString title, DateTime dateTime, long frame, final int width, final int height) {

		 // Search 완료
		 if( search_requestStatus == SEARCH_STATUS_REQUESTDATE){
			 // While dates are being requested, a frame serves only as a completion signal for the
			 // time list.
			 handler_SearchIDIS.sendEmptyMessage(Const_SearchView_IDIS.RECEIVE_TIMELIST);
			 return;
		 }


		 // 갱신되는 시간 표시
		 nFrameStatus = 1;
		 String str_year = String.valueOf(dateTime.date.year);
		 // Zero-pads to two digits, so month 3 becomes "03"; the final string has two spaces
		 // between the date and the time.
		 String str_month = (dateTime.date.month < 10) ? "0"+dateTime.date.month : String.valueOf(dateTime.date.month); 
		 String str_day = (dateTime.date.day < 10) ? "0"+dateTime.date.day : String.valueOf(dateTime.date.day);
		 String str_hour = (dateTime.time.hour < 10) ? "0"+dateTime.time.hour : String.valueOf(dateTime.time.hour);
		 String str_min = (dateTime.time.minute < 10) ? "0"+dateTime.time.minute : String.valueOf(dateTime.time.minute);
		 String str_sec = (dateTime.time.second < 10) ? "0"+dateTime.time.second : String.valueOf(dateTime.time.second);
		 strSearchTime = str_year+"/"+str_month+"/"+str_day+"  "+str_hour+":"+str_min+":"+str_sec;

		 while(MainApp.idis_main.getScreenLayout() == null){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}

		if(width <= 0 || height <= 0) {
			return;
		}
		long dupSize = (long) width * height * 4;
		long peerDup = PeerMemory.malloc(dupSize);
		if(peerDup == 0) {
			return;
		}
		PeerMemory.memcpy(peerDup, frame, dupSize);
		long tmpBuffer = PeerMemory.malloc(_imageSize);
		boolean conv_result = ImageUtil.convert(peerDup, ImageUtil.RGB_32, width, height, tmpBuffer, ImageUtil.RGB_565, 512, 256);
		PeerMemory.free(peerDup);
		if( conv_result == true){
			// Copies 512*256*2 = 262144 bytes of RGB_565 into a Java array before tmpBuffer is
			// freed below.
			byte[] image_to_draw = PeerMemory.allocateByteArray(tmpBuffer, 512 * 256 *2);
			// Passes the source frame's width and height, not the converted 512x256 size.
			drawImage(image_to_draw, width, height);
		}
		PeerMemory.free(tmpBuffer);
		}

	 public void search_onNoFrameLoaded() {
		 nFrameStatus = 2;
	 }

	 /**
	  * 서버에서 FrameLoader를 종료했을때 발생함
	  */
	 public void search_onFrameStopped(int end) {
		 nFrameStatus = 3;
		 // Posts an empty runnable, so only the status change has an effect.
		 ScreenLayout sl = MainApp.idis_main.getScreenLayout();
		 if( sl != null) {
			 sl.post(new Runnable() {
				 @Override
				 public void run() {
				 }
			 });      
		 }
	 }

	 public void setWhyDisconn(int whyDisconn){
		 this.nWhyDisconn = whyDisconn;
	 }

	 public int getWhyDisconn(){
		 return nWhyDisconn;
	 }

	 public int get_isPlaying(){
		 return playing_cnt;
	 }

	 public void resetPlayingCnt(){
		 playing_cnt = 0;
	 }

	 public boolean canUseGL() {
		 return mCanUseGL;
	 }

	 public int watch_onConnected() {
		 // Always returns 0 after pushing the camera selection.
		 setCameraList();
		 return 0;
	 }

	 /**
	  * Hands the pixels to the ScreenLayout's message queue; the camera index is read when the
	  * runnable runs, not when it is posted.
	  */
	 private synchronized void drawImage(final byte[] imageData, final long width, final long height) {

		 ScreenLayout sl = MainApp.idis_main.getScreenLayout();

		 if(sl != null) {
			 sl.post(new Runnable() {
				 @Override
				 public void run() {
					 sl.drawImage(imageData, width, height, mSearchSelectedCamera);
				 }
			 });
		 }

	 }

	 public void setCameraList(){
		 boolean[] camSelected = new boolean[MAX_CHANNEL];
		 Arrays.fill(camSelected, false);

		 // 검색할 카메라의 개수
		 this.mCountOfCamera = mRedWatchCore.cameraCount();

		 // four-screen mode selects the four cameras of the current page
		 if(MainApp.is_idis_four_screen)
		 {			 
			 // The indices must stay below MAX_CHANNEL (32), so only pages 0 to 7 fit.
			 int key_start = 4 * currentPage;
			 for(int i = key_start; i < key_start + 4; i++){
				 camSelected[i] = true;
			 }
		 }
		 else
		 {
			 camSelected[camera_num] = true;
		 }
		 // Sends the selection mask together with the watcher's camera count.
		 mRedWatchCore.setCameraList(camSelected, mCountOfCamera);
	 }
}
