/*
 * Callback interface for down, up, tap, double-tap and long-press gestures, each tagged with a
 * channel number.
 */
package com.samsung.ipolis;

public interface IGestureCallback {
	public abstract void OnDown(int iChannel);
	public abstract void OnUp(int iChannel);
	public abstract void OnTap(int iChannel);
	public abstract void OnDoubleTap(int iChannel);
	public abstract void OnLongPress(int iChannel);
}
