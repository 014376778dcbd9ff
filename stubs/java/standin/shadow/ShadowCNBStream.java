/*
 * Stand-in (Robolectric shadow) for the stream library's loader in com.gardarel.stream.CNBStream:
 * its static block loads the native "stream" library and ends the process when it is missing.
 * Here nothing is loaded; the library's natives are answered by ShadowNbstreamJNI.
 */
package standin.shadow;

import com.gardarel.stream.CNBStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CNBStream.class, isInAndroidSdk = false)
public class ShadowCNBStream {
	@Implementation
	protected static void __staticInitializer__() {
	}
}
