/*
 * Plain holder of public frame fields with no methods; a new instance holds false, 0 and null
 * until a caller fills it, so _reserved and _title start null.
 */
package com.zennenor.android.sdk;

public class FrameInfoParameter {
	private static final String TAG = "FrameInfoParameter";

	private static final boolean DEBUG_LOG = false;

	public boolean _isValid;
	public long _tmTime;
	public long _tmTick;
	public long _cxImage;
	public long _cyImage;
	public long _decoder;
	public long _segmentId;
	public long _szBuffer;
	public long _lpBuffer;
	public long _hostcamera;
	public boolean _fvolHeader;
	public boolean _byField;
	public boolean _fDisplay;
	public long _frameType;
	public long[] _reserved;
	public String _title;
}
