package com.zennenor.android.sdk.watch;

/**
 * Feature flags are indexes to query, not bit masks.
 */
public class Feature {
	public final static int SUPPORT_FULLDUPLEX_AUDIO = 0;	// supports full-duplex audio
	public final static int SUPPORT_DRAW_MOTION      = 1;	// supports draw motion
	public final static int SUPPORT_HYBRIDCAMERA     = 2;	// supports analog/ip  camera simultaneously
	public final static int SUPPORT_NETSTATUS_IDR    = 3;	// supports network alarm type idr frame
	public final static int SUPPORT_MULTI_STREAM     = 4;	// supports multiple stream
}
