package com.dallaria.util;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The SEED block cipher (RFC 4269) with KISA's block API, over BouncyCastle's SEEDEngine.
 * The round-key array made by SeedRoundKey carries the 16-byte user key in its first four words
 * (big-endian); the engine derives its own round keys from it for each block.
 */
public class SEED_KISA {
	private SEED_KISA() {
	}

	/**
	 * @param pdwRoundKey
	 *            32 ints, filled here
	 * @param pbUserKey
	 *            the 16-byte key (a shorter one is zero-filled)
	 */
	public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		byte[] key = new byte[16];
		System.arraycopy(pbUserKey, 0, key, 0, Math.min(16, pbUserKey.length));
		java.util.Arrays.fill(pdwRoundKey, 0);
		for (int i = 0; i < 4; i++) {
			pdwRoundKey[i] = ((key[4 * i] & 0xFF) << 24) | ((key[4 * i + 1] & 0xFF) << 16)
					| ((key[4 * i + 2] & 0xFF) << 8) | (key[4 * i + 3] & 0xFF);
		}
	}

	/** Decrypts the 16-byte block pbData into outData. */
	public static void SeedDecrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		byte[] key = new byte[16];
		for (int i = 0; i < 4; i++) {
			key[4 * i] = (byte) (pdwRoundKey[i] >>> 24);
			key[4 * i + 1] = (byte) (pdwRoundKey[i] >>> 16);
			key[4 * i + 2] = (byte) (pdwRoundKey[i] >>> 8);
			key[4 * i + 3] = (byte) pdwRoundKey[i];
		}
		SEEDEngine engine = new SEEDEngine();
		engine.init(false, new KeyParameter(key));
		engine.processBlock(pbData, 0, outData, 0);
	}
}
