/*
 * Keeps one shared MediaStream plus a video and an audio frame queue per channel, all in static
 * fields, so the whole app uses a single instance. Init must run first: until it has built the
 * stream, almost every method returns an empty value (0, -1, false, null or "") or does nothing.
 * Producers append frames with AddVideoFrame and AddAudioFrame, which drop the oldest frame when a
 * queue grows too long. Consumers take frames from the front with the Remove methods. Uninit
 * destroys the stream and empties the queues. Only Init and Uninit are synchronized, and the
 * queues are plain ArrayLists.
 */
package com.samsung.ipolis;

import android.util.Log;

import java.util.ArrayList;

public class MediaStreamManager {
	
	static final String Tag		= "iPOLiS";

	/**
	 * The single stream instance. Null means not initialized, and most methods use that as their
	 * guard.
	 */
	static MediaStream							mMediaStream				= null;
	static boolean								mbRun						= false;
	static int									miMaxChannel;
	static int									miMaxScreen;
	/**
	 * One queue per channel, indexed by channel number. The list is built only on the first Init.
	 */
	static ArrayList<ArrayBytesQueue>			mArVideo					= null;
	static ArrayList<ArrayBytesQueue>			mArAudio					= null;
	
	/**
	 * Frames sit oldest first at index 0, and new ones are appended at the end.
	 */
	static class ArrayBytesQueue extends ArrayList<StreamBufferItem> { };
	
	/**
	 * Repeat calls update the max values but keep the existing stream and queues, so a later call
	 * with a larger channel count adds no queues.
	 */
	static public synchronized void Init(int iMaxChannel, int iMaxScreen, IMediaStreamCallback ifEvent) {
		
		miMaxChannel 	= iMaxChannel;
		miMaxScreen		= iMaxScreen;
		
		if (mMediaStream == null) {
			mMediaStream	= new MediaStream(iMaxChannel, iMaxScreen, ifEvent);
		}
		
		if (mArVideo == null) {
			mArVideo	= new ArrayList<ArrayBytesQueue>();
			
			for (int i=0; i<iMaxChannel; i++) {
				mArVideo.add(new ArrayBytesQueue());
			}
		}
		
		if (mArAudio == null) {
			mArAudio	= new ArrayList<ArrayBytesQueue>();
			
			for (int i=0; i<iMaxChannel; i++) {
				mArAudio.add(new ArrayBytesQueue());
			}
		}
	}
	
	static public void SetCancel() {
		if (mMediaStream != null) {
			mMediaStream.SetCancel();
		}
	}
	
	/**
	 * Does nothing if there is no stream. The stream is destroyed and nulled first, so every other
	 * method returns its empty value before it reaches the queues that are cleared below.
	 */
	static public synchronized void Uninit() {
		
		if (mMediaStream != null) {
			mMediaStream.Destroy();
			mMediaStream	= null;
			mbRun			= false;
		} else {
			return;
		}
		
		StreamBufferItem	sbi;
		
		for (int i=0; i<mArVideo.size(); i++) {
			
			do {
				sbi		= RemoveVideoFrame(i, 0);
				
				if (sbi == null) 
					break;
				
				ReleaseVideo(sbi);
			} while (true);
		}
		
		// Once this is null, other methods still never touch it, because they check mMediaStream
		// first.
		mArVideo.clear();
		mArVideo		= null;
		
		for (int i=0; i<mArAudio.size(); i++) {
			
			do {
				sbi		= RemoveAudioFrame(i, 0);
				
				if (sbi == null) 
					break;
				
				ReleaseAudio(sbi);
			} while (true);
		}
		
		mArAudio.clear();
		mArAudio		= null;
	}
	
	static public boolean IsRunning() {
		return mbRun;
	}
	
	/**
	 * Waits 50 ms before delegating. An interrupt is only printed, and the call still goes ahead.
	 * mbRun turns true before the stream's Start runs.
	 */
	static public void Start(int iDstWidth, int iDstHeight) {
		
		if (mMediaStream != null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mbRun			= true;
			mMediaStream.Start(iDstWidth, iDstHeight);
		}
	}
	
