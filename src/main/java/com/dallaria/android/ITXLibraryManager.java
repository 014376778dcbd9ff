/*
 * Loads the ffmpeg, yuv2rgb and itx native libraries into the process in that fixed order, once
 * per run, guarded by a static flag. A second set of helper calls loads each library again inside
 * its own try block.
 */
package com.dallaria.android;

public class ITXLibraryManager {
	private static final String NATIVE_ITX_LIBRARY = "itx";
	private static final String NATIVE_FFMPEG_LIBRARY = "ffmpeg";
	private static final String NATIVE_YUV2RGB_LIBRARY = "yuv2rgb";
	
	private static final String TAG = "ITXLibraryManager";
	
	private static final boolean DEBUG_LOG = false;
	
	private static boolean isLoaded = false;
	
	public static void loadLibraries()
	{
		if (!isLoaded)
		{
			System.loadLibrary(NATIVE_FFMPEG_LIBRARY);
			System.loadLibrary(NATIVE_YUV2RGB_LIBRARY);
			System.loadLibrary(NATIVE_ITX_LIBRARY);
			
			loadFFMPEGLibrary();
			loadYUV2RGBLibrary();
			loadITXLibrary();
			
			// The flag is set only after every load has returned. If a load throws, the flag stays
			// false and the next call starts again from ffmpeg.
			isLoaded = true;
		}
	}
	
	private static void loadITXLibrary() {
		try {
			System.loadLibrary(NATIVE_ITX_LIBRARY);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	private static void loadFFMPEGLibrary() {
		try {
			System.loadLibrary(NATIVE_FFMPEG_LIBRARY);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	private static void loadYUV2RGBLibrary() {
		try {
			System.loadLibrary(NATIVE_YUV2RGB_LIBRARY);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
