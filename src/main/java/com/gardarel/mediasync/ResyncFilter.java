package com.gardarel.mediasync;

import com.samsung.ipolis.StreamBufferItem;

// resyncs audio data to video data
public class ResyncFilter implements ICaptureCallback
{
	long mlVideoLastRawTime = 0;
	long mVideoTimingWrapAdjust = 0;
	ICaptureCallback mifCallback = null;
	boolean mbAllowDrops = true;
	
	MediaRateEstimator mVideoRealRateEstimator = new MediaRateEstimator();

	MediaRateEstimator mAudioRealRateEstimator = new MediaRateEstimator();

	MediaRateEstimator mAudioRelativeRateEstimator = new MediaRateEstimator();

	boolean mbAdjustVideoTime = true;
	VideoTimingController mVideoTimingController = new VideoTimingController(); 
	long mVideoLastTime = 0;
	long mVideoTimingAdjust = 0;
	
	double mVideoRate = 1.0;
	double mAudioRate = 0.0;
	double mInvVideoRate = 1.0;
	double mInvAudioRate = 0.0;
	
	long mVideoFramesWritten = 0;
	int mInsertLimit = 10;
	boolean mbAllowInserts = true;
	
	WindowedRegressionEstimator mVideoWindowedRateEstimator = new WindowedRegressionEstimator(11);

	WindowedRegressionEstimator mAudioRelativeWindowedRateEstimator = new WindowedRegressionEstimator(11);
	
	long mVideoLastAccurateTime = 0;
	long mAudioBytes = 0;
	
	double mLastSyncError = 0.0;

	public static final int SYNC_MODE_NONE = 0;
	public static final int SYNC_MODE_VIDEO = 1;
	public static final int SYNC_MODE_AUDIO = 2;
	
	int miSyncMode = SYNC_MODE_AUDIO;
	
	PIDController mAudioResamplingController = new PIDController();
	long mAudioWrittenBytes = 0;
	double mFixedAudioLatency;
	boolean mbEnableFixedAudioLatency = false;
	int mAutoAudioLatencyLimit = 30;
	
	MovingAverage mCurrentLatencyAverage = new MovingAverage(8);
	MovingAverage mAudioStartAverage = new MovingAverage(8);
	
	public void SetCallback(ICaptureCallback ifCallback)
	{
		mifCallback = ifCallback;
	}
	
	public void SetResyncMode(int mode)
	{
		miSyncMode = mode;
	}
	
	public void EnableVideoTimingCorrection(boolean en)
	{
		mbAdjustVideoTime = en;
	}
	
	public void EnableVideoDrops(boolean enable)
	{
		mbAllowDrops = enable;
	}
	
	public void EnableVideoInserts(boolean enable)
	{
		mbAllowInserts = enable;
	}
	
	public void SetVideoInsertLimit(int insertLimit)
	{
		mInsertLimit = insertLimit;
	}
	
	public void SetFixedAudioLatency(int latencyInMilliseconds)
	{
		mbEnableFixedAudioLatency = true;
		mFixedAudioLatency = latencyInMilliseconds/1000.0f;
	}
	
	public void SetLimitedAutoAudioLatency(int sampleLimit)
	{
		mbEnableFixedAudioLatency = false;
		mAutoAudioLatencyLimit = sampleLimit;
	}

	public void SetAutoAudioLatency()
	{
		mbEnableFixedAudioLatency = false;
		mAutoAudioLatencyLimit = 0;
	}

	public void SetVideoRate(double fps)
	{
		mVideoRate = fps;
		mInvVideoRate = 1.0/fps;
	}
	
	public void SetAudioRate(double bytesPerSec)
	{
		mAudioRate = bytesPerSec;
		mInvAudioRate = 1.0/bytesPerSec;
	}

	@Override
	public void CaptureStart(long lClock) {
		mlVideoLastRawTime = 0;
		mVideoLastTime = 0;
		mVideoFramesWritten = 0;
		mVideoLastAccurateTime = 0;
		mAudioBytes = 0;
		mAudioWrittenBytes = 0;
		mLastSyncError = 0.0f;
		
		mVideoTimingController.Init(mVideoRate);
		
		if (mifCallback != null)
			mifCallback.CaptureStart(lClock);
	}

	@Override
	public void CaptureStop() {
		if (mifCallback != null)
			mifCallback.CaptureStop();
	}

