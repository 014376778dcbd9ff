package com.zennenor.android.mobile.util;

import android.content.res.Resources;

/**
 * 화면 치수 도우미.
 */
public class MetricUtil {
	private static final int TITLE_BAR_HEIGHT_DP = 25;

	/** 제목 표시줄 높이(px): 25dp 를 시스템 밀도로 바꾼 값. */
	public static int getTitleBarHeightPixel() {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (TITLE_BAR_HEIGHT_DP * density + 0.5f);
	}
}
