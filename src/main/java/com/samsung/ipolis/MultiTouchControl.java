/*
 * Turns raw touch points and timing into one ACT_ code that the caller reads with GetAction after
 * an Up or MultiUp. Single touches go Down, Move, Up. Two-finger touches go MultiDown, MultiMove,
 * MultiUp. Down calls Reset, so each gesture starts from zeroed points and ACT_NONE. Two TimeDelta
 * timers set the timing: one measures how long the press lasted, and the other measures the gap
 * since the last Up.
 */
package com.samsung.ipolis;

public class MultiTouchControl {
	
	public final static int		ACT_NONE		= 0;
	public final static int		ACT_CLICK		= 1;
	public final static int		ACT_LONG_CLICK	= 2;
	public final static int		ACT_LEFT		= 3;
	public final static int		ACT_RIGHT		= 4;
	public final static int		ACT_UP			= 5;
	public final static int		ACT_DOWN		= 6;
	public final static int		ACT_ZOOM_IN		= 7;
	public final static int		ACT_ZOOM_OUT	= 8;
	public final static int		ACT_DOUBLE_CLICK= 9;
	
	int			miStartX1;
	int			miStartY1;
	int			miStartX2;
	int			miStartY2;
	int			miEndX1;
	int			miEndY1;
	int			miEndX2;
	int			miEndY2;
	boolean		mbMultiTouch;
	int			miAction;
	boolean		mbDown			= false;
	TimeDelta	mTimePress		= new TimeDelta();
	TimeDelta	mTimeNextPress	= new TimeDelta();
	boolean		mbDoubleClick	= false;
	
	public MultiTouchControl() {
		Reset();
	}
	
	public int GetAction() {
		return miAction;
	}
	/**
	 * A Down that comes less than 0.5 after the previous Up, by the TimeDelta reading, is a double
	 * click. The next Down after a double click only clears the flag, so a third quick tap is not
	 * another double click.
	 */
	public void Down(int x, int y) {
		mbDown		= true;
		Reset();
		miStartX1	= x;
		miStartY1	= y;
		
		mTimePress.Reset();
		
		if (mbDoubleClick == false) {
			if (mTimeNextPress.GetTimeDelta() < 0.5f) {
				mbDoubleClick	= true;
				miAction		= ACT_DOUBLE_CLICK;
			}
		} else {
			mbDoubleClick	= false;
		}
	}
	/**
	 * An Up without a matching Down gives ACT_NONE. In multi-touch the action is left as MultiUp
	 * set it.
	 */
	public void Up(int x, int y) {
		
		if (mbDown == false) {
			miAction	= ACT_NONE;
			return;
		}
		
		mbDown		= false;
		miEndX1		= x;
		miEndY1		= y;
		
		mTimeNextPress.Reset();
		
		
		if (mbMultiTouch == false) {
			if (mbDoubleClick) {
				miAction	= ACT_DOUBLE_CLICK;
			} else {
				// Start minus end, so a positive iLX means the finger moved toward smaller x,
				// which gives ACT_RIGHT. A move from x 300 to x 100 gives iLX 200 and ACT_RIGHT.
				// Equal offsets count as horizontal.
				int		iLX	= miStartX1 - miEndX1;
				int		iLY	= miStartY1 - miEndY1;
				
				// Under 100 on both axes is not a swipe. It is a click only if both offsets are
				// under 10 and the press lasted under 0.5, and otherwise the action stays
				// ACT_NONE.
				if (Math.abs(iLX) < 100 && Math.abs(iLY) < 100) {
					if ((Math.abs(iLX) < 10) && (Math.abs(iLY) < 10) && (mTimePress.GetTimeDelta() < 0.5)) {
						miAction	= ACT_CLICK;
					}
				} else {
					if (Math.abs(iLX) >= Math.abs(iLY)) {
						if (iLX < 0) {
							miAction	= ACT_LEFT;
						} else {
							miAction	= ACT_RIGHT;
						}
					} else {
						if (iLY < 0) {
							miAction	= ACT_UP;
						} else {
							miAction	= ACT_DOWN;
						}
					}
				}
			}
		}
	}
	public void MultiDown(int x1, int y1, int x2, int y2) {
		mbMultiTouch	= true;
		miStartX1		= x1;
		miStartY1		= y1;
		miStartX2		= x2;
		miStartY2		= y2;
	}
	public void MultiUp(int x1, int y1, int x2, int y2) {
		miEndX1			= x1;
		miEndY1			= y1;
		miEndX2			= x2;
		miEndY2			= y2;
		
		// These are the finger spreads per axis, at start and at end.
		int		iSLX	= Math.abs(miStartX1 - miStartX2);
		int		iSLY	= Math.abs(miStartY1 - miStartY2);
		int		iELX	= Math.abs(miEndX1 - miEndX2);
		int		iELY	= Math.abs(miEndY1 - miEndY2);
		
		int		iZoom;
		
		int		iLX		= iSLX - iELX;
		int		iLY		= iSLY - iELY;
		
		// The axis whose spread changed more decides the result. Spreads that shrink, or do not
		// change, give ACT_ZOOM_OUT. For example, a start spread of 200 and an end spread of 100
		// give iZoom 100 and zoom out.
		if (Math.abs(iLX) >= Math.abs(iLY)) {
			iZoom	= iLX;
		} else {
			iZoom	= iLY;
		}
		
		if (iZoom >= 0) {
			miAction	= ACT_ZOOM_OUT;		// Zoom out
		} else {
			miAction	= ACT_ZOOM_IN;		// Zoom in
		}
	}
	
	public void Move(int x, int y) {
		miEndX1			= x;
		miEndY1			= y;
	}
	
	public void MultiMove(int x1, int y1, int x2, int y2) {
		miEndX1			= x1;
		miEndY1			= y1;
		miEndX2			= x2;
		miEndY2			= y2;
	}
	
	void Reset() {
		mbMultiTouch	= false;
		miAction		= ACT_NONE;
		miStartX1		= 0;
		miStartY1		= 0;
		miStartX2		= 0;
		miStartY2		= 0;
		miEndX1			= 0;
		miEndY1			= 0;
		miEndX2			= 0;
		miEndY2			= 0;
	}
}
