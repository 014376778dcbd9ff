/*
 * Lays out live camera streams on a surface, four per page in a 2x2 grid with pages placed side by
 * side horizontally, and switches between that grid and a single stream shown alone.
 * InitStreamDraw builds the DrawStream list from the device's camera string when the surface
 * appears. PlayStream, StopStream and ResetStream act on the up to four entries starting at
 * miPlayedIndex. Frame callbacks lock the canvas, redraw through OnMyDraw and hand buffers back to
 * MediaStreamManager. Horizontal drags feed setLocation, and OnMyDraw runs SweepScreen to snap to
 * a neighbouring page, restarting that page's streams once 1.5 seconds have passed without another
 * page change.
 */
package com.samsung.ipolis;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.s1.camviewer.R;
import com.s1.camviewer.activity.S1CamView_SAMSUNG;

import java.util.ArrayList;
import java.util.Hashtable;

public class StreamMediaPlayer4View extends SurfaceView implements SurfaceHolder.Callback
{	
	static final String Tag = "iPOLiS";
	SurfaceHolder mHolder;
	int miLoadProgress = 0;
	/**
	 * Time of the last halving in SweepScreen, so the snap-back offset shrinks at most once every
	 * 50 ms.
	 */
	long mlCurTime = 0;
	/**
	 * miPosX is the horizontal pixel offset currently applied to every stream; miReloc is the
	 * offset left at the end of a drag, which SweepScreen decays toward zero.
	 */
	int miPosX = 0, miReloc = 0;
	/**
	 * While true, OnMyDraw skips SweepScreen so the pages follow the finger instead of snapping.
	 */
	boolean mbTouchMove = false;	
	/**
	 * miDrvLive is a bitmask tested with bit (1 << channel) before a stream may play.
	 */
	int miDvrAuth = 0, miDrvLive = 0;
	/**
	 * Slot within the played page of the stream shown alone, or -1 for the 2x2 grid.
	 */
	int miStandalong = -1;
	/**
	 * Restarted on every page change; OnMyDraw waits until it exceeds 1.5 s before restarting
	 * streams on the new page.
	 */
	TimeDelta mTimeDelta = new TimeDelta();
	/**
	 * Set when SweepScreen has moved to another page whose streams have not yet been restarted.
	 */
	boolean mbSweep = false;
	boolean mbSurfaceCreated = false;
	/**
	 * True while stream positions are being rewritten; OnReceiveVideoFrame drops frames meanwhile.
	 */
	boolean mbRelocationLock = false;
	boolean mbNoAuth = false;
	/**
	 * Audio frames are dropped while true; PlayStream clears it only for single-stream view.
	 */
	boolean mbAudioLock = true;
	AudioDevice mAudio;
	/**
	 * Guards creating, writing and stopping mAudio across the audio callback and AudioStop.
	 */
	Object mAudioLock = new Object();
	boolean mbPlay = false;
	/**
	 * When true, InitStreamDraw shows the first page's streams as connecting; set again when the
	 * surface is destroyed.
	 */
	boolean mbInitConnection = true;

	/**
	 * miStartIndex is the first stream of the visible page and moves at once on a sweep;
	 * miPlayedIndex is the first stream of the page actually playing. They differ until OnMyDraw
	 * commits the sweep.
	 */
	int miStartIndex = 0;
	int miPlayedIndex = 0;
	/**
	 * One DrawStream per camera in camera-string order; also the monitor for relocation and
	 * single-view drawing.
	 */
	ArrayList<DrawStream> mVideoArray = new ArrayList<DrawStream>();
	HttpDvrControl mHttpControl = null;
	DeviceData mDevData = null;
	public StreamMediaPlayer4View(Context context) 
	{
		super(context);
		Init();
	}

	public StreamMediaPlayer4View(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Init();
	}

	public StreamMediaPlayer4View(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		Init();
	}
	
	void Init()
	{
		Log.d(Tag, "[StreamMediaPlayer4View] Init...");
		mHolder = getHolder();
		// The callback makes surfaceCreated build the stream list once the surface exists and has
		// a size.
		mHolder.addCallback(this);
		
	}
	
	public boolean IsPlay()
	{
		return mbPlay;
	}
	
	public void SetDrvAuth(int iLive, int iAuth)
	{
		miDrvLive = iLive;
		miDvrAuth = iAuth;
	}
	
