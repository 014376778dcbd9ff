/*
 * Receives video, audio and event callbacks from the native engine and passes them to the
 * IMediaStreamCallback listener. Each frame is copied into a StreamBufferItem from a MemoryPool
 * that is recreated when the frame byte size changes. The buffer is stamped with the latest audio
 * and video timestamps and a wall clock, then forwarded through OnVideo or OnAudio, and the
 * listener returns it through ReleaseVideo or ReleaseAudio. When mbSync is true, frames go through
 * a per-channel CaptureManager, which is given this object as its renderer. SetCallbackReject
 * stops video and audio forwarding but not events.
 */
package com.samsung.ipolis;

import android.util.Log;

import com.gardarel.mediasync.CaptureManager;
import com.gardarel.mediasync.IMediaStreamRenderer;
import com.gardarel.stream.CNBCallback;
import com.gardarel.stream.stAudioInfo;
import com.gardarel.stream.stEventInfo;
import com.gardarel.stream.stVideoInfo;

public class MediaStreamCallback extends CNBCallback implements IMediaStreamRenderer {
    IMediaStreamCallback mifEvent = null;
    int miVideoLastSize = 0;
    int miAudioLastSize = 0;
    double mdVideoTimestamp;
    double mdAudioTimestamp;
    boolean mbVideoFirst = true;
    boolean mbAudioFirst = true;
    boolean mbReject = false;
    FpsCalc mFps = new FpsCalc();
    MemoryPool mVideoPool = null;
    MemoryPool mAudioPool = null;
    /**
     * Still false when the constructor reads it, so the constructor creates no CaptureManagers.
     */
    boolean mbSync = false;
    CaptureManager[] mCaptureManager;
    int miDstWidth;int miDstHeight;

    static final String Tag = "iPOLiS";

    public MediaStreamCallback(IMediaStreamCallback ifEvent, int iDstWidth, int iDstHeight) {
        super();
        mifEvent = ifEvent;
        miDstWidth = iDstWidth;
        miDstHeight = iDstHeight;
        mbReject = false;
        if (mbSync){
            mCaptureManager = new CaptureManager[32];
            for (int i=0; i<mCaptureManager.length; ++i){
                mCaptureManager[i] = new CaptureManager(this);
            }
        }
    }

    public void SetCallbackReject() { mbReject = true;}

    void FirstVideoCheck(stVideoInfo video) {
        // Recreate the buffer pool whenever the frame size changes
        if (mbVideoFirst || miVideoLastSize != video.getSize()) {
            mbVideoFirst = false;
            mVideoPool = null;
            miVideoLastSize = video.getSize();
            // The pool is keyed only on byte size, so a new width and height with the same size
            // keeps the existing pool.
            mVideoPool = new MemoryPool("Video", 50, miVideoLastSize);
            Log.d(Tag,  String.format("[MediaStreamCallback] Video Size : %d x %d", video.getWidth(), video.getHeight()));
        }
    }
    void FirstAudioCheck(stAudioInfo audio) {
        if (mbAudioFirst || miAudioLastSize != audio.getSize()) {
            mbAudioFirst = false;
            mAudioPool = null;
            miAudioLastSize = audio.getSize();
            mAudioPool = new MemoryPool("Audio", 50, miAudioLastSize);
        }
    }
    /**
     * Requires a frame of that kind to have arrived already, since the pools are created lazily by
     * the first-check methods.
     */
    public void ReleaseVideo(StreamBufferItem sbi){ mVideoPool.Release(sbi);}
    public void ReleaseAudio(StreamBufferItem sbi){ mAudioPool.Release(sbi); }

    @Override
    public void callbackVideo(stVideoInfo video) {
        // Checked on every frame, so after SetCallbackReject no more buffers are taken from the
        // pool.
        if (mifEvent == null || mbReject) return;
        int iChannel;
        FirstVideoCheck(video);

        iChannel = video.getRequestID();
        mdVideoTimestamp = video.getTimeStamp();
        StreamBufferItem sbi = mVideoPool.GetFree();
        // GetFree always hands back the pool's single buffer, so this never drops a frame.
        if (sbi == null) return;
        video.getData(sbi.marBuffer);

        // Each video buffer carries the last audio timestamp seen along with its own.
        sbi.mdTimestampA = mdAudioTimestamp;
        sbi.mdTimestampV = mdVideoTimestamp;
        // Wall clock as milliseconds times 10; Render divides by 10 to get the delay in
        // milliseconds.
        sbi.mlClock = System.currentTimeMillis() * 10;
        sbi.miWidth = video.getWidth();
        sbi.miHeight = video.getHeight();
        sbi.miChannel = iChannel;
        if (mbSync){
            // Scales by 10^7, so a timestamp of 1.5 becomes 15000000.
            long lTimestamp = (long)(mdVideoTimestamp * 10000000.0);
            Log.d(Tag, String.format(" Video In : %d", lTimestamp));
            // The first argument 0 marks video, matching case 0 in Render; the manager is picked
            // by the frame's request ID.
            mCaptureManager[iChannel].CaptureProcess(0, sbi, sbi.marBuffer.length, lTimestamp, true, sbi.mlClock);
        }else {
            if (mifEvent != null) {
                mifEvent.OnVideo(sbi.miChannel, sbi);
            }
        }
    }

    @Override
    public void callbackAudio(stAudioInfo audio) {
        if (mifEvent == null || mbReject) return;
        FirstAudioCheck(audio);
        StreamBufferItem sbi = mAudioPool.GetFree();
        if (sbi == null) return;
        audio.getData(sbi.marBuffer);
        int iChannel = audio.getRequestID();
        // Updates mdAudioTimestamp, which later video buffers carry as mdTimestampA.
        mdAudioTimestamp = audio.getTimeStamp();

        sbi.mdTimestampA = mdAudioTimestamp;
        sbi.mdTimestampV = mdVideoTimestamp;
        sbi.mlClock = System.currentTimeMillis() * 10;
        sbi.miChannel = iChannel;
        if (mbSync){
            long lTimestamp = (long)(mdAudioTimestamp * 10000000.0);
            Log.d(Tag, String.format(" Audio In : %d", lTimestamp));
            mCaptureManager[iChannel].CaptureProcess(1, sbi, sbi.marBuffer.length, lTimestamp, true, sbi.mlClock);
        }else {
            if (mifEvent != null) {
                mifEvent.OnAudio(sbi.miChannel, sbi);
            }
        }
    }

    @Override
    public void callbackEvent(stEventInfo event) {
        // Events are forwarded even after SetCallbackReject, as MEDIA_EVENT with the event's
        // channel, type and info.
        if (mifEvent == null) return;
        mifEvent.OnEvent(MediaStream.MEDIA_EVENT, event.getChannel(), event.getEventType(), event.getEventInfo());
    }

    @Override
    public void Render(int iType, long rtTime, StreamBufferItem sbi) {
        if (mifEvent == null) return;
        if (sbi != null) {
            long lDelta = System.currentTimeMillis() - sbi.mlClock / 10;
            switch (iType){
                case 0:
                    Log.d(Tag, String.format(" Video Render : %d, Time Delta = %d", rtTime, lDelta));
                    mifEvent.OnVideo(sbi.miChannel, sbi);
                    break;
                case 1:
                    Log.d(Tag, String.format(" Audio Render : %d, Time Delta = %d", rtTime, lDelta));
                    mifEvent.OnAudio(sbi.miChannel, sbi);
                    break;
            }
        }
    }
}
