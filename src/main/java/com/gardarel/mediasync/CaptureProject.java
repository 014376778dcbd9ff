/*
 * Builds and wires the capture pipeline. Items go from CaptureManager into a ResyncFilter, come
 * back to this object through ICaptureCallback, and are handed to a video or audio
 * MediaStreamRender. Start creates the filter and both renders, applies the rate, drop and insert
 * settings, and registers callbacks in both directions. Since mbVideoSync is false in the shown
 * code, audio is used as the sync master.
 */
package com.gardarel.mediasync;

import com.samsung.ipolis.StreamBufferItem;

public class CaptureProject implements ICaptureCallback {

    CaptureManager mCapMgr;

    IMediaStreamRenderer mifRenderer = null;
    ResyncFilter mResyncFilter = null;
    MediaStreamRender mVideoRender = null;
    MediaStreamRender mAudioRender = null;
    boolean mbVideoSync = false;

    public CaptureProject(CaptureManager capMgr , IMediaStreamRenderer ifRenderer) {
        mCapMgr = capMgr;
        mifRenderer = ifRenderer;

        try {
            // Any exception from Start is printed and swallowed, so construction still completes
            // even if the pipeline is only partly wired.
            Start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Start() {

        mResyncFilter = new ResyncFilter();
        // Media id 0 is video and 1 is audio, matching the iType values handled in CaptureProcess.
        mVideoRender = new MediaStreamRender(mifRenderer, 0);
        mAudioRender = new MediaStreamRender(mifRenderer, 1);

        // multiplexer properties
        mResyncFilter.SetVideoRate(20);
        mResyncFilter.EnableVideoDrops(true);
        mResyncFilter.EnableVideoInserts(true);

        mResyncFilter.SetVideoInsertLimit(10);
        mResyncFilter.SetAutoAudioLatency();

        double frequency = 8000;
        mResyncFilter.SetAudioRate(frequency);

        // multiplexer resync properties
        if (!mbVideoSync)
        {
            mResyncFilter.SetResyncMode(ResyncFilter.SYNC_MODE_AUDIO);                // audio mode - master:audio, slave:video
            mResyncFilter.EnableVideoTimingCorrection(true);    // force time correction
        }
        else
        {
            mResyncFilter.SetResyncMode(ResyncFilter.SYNC_MODE_VIDEO);                // master:video, slave:audio
            mResyncFilter.EnableVideoTimingCorrection(false);
        }
        // The filter's output callback is set before the manager starts routing items into the
        // filter, so the first forwarded item already has somewhere to go.
        mResyncFilter.SetCallback(this);
        mCapMgr.SetCallback(mResyncFilter);
        mResyncFilter.CaptureStart(0);
    }

    public void Close(){

    }

    @Override
    public void CaptureStart(long lClock) {

    }

    @Override
    public void CaptureStop() {

    }

    @Override
    public void CaptureProcess(int iType
            , StreamBufferItem sbi, int nSize, long rtTime, boolean bKey, long realTime) {

        // Types other than 0 and 1 match no case and are ignored.
        switch (iType) {
            case 0:
                mVideoRender.Write(rtTime, sbi);
                break;
            case 1:
                mAudioRender.Write(rtTime, sbi);
                break;
        }
    }
}
