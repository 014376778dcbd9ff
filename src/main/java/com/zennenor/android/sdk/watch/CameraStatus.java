package com.zennenor.android.sdk.watch;

/**
 * VIDEOLOSS is 0xFF, which reads as -1 once cast to a signed byte.
 */
public class CameraStatus {

	public final static byte VIDEOLOSS      = (byte)0xFF;	/* video loss */
	public final static byte INACTIVE       = 0;	/* inactive */
	public final static byte ACTIVE         = 1;	/* active */
	public final static byte NOTCONNECTED   = 2; /* not connected */
	public final static byte MULTISTREAM    = 3; /* multiple streams */
}
