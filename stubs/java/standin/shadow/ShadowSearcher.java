/*
 * Stand-in (Robolectric shadow) for the native side of the IDIS SDK's Searcher (com.zennenor.android.red.searcher.Searcher):
 * the vendor's .so is not served, so its natives are answered here.
 */
package standin.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(value = com.zennenor.android.red.searcher.Searcher.class, isInAndroidSdk = false)
public class ShadowSearcher {
	private static final AtomicLong PEERS = new AtomicLong(0x5000);

	@Implementation
	protected long create() {
		return PEERS.incrementAndGet();
	}

	@Implementation
	protected void destroy(long peer) {
	}
}
