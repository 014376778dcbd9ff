/*
 * Drives a native stream engine for up to miMaxChannel logical channels: Start creates the engine
 * and registers one shared callback, Open and Close run the synchronized OpenStream and
 * CloseStream on new threads, and Destroy tears everything down. Each logical channel maps through
 * miarPhyChannel to a slot taken from MediaStreamPool, and miarState tracks its lifecycle, with
 * STATE_ERROR OR-ed in when a step fails. Results reach the IMediaStreamCallback as OnEvent calls
 * carrying a MEDIA_* code, the channel and a return code. Start has to run before channels are
 * opened, because OpenStream returns 0 with no MEDIA_OPEN event when it finds no engine.
 */
package com.samsung.ipolis;

import android.util.Log;

import com.gardarel.stream.CNBStream;

public class MediaStream {
    /**
     * Java-side failures are this base plus a small offset: +1 for a bad channel, no free slot or
     * no engine, and +2 for empty contents. The base alone means an exception in InitStream.
     */
    public final static int INTERNAL_ERROR_BASE = 100000;
    public final static int STATE_NONE = 0;
    public final static int STATE_INIT = 1;
    public final static int STATE_OPEN = 2;
    public final static int STATE_CLOSE = 3;
    public final static int STATE_PAUSE = 4;
    public final static int STATE_RESUME = 5;
    public final static int STATE_OPENING = 6;
    /**
     * Only the top bit. OR-ed with a step's state, as in STATE_ERROR|STATE_OPEN, it marks that
     * step as failed, and the result no longer equals any plain state, so checks such as ==
     * STATE_OPEN treat the channel as not open.
     */
    public final static int STATE_ERROR = 0x80000000;

    /**
     * MEDIA_* values are the first argument of OnEvent; MEDIA_EVENT tags engine events forwarded
     * by MediaStreamCallback.
     */
    public final static int MEDIA_INIT = 1;
    public final static int MEDIA_DESTROYD = 2;
    public final static int MEDIA_OPEN = 21;
    public final static int MEDIA_PAUSE = 22;
    public final static int MEDIA_RESUME = 23;
    public final static int MEDIA_CLOSE = 24;
    public final static int MEDIA_OPENING = 25;
    public final static int MEDIA_VIDEO_CALLBACK = 11;
    public final static int MEDIA_AUDIO_CALLBACK = 12;
    public final static int MEDIA_EVENT_CALLBACK = 13;
    public final static int MEDIA_EVENT = 31;
    final static String Tag = "iPOLiS";

    /**
     * Static, so one instance's SetCancel or DestroyStream also makes OpenStream skip or abort in
     * every other instance.
     */
    static boolean mbClosing = false;
    IMediaStreamCallback mifEvent = null;
    int miMaxChannel = 1;
    int miMaxScreen = 1;
    /**
     * Lifecycle state of each logical channel, indexed 0 to miMaxChannel-1.
     */
    int[] miarState;
    /**
     * Engine slot held by each logical channel, or -1 when it holds none. Engine calls take this
     * slot, while events report the logical channel.
     */
    int[] miarPhyChannel;
    public MediaStream(int iMaxChannel, int iMaxScreen, IMediaStreamCallback ifEvent) {
        Log.d(Tag, "[MediaStream] MediaStream call");
        miMaxChannel = iMaxChannel;
        miMaxScreen = iMaxScreen;
        mifEvent = ifEvent;
        // The slot pool is sized by the screen count, while the state arrays are sized by the
        // channel count.
        mMediaStreamPool = new MediaStreamPool(iMaxScreen);
        miarState = new int[iMaxChannel];
        miarPhyChannel = new int[iMaxChannel];
        for (int i=0; i<iMaxChannel; i++) {
            miarState[i] = STATE_NONE;
            miarPhyChannel[i] = -1;
        }
    }

    int miDstWidth = 0;
    int miDstHeight = 0;
    /**
     * Stores the output size that InitStream passes to the new callback. A second Start while the
     * engine exists keeps the old size.
     */
    public synchronized void Start(int iDstWidth, int iDstHeight){
        miDstWidth = iDstWidth;
        miDstHeight = iDstHeight;
        InitStream();
    }

