/*
 * Gesture listener that stores a code for the latest gesture callback in miStatus. Down, single
 * tap up, confirmed single tap, long press and double tap are passed to the IGestureCallback with
 * the id set by SetEventID, but only while SetEvent has delegation switched on. Fling, scroll and
 * show press only update the status.
 */
package com.samsung.ipolis;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	
	public static final String	Tag	= "iPOLiS";	
	
	IGestureCallback	mifCallback;
	int			miStatus;
	boolean		mbEventDelegate;
	int			miId;	
	
	public MyGestureDetector(IGestureCallback ifCallback) {
		
		miStatus	= 0;
		
		mifCallback	= ifCallback;
		
		mbEventDelegate	= true;
		miId			= 0;
	}
	
	public void SetEvent(boolean bEnable) {
		mbEventDelegate		= bEnable;
	}
	
	public void SetEventID(int id) {
		miId	= id;
	}
	
	public void StatusClean() {
		miStatus	= 0;
	}
	
	public int GetStatus() {
		return miStatus;
	}
	
	/**
	 * Only records status here; the callback fires from onDoubleTapEvent, at the second tap's up.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		miStatus	= 1;
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		miStatus	= 2;
		
		// down, move and up of the second tap all come here: only its up is the double tap
		if (e.getAction() == MotionEvent.ACTION_UP && mifCallback != null && mbEventDelegate == true) {
			mifCallback.OnDoubleTap(miId);
		}
		
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		miStatus	= 3;
		
		if (mifCallback != null && mbEventDelegate == true) {
			mifCallback.OnDown(miId);
		}
		
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		miStatus	= 4;
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		miStatus	= 5;
		
		if (mifCallback != null && mbEventDelegate == true) {
			mifCallback.OnLongPress(miId);
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
		miStatus	= 6;
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		miStatus	= 7;
	}
	
	/**
	 * GestureDetector calls this only when no second tap follows. It shares status 8 with
	 * onSingleTapUp, so GetStatus cannot tell the two apart.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		miStatus	= 8;
		if (mifCallback != null && mbEventDelegate == true) {
			mifCallback.OnTap(miId);
		}
		return true;
	}
	
	/**
	 * This fires on every quick tap, the first tap of a double tap included, so OnUp can come
	 * before OnDoubleTap.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		miStatus	= 8;

		if (mifCallback != null && mbEventDelegate == true) {
			mifCallback.OnUp(miId);
		}
		
		return true;
	}
}
