/*
 * Binds the native decoder methods and, when the class first loads, chooses which library builds
 * to load for the CPU.
 */
package com.dallaria.decoder;

import android.util.Log;

public class ITXNative {
	static {
		// The CPU checks run with only itx-cpu loaded, so that library must supply them. ARMv7
		// without NEON gets the non-NEON builds, and any other CPU gets the default ones.
		System.loadLibrary("itx-cpu");
		if (isARMv7()) {
			Log.d("ITXNative", "ARMv7");
			if (isSupportNEON()) {
				Log.d("ITXNative", "NEON Supported");
				System.loadLibrary("ffmpeg");
				System.loadLibrary("itx");
			} else {
				Log.d("ITXNative", "NEON not Supported, mayhbe TEGRA2");
				System.loadLibrary("ffmpeg-nonneon");
				System.loadLibrary("itx-nonneon");
			}
		} else {
			Log.d("ITXNative", "Not ARMv7");
			System.loadLibrary("ffmpeg");
			System.loadLibrary("itx");
		}
	}

	public static native boolean isARMv7();

	public static native boolean isSupportNEON();

	public static native void itxDecodeDelete(int id);

	public static native int itxDecodeInit();

	public static native void init(int decoderID, int decodeNum);

	public static native void step();

	public static native byte[] itxDecode(byte[] pic, int width, int height,
			byte fmt, int skip, int cpu_type_num, int outSize);

	public static native byte[] itxDecode3(byte[] pic, int width, int height,
			byte fmt, int skip, int cpu_type_num, int outSize);

}
