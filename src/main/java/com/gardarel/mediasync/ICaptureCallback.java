/*
 * Contract between the capture stages, used for start, stop and per-item delivery with type, size,
 * times and key flag.
 */
package com.gardarel.mediasync;

import com.samsung.ipolis.StreamBufferItem;

public interface ICaptureCallback {

    public void CaptureStart(long lClock);

    public void CaptureStop();

    public void CaptureProcess(int iType, StreamBufferItem sbi, int nSize, long rtTime, boolean bKey,long realTime);

}
