/*
 * Stand-in for the IDIS SDK's native library loader (com.zennenor.android.mobile.util.LibraryManager).
 * The SDK's native side is answered by Robolectric shadows here (standin.shadow.Shadow*), so there is
 * nothing to load.
 */
package com.zennenor.android.mobile.util;

public class LibraryManager {

	public static void loadLibraries() {
	}
}