	public void AudioStop()
	{
		synchronized (mAudioLock)
		{
			if (mAudio != null)
				mAudio.Stop();
			// Clearing mAudio makes the next audio frame build a new AudioDevice from that
			// channel's current sample rate and format.
			mAudio = null;	
		}		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d(Tag, "[StreamMediaPlayer4View] surfaceCreated...");
		// The list is built before mbSurfaceCreated is set, so frame callbacks are ignored until
		// it exists.
		InitStreamDraw();
		mbSurfaceCreated = true;
		Log.d(Tag, "[StreamMediaPlayer4View] surfaceCreated... done");
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		mbInitConnection = true;				
	}
	
	public boolean IsValidIndex(int iIndex)
	{
		// Checks only the upper bound relative to the visible page: with 9 streams and
		// miStartIndex 8, index 0 passes and index 1 fails.
		return (miStartIndex + iIndex < mVideoArray.size());
	}
	
	public void SetStandalong(int iIndex)
	{
		if (mVideoArray.size() != 1)
		{
			Log.d(Tag, "[StreamMediaPlayer4View] SetStandalong = " + iIndex);
			mbPlay = false;
			mbAudioLock = true;
			AudioStop();
			// Incoming frames are dropped while every offset is reset to zero.
			mbRelocationLock = true;
			if (miStandalong != miPlayedIndex && mbSweep)
			{				
				mbSweep = false;
			}
			miStandalong = iIndex;
			// Playback restarts from the visible page, which also settles a half-finished sweep.
			miPlayedIndex = miStartIndex;
			miPosX = miReloc = 0;
			for (int i = 0; i < mVideoArray.size(); ++i)
				mVideoArray.get(i).SetLocOffset(miPosX);
			mbRelocationLock = false;
			ResetStream();					
		}
		else
			miStartIndex = miPlayedIndex = miStandalong = 0;
	}
	
	public int GetDrvCount()
	{
		return mVideoArray.size();
	}
	
	public void SetDeviceData(DeviceData devData) 
	{
		mDevData = devData;
	}
	
	public void SetHttpControl(HttpDvrControl httpControl)
	{
		mHttpControl = httpControl;
	}
	
	public void setContents()
	{
		// Each stream gets two RTSP URLs, the second requested with flag true; SetHttpControl must
		// have run first.
		for (int i = 0; i < mVideoArray.size(); i++)
		{
			int tempChanNum = mVideoArray.get(i).GetChannel();
			mVideoArray.get(i).SetContents(mHttpControl.GetRtspUrl(tempChanNum, false), mHttpControl.GetRtspUrl(tempChanNum, true));
			tempChanNum++;
		}
	}
	
