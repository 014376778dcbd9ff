/*
 * Stand-in (Robolectric shadow) for the native side of the IDIS SDK's PeerMemory
 * (com.zennenor.android.sdk.util.PeerMemory): native heap blocks, here Java byte arrays keyed by a
 * non-zero address. An address inside a block (base + offset) reaches that block.
 */
package standin.shadow;

import com.zennenor.android.sdk.util.PeerMemory;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PeerMemory.class, isInAndroidSdk = false)
public class ShadowPeerMemory {
	private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
	private static long next = 0x10000000L;

	/** Allocates a block holding a copy of data; its address. */
	public static synchronized long put(byte[] data) {
		long address = next;
		next += ((data.length + 15L) / 16 + 1) * 16;
		BLOCKS.put(address, data.clone());
		return address;
	}

	/** The block that holds address, or null. */
	static synchronized Map.Entry<Long, byte[]> block(long address) {
		Map.Entry<Long, byte[]> entry = BLOCKS.floorEntry(address);
		if (entry == null || address - entry.getKey() >= Math.max(1, entry.getValue().length)) {
			return null;
		}
		return entry;
	}

	/** Reads size bytes at address, or null when they lie outside a block. */
	public static synchronized byte[] read(long address, long size) {
		Map.Entry<Long, byte[]> entry = block(address);
		int offset = entry == null ? 0 : (int) (address - entry.getKey());
		if (entry == null || size < 0 || offset + size > entry.getValue().length) {
			return null;
		}
		byte[] out = new byte[(int) size];
		System.arraycopy(entry.getValue(), offset, out, 0, (int) size);
		return out;
	}

	/** Writes data at address; false when it does not fit in a block. */
	public static synchronized boolean write(long address, byte[] data) {
		Map.Entry<Long, byte[]> entry = block(address);
		int offset = entry == null ? 0 : (int) (address - entry.getKey());
		if (entry == null || offset + data.length > entry.getValue().length) {
			return false;
		}
		System.arraycopy(data, 0, entry.getValue(), offset, data.length);
		return true;
	}

	@Implementation
	protected static synchronized long malloc(long size) {
		if (size <= 0 || size > Integer.MAX_VALUE) {
			return 0;
		}
		return put(new byte[(int) size]);
	}

	@Implementation
	protected static synchronized long realloc(long ptr, long size) {
		long address = malloc(size);
		if (address != 0 && ptr != 0) {
			byte[] old = BLOCKS.get(ptr);
			if (old != null) {
				System.arraycopy(old, 0, BLOCKS.get(address), 0, (int) Math.min(old.length, size));
				BLOCKS.remove(ptr);
			}
		}
		return address;
	}

	@Implementation
	protected static synchronized void free(long ptr) {
		BLOCKS.remove(ptr);
	}

	@Implementation
	protected static synchronized long memcpy(long dst, long src, long size) {
		byte[] data = read(src, size);
		if (data != null) {
			write(dst, data);
		}
		return dst;
	}

	@Implementation
	protected static synchronized void memset(long dst, int ilch, long size) {
		byte[] data = new byte[(int) Math.max(0, size)];
		java.util.Arrays.fill(data, (byte) ilch);
		write(dst, data);
	}

	@Implementation
	protected static synchronized byte[] allocateByteArray(long peer, long size) {
		return read(peer, size);
	}
}
