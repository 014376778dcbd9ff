/*
 * Stand-in (Robolectric shadow) for the native side of the IDIS SDK's Core (com.zennenor.android.red.Core):
 * the vendor's .so is not served, so its natives are answered here.
 */
package standin.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = com.zennenor.android.red.Core.class, isInAndroidSdk = false)
public class ShadowCore {
	private static final AtomicLong PEERS = new AtomicLong(0x5000);

	@Implementation
	protected long create() {
		return PEERS.incrementAndGet();
	}

	@Implementation
	protected void destroy(long peer) {
	}

	private static String dvrnsAddress = "";
	private static int dvrnsPort = 0;

	@Implementation
	protected String nativeDvrnsServerAddress() {
		return dvrnsAddress;
	}

	@Implementation
	protected int nativeDvrnsServerPort() {
		return dvrnsPort;
	}

	@Implementation
	protected void nativeSetDvrnsServer(String address, int port) {
		dvrnsAddress = address;
		dvrnsPort = port;
	}
}