	public void SetDvrInfoSetup()
	{
		Hashtable<String, String> hashCam = mHttpControl.GetCameraList();
		// Either table missing leaves every stream unchanged.
		if (hashCam == null)
			return;
		
		Hashtable<String, String> hashSession = mHttpControl.GetSessionInfo();
		if (hashSession == null)
			return;
		
		int iDvrLive = -1;
		String strLive = hashSession.get("live");
		if (strLive != null)
			iDvrLive = Integer.valueOf(strLive, 16);
		
		for (int i = 0; i < mVideoArray.size(); i++)
		{
			int tempChanNum = mVideoArray.get(i).GetChannel();
			setContents();
			tempChanNum++;
			
			// Keys are 1-based: the stream for zero-based channel 0 reads "ch1_name".
			String strKey = String.format("ch%d_name", tempChanNum);
			String strValue = hashCam.get(strKey);
			// Subtraction binds tighter than the shift, so this is 1 << zero-based channel,
			// matching bit 0 to ch1.
			int iBit = 1 << tempChanNum - 1;
			if (strValue != null && strValue.length() > 0 && (iDvrLive & iBit) != 0)
				mVideoArray.get(i).SetVideoName(strValue);
			else
				mVideoArray.get(i).SetVideoName("");
			
			mVideoArray.get(i).SetTimeout(mHttpControl.miStreamTimeout);          
			
			try
			{
				// A missing or non-numeric value throws in parseInt and leaves that stream's
				// status as it was; "1" means on, any other number off.
				strKey = String.format("ch%d_video", tempChanNum);
				strValue = hashCam.get(strKey);
				int iStatus = Integer.parseInt(strValue);
				mVideoArray.get(i).SetVideoStatus(iStatus == 1 ? DrawStream.VIDEO_ON : DrawStream.VIDEO_OFF);
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	public void SetInitConnection(boolean bEnable)
	{
		mbInitConnection = bEnable;
	}
	
	void InitStreamDraw()
	{
		// Only an empty list is rebuilt, so a recreated surface keeps its existing streams.
		if (mVideoArray.size() <= 0)
		{
			ArrayList<String> arCamList = new ArrayList<String>();		
			if (mDevData != null)
			{
				String strAllCamera = "All Camera";
				String []arStrCam = mDevData.mStrCamera.split(",");
				// When the string contains "All Camera", its first comma-separated entry is
				// dropped.
				int iStart = mDevData.mStrCamera.contains(strAllCamera) ? 1 : 0;
				for (int i = iStart; i < arStrCam.length; i++)
					arCamList.add(arStrCam[i]);
			}
			
			int iX = 0;
			// Each cell is half the view, so this must run after the surface has its size.
			int iW = getWidth() / 2;
			int iH = getHeight() / 2;
			int iChannel = 0;
			for (int i = 0; i < arCamList.size(); ++i) 
			{
				// An entry "Camera3" parses to 3, is labelled "Cam 03" and becomes zero-based
				// channel 2.
				String strCam = arCamList.get(i).replace("Camera", "");
				int iCamNum = 0;
				try
				{
					iCamNum = Integer.parseInt(strCam);
				}
				catch (Exception e)
				{
					// A non-numeric entry ends building here, keeping streams already added and
					// skipping the single-stream and no-auth steps below.
					return;
				}
				strCam = String.format("Cam %02d", iCamNum);
				--iCamNum;

				DrawStream ds = null;
				
				// Four streams per page in a 2x2 grid; each new page starts one view width to the right
				switch (iChannel)
				{
				case 0:					
					ds = new DrawStream(this.getContext(), strCam, iCamNum, 0, 0, iW, iH);
					ds.SetLocMove(iX, 0);
					++iChannel;
					break;

				case 1:
					ds = new DrawStream(this.getContext(), strCam, iCamNum, iW, 0, iW, iH);
					ds.SetLocMove(iX, 0);
					++iChannel;
					break;

				case 2:
					ds = new DrawStream(this.getContext(), strCam, iCamNum, 0, iH, iW, iH);
					ds.SetLocMove(iX, 0);
					++iChannel;
					break;

				case 3:					
					ds = new DrawStream(this.getContext(), strCam, iCamNum, iW, iH, iW, iH);
					ds.SetLocMove(iX, 0);
					// After the fourth cell the next page starts one view width further right:
					// with 6 cameras, streams 4 and 5 sit at offset getWidth().
					iX += getWidth();
					iChannel = 0;
					break;
				}
				
				if (ds == null)
					continue;
				
				ds.SetContents(mHttpControl.GetRtspUrl(iCamNum, false), mHttpControl.GetRtspUrl(iCamNum, true));
				// Only the first page shows the connecting state.
				if (mbInitConnection && i < 4)
					ds.SetConnecting();
				mVideoArray.add(ds);				
			}			
			// A single camera is always shown alone.
			if (mVideoArray.size() == 1)
				miStandalong = miStartIndex = miPlayedIndex = 0;
			
			if (mbNoAuth)
			{				
				// Without authorization, the first page's streams are cleared.
				for (int i = 0; i < 4 && i < mVideoArray.size(); ++i)
					mVideoArray.get(i).Clear();
			}	
		}
	}
	
	public void PlayStream()
	{
		if (mbNoAuth)
		{
			StopStream();	
			mbPlay = false;
		}
		else
		{
			boolean bWiFi = Tools.IsWiFi(getContext());
			mbAudioLock = true;
		
			// Single-stream view applies when a slot is selected or there is at most one stream.
			if (miStandalong >= 0 || mVideoArray.size() <= 1)
			{
				mbAudioLock = false;
				if (mVideoArray.size() == 1)
					miStartIndex = miPlayedIndex = miStandalong = 0;
				
				// With miPlayedIndex 4 and miStandalong 1, stream 5 plays.
				int iCh = miPlayedIndex + miStandalong;
				mVideoArray.get(iCh).mbUseWifi = bWiFi;
				int iChannel = mVideoArray.get(iCh).GetChannel();
				((S1CamView_SAMSUNG)getContext()).isSessionLive = true;
				// The shift binds tighter than &, so this tests the stream's zero-based channel
				// bit in miDrvLive.
				if ((miDrvLive & 1 << iChannel) != 0)
				{
					// The first Play argument is false on Wi-Fi and true otherwise; the second is
					// 1 on Wi-Fi and 0 otherwise.
					if(bWiFi == true)
					{
						mVideoArray.get(iCh).Play(bWiFi == true ? false : true , 1);
					}
					else
					{
						mVideoArray.get(iCh).Play(bWiFi == true ? false : true , 0);
					}
				}
				else
				{
					((S1CamView_SAMSUNG)getContext()).isSessionLive = false;
					// Message 11 carries the no-permission text to mHttpControl's handler.
					mHttpControl.mHandler.sendMessage(Message.obtain(mHttpControl.mHandler, 11, getResources().getString(R.string.No_Permission_Live)));
					mVideoArray.get(iCh).SetLossVideo();
					mVideoArray.get(iCh).SetMsg("");
				}
					
			}
			else
			{
				// Grid view plays up to four streams of the played page with Play(true, 0),
				// whatever the network.
				for (int i = 0; i < 4; i++)
				{
					int iCh = miPlayedIndex + i;
					if (iCh >= mVideoArray.size())
						break;
					mVideoArray.get(iCh).mbUseWifi = bWiFi;
					int iChannel = mVideoArray.get(iCh).GetChannel();
					if ((miDrvLive & 1 << iChannel) != 0)
						mVideoArray.get(iCh).Play(true, 0);
					else
					{
						mVideoArray.get(iCh).SetLossVideo();
						mVideoArray.get(iCh).SetMsg("");
					}
				}	
			}			
			// mbPlay is set even if some streams lacked permission.
			mbPlay = true;
		}
	}
	
	public void SetConnectStreamState()
	{
		if(mbNoAuth == false)
		{
			mbPlay = true;
		}
	}
	
	public void SetNoAuth()
	{
		mbNoAuth = true;
	}
	
	public void StopStream()
	{
		// Only the played page is cleared; MediaStreamManager.Close receives the list index, not
		// the camera channel.
		for (int i = 0; i < 4; ++i)
		{
			int iCh = miPlayedIndex + i;
			if (iCh >= mVideoArray.size())
				break;
			mVideoArray.get(iCh).Clear();
			MediaStreamManager.Close(iCh);	
		}		
	}
	
	public void SetConnecting(int iChannel)
	{
		try
		{
			// Marks only the first stream with that camera channel; exceptions are swallowed.
			for (int i = 0; i < mVideoArray.size(); ++i)			
				if (mVideoArray.get(i).GetChannel() == iChannel)
				{
					mVideoArray.get(i).SetConnecting();
					break;
				}
		}
		catch (Exception e) {}
	}
	
	public void SetLossVideo(int iChannel)
	{
		try
		{
			for (int i = 0; i < mVideoArray.size(); ++i)			
				if (mVideoArray.get(i).GetChannel() == iChannel)
				{
					// Clearing the stream is how loss is shown.
					mVideoArray.get(i).Clear();
					break;
				}
		}
		catch (Exception e) {}
	}
	
	public void SetOpening(int iChannel)
	{
		try
		{
			for (int i = 0; i < mVideoArray.size(); ++i)			
				if (mVideoArray.get(i).GetChannel() == iChannel)
				{
					mVideoArray.get(i).SetOpening();
					break;
				}
		}
		catch (Exception e) {}
	}
	
	public void setLocation(int left, int top)
	{
		// A zero left ends a drag and stores the offset in miReloc for SweepScreen; otherwise the
		// drag adds to it. From miReloc 0, left -300 gives miPosX -300, and left 0 then sets
		// miReloc to -300.
		if (left == 0)
			miReloc = miPosX;
		else
			miPosX = miReloc + left;		
	}
	
	public void ChangeViewChannel(int iChannel)
	{
		if (mVideoArray.size() != 1)
		{
			Log.d(Tag, "[StreamMediaPlayer4View] ChangeViewChannel = " + iChannel);
			// Index 6 is page 1, slot 2; from miPlayedIndex 0, iSub is -1 and every stream moves
			// one width left.
			int iPage = iChannel / 4;		
			int iCh = iChannel % 4;
			int iCurPage = miPlayedIndex / 4;
			int iSub = iCurPage - iPage;
		
			// Nothing happens in grid view when already on that page, or in single view when that
			// index is already shown.
			if ((miStandalong >= 0 || iSub != 0) && !(miStandalong >= 0 && 
					miPlayedIndex + miStandalong == iChannel))
			{
				synchronized (mVideoArray) 
				{
					mbRelocationLock = true;
					int iWidth = getWidth() * iSub;
					for (int i = 0; i < mVideoArray.size(); ++i)
					{
						mVideoArray.get(i).ClearReconnect();
						mVideoArray.get(i).SetLocMove(iWidth, 0);
					}
					mbRelocationLock = false;
				}
				miPlayedIndex = iPage * 4;
				// In single view the same slot within the new page is shown.
				if (miStandalong >= 0)
					miStandalong = iCh;
				AudioStop();
				// Aligning start and played indexes leaves no sweep pending.
				miStartIndex = miPlayedIndex;
				mTimeDelta.Reset();
				ResetStream();
			}
		}
	}
	
	void ResetStream()
	{
		mbPlay = false;
		// Stops callers treating the page as playing, clears reconnect state on its streams, then
		// posts message 2 to mHttpControl's handler.
		for (int i = 0; i < 4; ++i)
		{
			int iCh = miPlayedIndex + i;
			if (iCh >= mVideoArray.size())
				break;
			mVideoArray.get(iCh).ClearReconnect();
		}
		mHttpControl.mHandler.sendEmptyMessage(2);
	}
	
	void SweepScreen()
	{
		if (miReloc != 0)
		{
			// A drag must pass half the view width to change page; a shorter one just decays back
			// to zero.
			if (Math.abs(miReloc) >= getWidth() / 2)
			{
				if (miReloc < 0)
				{
					if (miStartIndex + 4 < mVideoArray.size())
					{
						synchronized (mVideoArray) 
						{
							mbRelocationLock = true;
							for (int i = 0; i < mVideoArray.size(); ++i)
								mVideoArray.get(i).SetLocMove(-getWidth(), 0);
							mbRelocationLock = false;
						}
						miStartIndex += 4;	
						// With width 1000 and a release at -600, all streams move -1000 and
						// miReloc becomes 400, so the new page starts 400 pixels right and slides
						// in.
						miReloc = getWidth() + miReloc;
						mbSweep = true;
						mTimeDelta.Reset();						
					}
				}
				else
				{	
					if (miStartIndex - 4 >= 0)
					{
						synchronized (mVideoArray) 
						{
							mbRelocationLock = true;
							for (int i = 0; i < mVideoArray.size(); ++i)
								mVideoArray.get(i).SetLocMove(getWidth(), 0);	
							mbRelocationLock = false;
						}
						miStartIndex -= 4;					
						// Mirror of the forward case: a release at +600 becomes -400.
						miReloc = -(getWidth() - miReloc);
						mbSweep = true;
						mTimeDelta.Reset();			
					}
				}
			}		
			
			long lCurTime = System.currentTimeMillis();
			if (lCurTime - mlCurTime > 50)
			{
				mlCurTime = lCurTime;
				// Integer halving 400, 200, 100 … reaches 0, which sets miPosX to 0 and ends the
				// animation.
				miReloc /= 2;
				if (miReloc != 0)
					miPosX = miReloc;
				else
					miPosX = 0;
			} 
			for (int i = 0; i < mVideoArray.size(); ++i)
				mVideoArray.get(i).SetLocOffset(miPosX);
		}		
	}
	
	public void OnReceiveVideoFrame(int iChannel, StreamBufferItem sbi) 
	{
		// Frames are dropped until the surface exists and while streams are being moved.
		if (!mbSurfaceCreated || mbRelocationLock)
			return;
		
		Canvas c = null;
        try 
        {
            c = mHolder.lockCanvas();
            if (c == null && !mbSweep)
            {
            	Log.e(Tag, "[StreamMediaPlayer4View] Lock canvas is null returned.");
            }
            else
            {
            	OnMyDraw(c, iChannel, sbi);
            }
        } 
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        finally 
        {
            // Only a canvas that was actually locked is posted back.
            if (c != null) 
            	mHolder.unlockCanvasAndPost(c);
        }
	}
	
	public int GetCurCamIndex()
	{
		int iCamIndex = miStartIndex;
		// Visible page start plus slot: start 8, slot 2 gives 10.
		if (miStandalong >= 0)
			iCamIndex += miStandalong;
		return iCamIndex;
	}
	
	public int GetChannelFromIndex(int iIndex)
	{
		// Out-of-range indexes return -1.
		if(iIndex >= 0 && iIndex < mVideoArray.size())
		{
			return mVideoArray.get(iIndex).miChannel;
		}
		else
		{
			return -1;
		}
	}
	
	public void OnReceiveAudioFrame(int iChannel, StreamBufferItem sbi) 
	{		
		// Audio plays only in single-stream view, once PlayStream has cleared mbAudioLock.
		if (!mbSurfaceCreated || mbAudioLock)
			return;
		if (miStandalong >= 0)
		{
			boolean bFound = false;
			for (int i = 0; i < mVideoArray.size(); ++i)
				if (mVideoArray.get(i).GetChannel() == iChannel)
				{
					bFound = true;
					break;
				}
			if (bFound)    
			{
				if(sbi != null)
				{
					synchronized (mAudioLock)
					{
						if (mAudio == null)
						{
							int iRate = MediaStreamManager.GetAudioSampleRate(iChannel);
							// Until a positive sample rate is known, frames are released without
							// being played.
							if (iRate > 0)
							{
								int iCh = MediaStreamManager.GetAudioChannels(iChannel);					
								int iFmt = MediaStreamManager.GetAudioFormat(iChannel);
								mAudio = new AudioDevice(iRate, iCh == 1, iFmt == 0);
							}
						}
						if (mAudio != null)
							mAudio.Write(sbi.marBuffer);				
					}
					// The buffer goes back to MediaStreamManager after writing, even if no device
					// exists yet.
					MediaStreamManager.ReleaseAudio(sbi);
				}					
			}
		}
		else
		{
			for (int i = 0; i < mVideoArray.size(); ++i)
			{
				if(sbi != null)
				{
					MediaStreamManager.ReleaseAudio(sbi);
				}
			}				
		}
	}
	
	public void TouchMoveLock(boolean bMove)
	{
		mbTouchMove = bMove;
	}
	
	public void onDraw(Canvas canvas)
	{
		// Redraws without a frame once device data has been set.
		if (mDevData != null)
			OnMyDraw(canvas, -1, null);
	}
	
	public void OnMyDraw(Canvas canvas, int iChannel, StreamBufferItem sbi)
	{
		canvas.drawColor(0xFF000000);
		if (miStandalong >= 0 || mVideoArray.size() <= 1)
		{
			try
			{
				int iCurrIndex = miPlayedIndex + miStandalong;
				
				// The single stream is drawn at full view size with its time info shown.
				mVideoArray.get(iCurrIndex).ShowCamTimeInfo(true);
				
				synchronized (mVideoArray) 
				{
					// Only a frame for this stream's channel is passed; otherwise it is drawn with
					// no new frame.
					if (iChannel == mVideoArray.get(iCurrIndex).GetChannel())
						mVideoArray.get(iCurrIndex).OnDraw(canvas, sbi, getWidth(), getHeight());
					else
						mVideoArray.get(iCurrIndex).OnDraw(canvas, null, getWidth(), getHeight());		
				}
				
				// Exceptions are swallowed so a bad index cannot stop the frame callback.
				if (sbi != null)
					MediaStreamManager.ReleaseVideo(sbi);
			}
			catch (Exception e) {}
		}
		else
		{				
			// A sweep is committed once 1.5 s pass without another page change: offsets reset and
			// the new page is restarted.
			if (mbSweep && mTimeDelta.GetTimeDelta() > 1.5f)			
			{
				mbSweep = false;
				miReloc = miPosX = 0;
				for (int i = 0; i < mVideoArray.size(); ++i)
					mVideoArray.get(i).SetLocOffset(miPosX);
				if (miPlayedIndex != miStartIndex)
				{
					Log.d(Tag, "[StreamMediaPlayer4View] Sweep = " + miStartIndex);
					miPlayedIndex = miStartIndex;	
					ResetStream();
				}
			}
			if (miPosX != 0)
				for (int i = 0; i < mVideoArray.size(); ++i)
					mVideoArray.get(i).SetLocOffset(miPosX);
			if (miReloc != 0)
			{
				if (!mbTouchMove)
					SweepScreen();
			}
		
			// Draws from one page before the visible one through up to 12 streams: start 8 with 20
			// streams draws 4 to 15, covering neighbours seen during a drag.
			int iStart = Math.max(miStartIndex - 4, 0);
			int iEnd = Math.min(iStart + 12, mVideoArray.size());
			for (int i = iStart; i < iEnd; ++i)
			{
				mVideoArray.get(i).ShowCamTimeInfo(false);
				if (mVideoArray.get(i).GetChannel() == iChannel)
					mVideoArray.get(i).OnDraw(canvas, sbi);
				else
					mVideoArray.get(i).OnDraw(canvas, null);
			}
			if (sbi != null)
				MediaStreamManager.ReleaseVideo(sbi);
		}
	}
}