	@Override
	public void CaptureProcess(int iType, StreamBufferItem sbi, int nSize,
			long lTimeStamp, boolean bKey, long nClock) {
		
		// The wrap offset and all sync state are shared between the video and audio paths, so each
		// buffer is handled under this lock.
		synchronized(this)
		{
			if (iType == 0)
			{
				// A video timestamp that falls below 10,000,000 after one at or above
				// 2,138,000,000 is treated as a counter wrap rather than a reset.
				if ((lTimeStamp < mlVideoLastRawTime) && (lTimeStamp < 10000000) && ((mlVideoLastRawTime >= 2138000000L)))
				{
					// Past 4,285,000,000 the source counter is taken to be 32-bit unsigned,
					// otherwise 31-bit signed, so the bias is 2^32 or 2^31.
					long lBias = (mlVideoLastRawTime >= 4285000000L) ? 0x100000000L : 0x80000000L;
					
					long newlTimeStamp = (lTimeStamp + lBias);

					// The wrap is accepted only if the biased stamp lands within 5,000,000 of the
					// last raw one; any other backward jump leaves the offset unchanged.
					if ( (newlTimeStamp < (mlVideoLastRawTime + 5000000)) && ( newlTimeStamp >= (mlVideoLastRawTime - 5000000)) )
					{
						mVideoTimingWrapAdjust += lBias;
					}
				}
					
				// The raw, unadjusted stamp is kept so the next wrap test compares like with like.
				mlVideoLastRawTime = lTimeStamp;
				
				lTimeStamp = lTimeStamp + mVideoTimingWrapAdjust;
			}
			
			CaptureProcess2(iType, sbi, nSize, lTimeStamp, bKey, nClock);
		}
	}
	
