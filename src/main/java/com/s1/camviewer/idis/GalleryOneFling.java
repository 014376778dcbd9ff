package com.s1.camviewer.idis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 한 번 밀면(fling) 한 페이지만 넘어가는 Gallery. 끌기(scroll)로는 페이지가 움직이지 않는다.
 */
public class GalleryOneFling extends Gallery {

	public GalleryOneFling(Context context) {
		super(context);
	}

	public GalleryOneFling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryOneFling(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 손가락을 왼쪽으로 밀면 다음 페이지, 오른쪽으로 밀면 이전 페이지
		int page = getSelectedItemPosition();
		if (velocityX < 0 && page < getCount() - 1) {
			setSelection(page + 1, false);
		} else if (velocityX > 0 && page > 0) {
			setSelection(page - 1, false);
		}
		return true;
	}
}