	static public void Open(int iCh, String strContents, int iAudioEnable) {
		if (mMediaStream != null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mMediaStream.Open(iCh, strContents, iAudioEnable);
		}
	}
	
	static public void Pause(int iCh) {
		if (mMediaStream != null) {
			mMediaStream.Pause(iCh);
		}
	}
	
	static public void Resume(int iCh) {
		if (mMediaStream != null) {
			mMediaStream.Resume(iCh);
		}
	}
	
	static public void Close(int iCh) {
		if (mMediaStream != null) {
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mMediaStream.Close(iCh);
		}
	}
	
	static public String GetErrorMessage(int iErrorCode) {
		
		if (mMediaStream == null) {
			return "";	 
		} else {
			return mMediaStream.GetErrorMessage(iErrorCode);
		}
	}

	static public void ReleaseVideo(StreamBufferItem sbi) {
		if (mMediaStream == null) {
			return;
		}
	}

	static public void ReleaseAudio(StreamBufferItem sbi) {
		if (mMediaStream == null) {
			return;
		}
	}
	
	static public int GetVideoFrameCount(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArVideo.size())) {
			return 0;
		}
		
		return mArVideo.get(iChannel).size();
	}
	
	/**
	 * Negative channels and channels without a queue are ignored, and exceptions are logged, not
	 * thrown.
	 */
	static public void AddVideoFrame(int iChannel, StreamBufferItem sbi) {
		
		if ((mMediaStream == null) || iChannel < 0) {
			return;
		}
		
		try{

			if (iChannel < mArVideo.size()) {
				
				// Drop the oldest frame once the queue is full
				if (mArVideo.get(iChannel).size() > 20) {
					
					// The size check runs before the append, so a queue tops out at 21. At 21
					// frames the oldest is removed, leaving 20, and the append brings it back to
					// 21.
					StreamBufferItem	sbi2	= RemoveVideoFrame(iChannel, 0);
					
					if (sbi2 != null) {
						ReleaseVideo(sbi2);
					}
				}
				
				mArVideo.get(iChannel).add(sbi);
			}
			
		}catch(Exception e){
			if( e != null ){
				Log.e(Tag, e.getMessage() );
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns null when there is no stream, the channel is bad or the queue is empty. An iIndex
	 * outside the queue makes ArrayList.remove throw, which is caught and logged, and null is
	 * returned. An iIndex of 0 takes the oldest frame.
	 */
	static public StreamBufferItem RemoveVideoFrame(int iChannel, int iIndex) {
		
		StreamBufferItem aq = null; 
		
		try {
			
			if (mMediaStream == null || mArVideo == null) {
				return null;
			}
			
			if (iChannel < 0 || iChannel >= mArVideo.size()) {
				return null;
			}
		}catch(Exception e){
			if( e != null ){
				Log.e(Tag, e.getMessage() );
				e.printStackTrace();
			}
		}
		
		try{
			ArrayBytesQueue stream = mArVideo.get(iChannel);
			
			if ((stream != null) && (stream.size() == 0))
				return null;
			
			return stream.remove(iIndex);
			
		} catch (Exception e){
			if( e != null ){
				Log.e(Tag, e.getMessage() );
				e.printStackTrace();
			}
		}
		
		return aq;
	}
	
	/**
	 * Empties the channel's queue and returns the last frame removed, which is the newest. For [a,
	 * b, c] it returns c and discards a and b. It returns null if the queue was already empty.
	 */
	static public StreamBufferItem RemoveAllVideoFrame(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArVideo.size())) {
			return null;
		}
		
		StreamBufferItem	sbi	= null;
		
		while (mArVideo.get(iChannel).size() > 0) {
			
			try {
				sbi		= mArVideo.get(iChannel).remove(0);
			} catch (IndexOutOfBoundsException e) {
				if( e != null ){
					Log.e(Tag, e.getMessage() );
					e.printStackTrace();
				}
			}
		}
		
		return sbi;
	}
	
	static public int GetAudioFrameCount(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return 0;
		}
		
		return mArAudio.get(iChannel).size();
	}

	/**
	 * Follows the same channel rules and the same 21-frame cap as AddVideoFrame.
	 */
	static public void AddAudioFrame (int iChannel, StreamBufferItem sbi) {

		if ((mMediaStream == null) || iChannel < 0) {
			return;
		}
		
		try{

			if (iChannel < mArAudio.size()) {
				
				// Drop the oldest frame once the queue is full
				if (mArAudio.get(iChannel).size() > 20) {
					StreamBufferItem	sbi2	= RemoveAudioFrame(iChannel, 0);
					
					if (sbi2 != null) {
						ReleaseAudio(sbi2);
					}
				}
				
				mArAudio.get(iChannel).add(sbi);
			}
			
		}catch(Exception e){
			if( e != null ){
				Log.e(Tag, e.getMessage() );
				e.printStackTrace();
			}
		}
	}

	/**
	 * Behaves the same way as RemoveVideoFrame, on the audio queues.
	 */
	static public StreamBufferItem RemoveAudioFrame(int iChannel, int iIndex) {
		
		StreamBufferItem aq = null; 
		
		try {
			
			if (mMediaStream == null || mArAudio == null) {
				return null;
			}
			
			if (iChannel < 0 || iChannel >= mArAudio.size()) {
				return null;
			}
		}catch(Exception e){
			if( e != null ){
				Log.e(Tag, e.getMessage() );
				e.printStackTrace();
			}
		}
		
		try{
			ArrayBytesQueue stream = mArAudio.get(iChannel);
			
			if ((stream != null) && (stream.size() == 0))
				return null;
			
			return stream.remove(iIndex);
			
		} catch (Exception e){
			if( e != null ){
				Log.e(Tag, e.getMessage() );
				e.printStackTrace();
			}
		}
		
		return aq;
	}
	
	static public StreamBufferItem RemoveAllAudioFrame(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return null;
		}
		
		StreamBufferItem	sbi	= null;
		
		while (mArAudio.get(iChannel).size() > 0) {
			try{
				sbi	= mArAudio.get(iChannel).remove(0);
			} catch (IndexOutOfBoundsException e) {
				if( e != null ){
					Log.e(Tag, e.getMessage() );
					e.printStackTrace();
				}
			}
		}
		
		return sbi;
	}
	
	/**
	 * The channel bound comes from the audio queue count, which Init builds with the same count as
	 * the video queues.
	 */
	static public boolean IsVideo(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return false;
		}
		
		return mMediaStream.IsVideo(iChannel);
	}
	
	/**
	 * There is no range check, and the channel is passed to the stream as it is.
	 */
	static public int GetVideoWidth(int iChannel) {
		
		if (mMediaStream == null) {
			return 0;
		}
		
		return mMediaStream.GetVideoWidth(iChannel);
	}
	
	static public int GetVideoHeight(int iChannel) {
		
		if (mMediaStream == null) {
			return 0;
		}
		
		return mMediaStream.GetVideoHeight(iChannel);
	}
	
	static public boolean IsAudio(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return false;
		}
		
		return mMediaStream.IsAudio(iChannel);
	}
	
	/**
	 * Returns -1, not 0, when there is no stream or the channel is out of range.
	 */
	static public int GetAudioSampleRate(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return -1;
		}
		
		return mMediaStream.GetAudioSampleRate(iChannel);
	}
	
	static public int GetAudioChannels(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return -1;
		}
		
		return mMediaStream.GetAudioChannels(iChannel);
	}
	
	static public int GetAudioFormat(int iChannel) {
		
		if ((mMediaStream == null) || (iChannel < 0 || iChannel >= mArAudio.size())) {
			return -1;
		}
		
		return mMediaStream.GetAudioFormat(iChannel);
	}
}
