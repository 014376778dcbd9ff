package com.zennenor.android.mobile;

import com.zennenor.android.red.DateTime;
import com.zennenor.android.red.RString;

/**
 * 라이브 프레임 하나: 카메라, 프레임 버퍼(PeerMemory 주소)와 크기, 디코더(큐) 번호, 제목, 시각.
 */
public class ImageFrameInfo {
	public int _hostcamera;
	public long _peerBuffer;
	public int _peerBufferSize;
	public int _decoder;
	public int _width;
	public int _height;
	public RString _title;
	public DateTime _dateTime;

	public ImageFrameInfo() {
	}
}
