/*
 * Final sink that receives each item together with its media id and time.
 */
package com.gardarel.mediasync;

import com.samsung.ipolis.StreamBufferItem;

public interface IMediaStreamRenderer {
    public void Render(int miMediaID, long rtTime, StreamBufferItem sbi);
}