    synchronized void InitStream() {
        Log.d(Tag, "[MediaStream] InitStream call");
        if (mCNBStream != null) {
            // The engine already exists: this reports MEDIA_INIT with result 1 and leaves the
            // engine and the callback untouched.
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_INIT, 0, 1, 0);
            return;
        }
        // Clears the static closing flag left by SetCancel or an earlier DestroyStream; while it
        // stays set, every OpenStream skips.
        mbClosing = false;
        try {
            mCNBStream = new CNBStream(miMaxScreen);
            mMediaStreamCallback = new MediaStreamCallback(mifEvent, miDstWidth, miDstHeight);
            int nRet = mCNBStream.streamInit();
            // A non-zero engine result becomes the MEDIA_INIT result, and every channel is marked
            // STATE_ERROR|STATE_INIT.
            if (nRet != 0) {
                for (int i=0; i<miMaxChannel; ++i) {
                    miarState[i] = STATE_ERROR|STATE_INIT;
                }
                if (mifEvent != null) mifEvent.OnEvent(MEDIA_INIT, 0, nRet, 0);
                return;
            }
            mCNBStream.setLogLevel(3);
        } catch(Exception e) {
            // An exception while creating or initializing the engine is reported as
            // INTERNAL_ERROR_BASE, and the channel states stay unchanged.
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_INIT, 0, INTERNAL_ERROR_BASE, 0);
            return;
        }
        // The same callback object is registered for slots 0, 1 and 2; DestroyStream removes the
        // same three.
        mCNBStream.setCallback(0, mMediaStreamCallback);
        mCNBStream.setCallback(1, mMediaStreamCallback);
        mCNBStream.setCallback(2, mMediaStreamCallback);
        // Only after the callbacks are registered do the channels become STATE_INIT and the
        // listener receive result 0.
        for (int i=0; i<miMaxChannel; ++i) {
            miarState[i] = STATE_INIT;
        }
        if (mifEvent != null) mifEvent.OnEvent(MEDIA_INIT, 0, 0, 0);
    }

    /**
     * Validates only the range and returns at once. The open runs on a new thread, and its outcome
     * arrives as MEDIA_OPENING and MEDIA_OPEN events, so true means only that the thread was
     * started.
     */
    public boolean Open(final int iChannel, final String strContents, final int iAudioEnable) {
        Log.d(Tag, "[MediaStream] Open call ch=" + iChannel);
        if (iChannel < 0 || iChannel >= miMaxChannel) {
            Log.d(Tag, "[MediaStream] Open call ch=" + iChannel + " out of range " + miMaxChannel);
            return false;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                OpenStream(iChannel, strContents, iAudioEnable);
            }
        });
        t.start();
        return true;
    }

    /**
     * Synchronized with InitStream, CloseStream and DestroyStream, so a slow open, including its
     * retries and sleeps, delays them.
     */
    synchronized int OpenStream(int iChannel, String strContents, int iAudioEnable) {
        // Checked first, so opens requested after a cancel or during teardown return 0 with no
        // event.
        if (mbClosing || mbDestroyStream){
            Log.w(Tag, "[MediaStream] OpenStream Skip. CH=" + iChannel);
            return 0;
        }

        Log.d(Tag, String.format("[MediaStream] OpenStream: CH=%d, Contents=%s, AudioEanble=%d", iChannel, strContents, iAudioEnable));
        int nRet = INTERNAL_ERROR_BASE + 1;
        if (iChannel < 0 || iChannel >= miMaxChannel) {
            miarState[iChannel] = STATE_ERROR|STATE_OPEN;
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_OPEN, iChannel, nRet, 0);
            return 1;
        } else if (miarState[iChannel] == STATE_OPEN || miarState[iChannel] == STATE_OPENING) {
            return 0;
        } else if (miarState[iChannel] == STATE_PAUSE) {
            return ResumeStream(iChannel);
        } else if (strContents == null || strContents.length() < 1) {
            nRet = INTERNAL_ERROR_BASE + 2;
            miarState[iChannel] = STATE_ERROR|STATE_OPEN;
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_OPEN, iChannel, nRet, 0);
        } else {
            // With no free slot the result is INTERNAL_ERROR_BASE+1, and the channel state is not
            // changed.
            if (mMediaStreamPool.FreeCount() == 0) {
                if (mifEvent != null) mifEvent.OnEvent(MEDIA_OPEN, iChannel, nRet, 0);
                return nRet;
            }
            miarPhyChannel[iChannel] = mMediaStreamPool.Get();
            // Try to open the stream up to two times
            for (int i = 0; i < 2; ++i) {
                if (mCNBStream == null) return 0;
                miarState[iChannel] = STATE_OPENING;
                if (mifEvent != null) mifEvent.OnEvent(MEDIA_OPENING, iChannel, 0, i);
                nRet = mCNBStream.streamOpen(miarPhyChannel[iChannel], strContents, iChannel, iAudioEnable);
                if (nRet == 0) {
                    miarState[iChannel] = STATE_OPEN;
                    // A close request arriving mid-open returns without the MEDIA_OPEN event,
                    // leaving the channel open and its slot held for DestroyStream to close.
                    if (mbClosing) return 0;
                } else {
                    miarState[iChannel] = STATE_ERROR | STATE_OPEN;
                    // Once Destroy has set its flag, the failed slot is closed and the method
                    // returns 0 without MEDIA_OPEN. If only closing was requested, it returns
                    // without closing the slot.
                    if (mbDestroyStream) {
                        mCNBStream.streamClose(miarPhyChannel[iChannel]);
                        return 0;
                    } else if (mbClosing) return 0;
                    else if (mCNBStream == null) return 0;
                    else {
                        mCNBStream.streamClose(miarPhyChannel[iChannel]);
                        try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
                if (nRet == 0) break;
            }
            if (mifEvent != null) {
                mifEvent.OnEvent(MEDIA_OPEN, iChannel, nRet, 0);
            }
            // A successful open keeps its slot until CloseStream or DestroyStream releases it.
            if (nRet != 0) {
                mMediaStreamPool.Release(miarPhyChannel[iChannel]);
            }
        }

        return nRet;
    }

    /**
     * Not synchronized, so Destroy can reach it while OpenStream holds the lock; it interrupts
     * only the first channel found opening.
     */
    void StopStream(){
        for (int i=0; i<miMaxChannel; ++i) {
            if (miarPhyChannel[i] < 0 ) continue;
            if (miarState[i] == STATE_OPENING) {
                Log.w(Tag, String.format("[MediaStream] StopStream CH=%d", i));
                mCNBStream.streamStop(miarPhyChannel[i]);
                break;
            }
        }
    }

    /**
     * Like Open, this returns after range validation and closes on a new thread; the result
     * arrives as a MEDIA_CLOSE event.
     */
    public boolean Close(final int iChannel){
        Log.d(Tag, "[MediaStream] Close call ch=" + iChannel);
        if (iChannel < 0 || iChannel >= miMaxChannel) {
            return false;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                CloseStream(iChannel);
            }
        });
        t.start();
        return true;
    }

    synchronized void CloseStream(int iChannel){
        Log.d(Tag,  String.format("[MediaStream] CloseStream: CH=%d", iChannel));
        if (iChannel < 0 || iChannel >= miMaxChannel) {
            miarState[iChannel] = STATE_ERROR|STATE_CLOSE;
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_CLOSE, iChannel, 1, 0);
            return;
        } else if (miarState[iChannel] != STATE_OPEN && miarState[iChannel] != STATE_PAUSE) {
            return;
        }

        // The slot is released and cleared even when the engine reports a failure; that failure is
        // carried by MEDIA_CLOSE and by STATE_ERROR|STATE_CLOSE.
        int iRet = mCNBStream.streamClose(miarPhyChannel[iChannel]);
        if (iRet == 0) {
            miarState[iChannel] = STATE_CLOSE;
        } else {
            miarState[iChannel] = STATE_ERROR|STATE_CLOSE;
        }
        mMediaStreamPool.Release(miarPhyChannel[iChannel]);
        miarPhyChannel[iChannel] = -1;
        if (mifEvent != null) mifEvent.OnEvent(MEDIA_CLOSE, iChannel, iRet, 0);
    }

    /**
     * Set by Destroy outside the lock and cleared once DestroyStream holds it; OpenStream reads it
     * to stop retrying.
     */
    boolean mbDestroyStream = false;
    /**
     * Sets the flag and stops any opening stream before taking the lock, so an open in progress
     * gives up early instead of making DestroyStream wait through its retries.
     */
    public void Destroy(){
        Log.d(Tag, "[MediaStream] Destory call");
        mbDestroyStream = true;
        StopStream();
        DestroyStream();
    }

    synchronized void DestroyStream(){
        Log.d(Tag, "[MediaStream] DestoryStream");
        // Cleared at once; from here on, the static mbClosing flag is what makes pending opens
        // skip.
        mbDestroyStream = false;
        if (mCNBStream == null) return;
        mbClosing = true;

        // Rejection is switched on before the callbacks are removed, so video and audio arriving
        // during teardown are dropped instead of forwarded.
        mMediaStreamCallback.SetCallbackReject();
        mCNBStream.delCallback(0);
        mCNBStream.delCallback(1);
        mCNBStream.delCallback(2);

        for (int i=0; i<miMaxChannel; ++i) {
            if (miarPhyChannel[i] < 0 ) continue;
            if (miarState[i] == STATE_OPEN) {
                Log.d(Tag, String.format("[MediaStream] Close stream ch=%d", miarPhyChannel[i]));
                mCNBStream.streamClose(miarPhyChannel[i]);
                miarState[i] = STATE_CLOSE;
            } else if (miarState[i] == STATE_OPENING){
                // Polls every 50 ms until the channel leaves STATE_OPENING. A channel that ends in
                // an error state is not closed here.
                while(miarState[i] == STATE_OPENING){
                    Log.d(Tag, String.format("[MediaStream] Wait Openning done ch=%d", miarPhyChannel[i]));
                    try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
                }
                if (miarState[i] == STATE_OPEN) {
                    Log.d(Tag, String.format("[MediaStream] Close stream ch=%d", miarPhyChannel[i]));
                    mCNBStream.streamClose(miarPhyChannel[i]);
                    miarState[i] = STATE_CLOSE;
                }
            }
            // the stream goes, so its slot is free for the next Start
            mMediaStreamPool.Release(miarPhyChannel[i]);
            miarPhyChannel[i] = -1;
            // Pauses 50 ms after each slotted channel, so with four such channels teardown spends
            // at least 200 ms here.
            try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        // Channel states are not reset here; a later Start sets them to STATE_INIT.
        mCNBStream.streamDestroy();
        mCNBStream.delete();
        mCNBStream = null;
        if (mifEvent != null) mifEvent.OnEvent(MEDIA_DESTROYD, 0, 0, 0);
        System.gc();
    }

    public String GetErrorMessage(int iErrorCode){
        // Returns an empty string before Start or after Destroy; otherwise it returns the engine's
        // text for the code.
        if (mCNBStream == null) return "";
        return mCNBStream.getErrorStr(iErrorCode);
    }

    public void SetCancel(){
        // Closes nothing: later opens in every instance skip until InitStream clears the flag.
        mbClosing = true;
    }
    public int GetAudioSampleRate(int iChannel){
        // The three audio getters return -1 before Start, after Destroy or for an out-of-range
        // channel. Otherwise they query the channel's slot, which is -1 for a closed channel.
        if (mCNBStream == null) return -1;
        if (iChannel < 0 || iChannel >= miMaxChannel) return -1;
        return mCNBStream.getSampleRate(miarPhyChannel[iChannel]);
    }

    public int GetAudioChannels(int iChannel){
        if (mCNBStream == null) return -1;
        if (iChannel < 0 || iChannel >= miMaxChannel) return -1;
        return mCNBStream.getChannels(miarPhyChannel[iChannel]);
    }

    public int GetAudioFormat(int iChannel){
        if (mCNBStream == null) return -1;
        if (iChannel < 0 || iChannel >= miMaxChannel) return -1;
        return mCNBStream.getSampleFmt(miarPhyChannel[iChannel]);
    }

    /**
     * Runs on the caller's thread, unlike Open and Close, and returns true for any valid channel
     * whatever PauseStream's result.
     */
    public boolean Pause(int iChannel){
        if (iChannel < 0 || iChannel >= miMaxChannel) {
            return false;
        }
        PauseStream(iChannel);
        return true;
    }

    /**
     * Not synchronized, unlike open and close; without a stream (before Start, after Destroy) it
     * does nothing.
     */
    int PauseStream(int iChannel){
        Log.d(Tag,  String.format("PauseStream: CH=%d", iChannel));
        int iRet = INTERNAL_ERROR_BASE + 1;
        if (mCNBStream == null) {
            return iRet;
        } else if (iChannel < 0 || iChannel >= miMaxChannel) {
            miarState[iChannel] = STATE_ERROR|STATE_PAUSE;
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_PAUSE, iChannel, iRet, 0);
            return iRet;
        } else if (miarState[iChannel] == STATE_PAUSE) {
            return 0;
        }

        iRet = mCNBStream.streamPause(miarPhyChannel[iChannel]);
        if (iRet == 0) {
            miarState[iChannel] = STATE_PAUSE;
        } else {
            miarState[iChannel] = STATE_ERROR|STATE_PAUSE;
        }
        if (mifEvent != null) mifEvent.OnEvent(MEDIA_PAUSE, iChannel, iRet, 0);
        return iRet;

    }

    public boolean Resume(int iChannel){
        if (iChannel < 0 || iChannel >= miMaxChannel) {
            return false;
        }
        ResumeStream(iChannel);
        return true;
    }

    int ResumeStream( int iChannel){
        Log.d(Tag, String.format("ResumeStream: CH=%d", iChannel));
        int iRet = INTERNAL_ERROR_BASE + 1;
        if (mCNBStream == null) {
            return iRet;
        } else if (iChannel < 0 || iChannel >= miMaxChannel) {
            miarState[iChannel] = STATE_ERROR|STATE_RESUME;
            if (mifEvent != null) mifEvent.OnEvent(MEDIA_RESUME, iChannel, iRet, 0);
            return iRet;
        } else if (miarState[iChannel] == STATE_OPEN) {
            return 0;
        }
        iRet = mCNBStream.streamResume(miarPhyChannel[iChannel]);
        if (iRet == 0) {
            miarState[iChannel] = STATE_OPEN;
        } else {
            miarState[iChannel] = STATE_ERROR|STATE_RESUME;
        }
        if (mifEvent != null) mifEvent.OnEvent(MEDIA_RESUME, iChannel, iRet, 0);
        return iRet;
    }

    MediaStreamCallback mMediaStreamCallback = null;
    CNBStream mCNBStream = null;
    MediaStreamPool mMediaStreamPool = null;

    /**
     * These return false, or 0 for the sizes, when there is no engine; otherwise they query the
     * channel's current slot.
     */
    public boolean IsVideo(int iChannel) { return mCNBStream == null ||
                                                iChannel < 0 || iChannel >= miMaxChannel ?
                        false : mCNBStream.isStreamVideo(miarPhyChannel[iChannel]); }
    public int GetVideoWidth(int iChannel) { return mCNBStream == null ? 0 :
                        mCNBStream.getStreamWidth(miarPhyChannel[iChannel]); }
    public int GetVideoHeight(int iChannel) { return mCNBStream == null ? 0 :
                        mCNBStream.getStreamHeight(miarPhyChannel[iChannel]); }
    public boolean IsAudio(int iChannel) { return mCNBStream == null ||
                                                iChannel < 0 || iChannel >= miMaxChannel ?
                        false : mCNBStream.isStreamAudio(miarPhyChannel[iChannel]); }

    /**
     * Forwards buffers handed back by the listener to the callback's pools, and does nothing
     * before Start.
     */
    public void ReleaseVideo(StreamBufferItem sbi){
        if (mMediaStreamCallback != null) mMediaStreamCallback.ReleaseVideo(sbi);
    }

    public void ReleaseAudio(StreamBufferItem sbi){
        if (mMediaStreamCallback != null) mMediaStreamCallback.ReleaseAudio(sbi);
    }
}