	void CaptureProcess2(int iType, StreamBufferItem sbi, int nSize,
			long lTimeStamp, boolean bKey, long nClock) {
		
		boolean bFrameKill = false;
		
		if (iType == 0)
		{
			mVideoRealRateEstimator.AddSample(nClock, lTimeStamp);

			if (mbAdjustVideoTime)
				lTimeStamp = mVideoTimingController.Run(lTimeStamp);

			mVideoLastTime = lTimeStamp;
			lTimeStamp += mVideoTimingAdjust;
			
			// Timestamps are microseconds, so at 30 fps a stamp of 1,000,000 maps to frame 30.0.
			double frame = lTimeStamp*mVideoRate*(1.0/1000000.0);
			double frameError = frame-mVideoFramesWritten;
			
			// drop frames in excess of 0.75 frames
			if ( (frameError < -0.75) && mbAllowDrops)
			{
				bFrameKill = true;
			}
			else
			{
				// Empty (nSize 0) frames raise the insert threshold by mInsertLimit, so they only
				// trigger inserts on a large backlog.
				double threshold = 0.75+(double)((nSize==0)?mInsertLimit:0);

				// No inserts before the first frame is written, so the stream start is not padded.
				if ((frameError > threshold) && mbAllowInserts && (mVideoFramesWritten != 0))
				{
					
					// compute number of frames to insert
					int framesToInsert = (int)Math.round(frameError);
					
					if (framesToInsert > mInsertLimit)
						framesToInsert = mInsertLimit;
					
					// update error
					frameError -= framesToInsert;
					
					mVideoFramesWritten += framesToInsert;
				}
				
				// Empty frames add no count and are never forwarded, only used to advance timing.
				if (nSize != 0)
					mVideoFramesWritten++;
			}

			if (nSize == 0)
			{
				bFrameKill = true;
			}
			
			if (mbAdjustVideoTime)
				mVideoTimingController.PostUpdate(frameError);

			// update video rate aligned estimator
			
			mVideoWindowedRateEstimator.AddSample(nClock, lTimeStamp);
			
			mVideoLastAccurateTime = nClock;
		}
		else if (iType == 1)
		{
			if (miSyncMode == SYNC_MODE_NONE) {
				
			}
			else
			{
				// Audio is stamped on the video timeline by adding the clock time elapsed since
				// the last video frame.
				long estimatedVideoTime = mVideoLastTime + (nClock - mVideoLastAccurateTime);

				mAudioBytes += nSize;

				mAudioRelativeRateEstimator.AddSample(estimatedVideoTime, mAudioBytes);
				mAudioRealRateEstimator.AddSample(nClock, mAudioBytes);

				// process audio
				double estimatedVideoTimeSlope = mVideoRealRateEstimator.GetSlope();

				if (!Double.isNaN(estimatedVideoTimeSlope))
				{
					if (miSyncMode == SYNC_MODE_VIDEO)
					{
						int count = mAudioRelativeRateEstimator.GetCount();
						double rate = mAudioRelativeRateEstimator.GetSlope();

						if ( (count > 8) && !Double.isNaN(rate) ) {
							// adjust audio rate slope because of video time correction
							rate *= ((double)(mVideoLastTime + mVideoTimingAdjust))/mVideoLastTime;

							double audioBytesPerSecond = rate*1000000.0;

							// A zero value means audio arrives at exactly the nominal rate; 0.01
							// means 1% fast.
							double error = audioBytesPerSecond*mInvAudioRate - 1.0;
							// we record an error of audio*mInvAudioRate vs. video time

							error *= mVideoLastTime;
							error /= 1000000.0;
							error *= mVideoRate;

							mLastSyncError = error*1000000.0/mVideoRate;

							// only correct once the error reaches 0.8 frames
							if (Math.abs(error) >= 0.8) {
								// Shifts the video offset the opposite way by the error in
								// microseconds; at 30 fps an error of 1.0 frame gives -33,333.
								int deltaAdj = -(int) (error/mVideoRate * 1000000.0);

								// The formatted string is discarded.
								String.format("Applying delta of %d us -- total delta %d us", deltaAdj, (int) mVideoTimingAdjust);

								mVideoTimingAdjust += deltaAdj;
							}
						}
					}
					else if (miSyncMode == SYNC_MODE_AUDIO)
					{
						// slope metered video rate 
						double videoRate = mVideoWindowedRateEstimator.GetSlope();
						
						if (!Double.isNaN(videoRate))
						{
							// slope metered audio rate
							double audioRate = mAudioRealRateEstimator.GetSlope();
							
							if (!Double.isNaN(audioRate))
							{
								double videoYIntercept = mVideoWindowedRateEstimator.GetYIntercept(videoRate);
								
								if (!Double.isNaN(videoYIntercept))
								{							
									double audioYIntercept = mAudioRealRateEstimator.GetYIntercept(audioRate);

									if (!Double.isNaN(audioYIntercept))
									{
										// use slope metered V/Y-Intercept to establish corresponding video frame time at time of audio clusters
										double videoTime = videoYIntercept + nClock*videoRate;
					
										// determine audio latency at correlated slope starting point
										
										double audioLatencyTimeAtVideoTimeZero;

										if (mbEnableFixedAudioLatency)
										{
											// use fixed audio latency to get target audio latency
											audioLatencyTimeAtVideoTimeZero = mFixedAudioLatency;
										}
										else
										{
											// set audio latency -- assumes slope/intercept = average latency. false, but basically true, assuming audio initially sampled immediately
											audioLatencyTimeAtVideoTimeZero = ((nClock - videoTime)*audioRate + audioYIntercept)*mInvAudioRate;
										
											// Once enough audio samples are seen the auto latency
											// is frozen and used as fixed from then on; a limit of
											// 0 keeps it auto.
											if ( (mAutoAudioLatencyLimit != 0) && (mAudioRealRateEstimator.GetCount() >= mAutoAudioLatencyLimit))
											{
												mFixedAudioLatency = audioLatencyTimeAtVideoTimeZero;
												mbEnableFixedAudioLatency = true;
											}
										}

										// 1 sec audio latency = 1,000,000 microseconds (video time delta), 1*mAudioRate bytes (audio natural transfer delta for normalization)
										// multiply difference between Va = videoTime and Ab = mAudioWrittenBytes, by mInvAudioRate
										// if Va < Ab, (videoTime < mAudioWrittenBytes) then audio is ahead, so desired audio resampling offset is positive.
										// if Va > Ab, (videoTime > mAudioWrittenBytes) then audio is behind, so desired audio resampling offset is negative.
										
										double currentLatency = mCurrentLatencyAverage.Get(videoTime*0.000001 - (mAudioWrittenBytes + nSize)*mInvAudioRate);
										double audioStart = mAudioStartAverage.Get(audioLatencyTimeAtVideoTimeZero);
										
										double error = currentLatency + audioStart;
										
										int sampleCount = mAudioRealRateEstimator.GetCount();
										
										mLastSyncError = error*1000000.0;

										// scale down the correction until 100 samples are collected
										if (sampleCount < 100)
											error *= sampleCount / 100.0;

										// The third argument is the buffer duration in seconds,
										// used as the controller's time step.
										mAudioResamplingController.Run(error, error, nSize*mInvAudioRate);
									}
								}
							}
						}
					}
					else
					{
						// must be no audio matching
					}
				}

				// audio is always forwarded, so each buffer counts as written
				mAudioWrittenBytes += nSize;
			}
		}
		// Dropped and empty video frames are swallowed here; audio is always forwarded.
		if (!bFrameKill)
			if (mifCallback != null)
				mifCallback.CaptureProcess(iType, sbi, nSize, lTimeStamp, bKey, nClock);
	}
}
