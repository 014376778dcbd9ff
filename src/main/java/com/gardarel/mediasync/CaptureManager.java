/*
 * Entry point for captured media. Constructing it creates a CaptureProject, whose Start installs a
 * ResyncFilter as this manager's callback. Each CaptureProcess call is then forwarded to that
 * callback, which passes items on toward the renderer. The average time per frame is only stored
 * and returned here.
 */
package com.gardarel.mediasync;

import com.samsung.ipolis.StreamBufferItem;

public class CaptureManager {
    ICaptureCallback mifCallback = null;
    CaptureProject mCapture;
    long mlAvgTimePerFrame;

    public CaptureManager(IMediaStreamRenderer ifRenderer) {
        mCapture = new CaptureProject(this, ifRenderer);
    }

    public void SetCallback(ICaptureCallback ifCallback) {
        mifCallback = ifCallback;
    }

    public long GetAvgTimePerFrame() {
        return mlAvgTimePerFrame;
    }

    public void SetAvgTimePerFrame(long lFrame) {
        mlAvgTimePerFrame = lFrame;
    }

    /**
     * Items that arrive while no callback is set are dropped without notice.
     */
    public void CaptureProcess(int iType, StreamBufferItem sbi, int nSize, long rtTime, boolean bKey, long realTime) {
        if (mifCallback != null)
            mifCallback.CaptureProcess(iType, sbi, nSize, rtTime, bKey, realTime);
    }
}
