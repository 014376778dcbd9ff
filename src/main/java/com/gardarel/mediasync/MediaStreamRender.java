/*
 * Tags each item with a fixed media id and forwards it to the renderer. When the renderer is null,
 * the item is dropped.
 */
package com.gardarel.mediasync;

import com.samsung.ipolis.StreamBufferItem;

public class MediaStreamRender {
    IMediaStreamRenderer mifRenderer = null;
    int miMediaID;

    public MediaStreamRender(IMediaStreamRenderer ifRenderer, int nId) {
        mifRenderer = ifRenderer;
        miMediaID = nId;
    }

    public void Write(long rtTime, StreamBufferItem sbi) {

        if (mifRenderer != null)
            mifRenderer.Render(miMediaID, rtTime, sbi);
    }
}
