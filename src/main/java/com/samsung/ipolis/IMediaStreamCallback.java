/*
 * Callback interface receiving audio and video buffers with a time value, plus events carrying a
 * message code and three integers.
 */
package com.samsung.ipolis;

public interface IMediaStreamCallback {
	public abstract void OnAudio(final int iTime, final StreamBufferItem buffer);
	public abstract void OnVideo(final int iTime, final StreamBufferItem buffer);
	public abstract void OnEvent(final int iMsg, final int iArg1, final int iArg2, final int iArg3);
}
