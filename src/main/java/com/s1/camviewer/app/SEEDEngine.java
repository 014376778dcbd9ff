package com.s1.camviewer.app;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 암호화 (CBC, PKCS#7 패딩). 블록 암호는 BouncyCastle 의 SEED 엔진을 사용한다.
 * 키와 IV 는 16 바이트보다 짧으면 0 으로 채워 16 바이트로 사용한다.
 * 라운드키 배열(int[32])에는 SeedRoundKey 가 16 바이트 키를 앞 4 워드(Big Endian)로 담아 넘긴다.
 */
public class SEEDEngine {

	public static final int BLOCK_SIZE = 16;

	/**
	 * 사용자 키로 라운드키 배열을 만든다.
	 * @param pdwRoundKey int[32]
	 * @param pbUserKey 사용자 키 (짧으면 0 으로 채움)
	 */
	public void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		byte[] key = fit16(pbUserKey);
		for (int i = 0; i < pdwRoundKey.length; i++)
			pdwRoundKey[i] = 0;
		for (int i = 0; i < 4 && i < pdwRoundKey.length; i++) {
			pdwRoundKey[i] = ((key[i * 4] & 0xFF) << 24) | ((key[i * 4 + 1] & 0xFF) << 16)
					| ((key[i * 4 + 2] & 0xFF) << 8) | (key[i * 4 + 3] & 0xFF);
		}
	}

	/**
	 * CBC 암호화. pad 가 true 이면 PKCS#7 패딩을 항상 붙인다 (16 의 배수이면 한 블록 추가).
	 * pad 가 false 이면 완전한 블록만 암호화한다. outLen 은 사용하지 않는다.
	 * @return 암호문 길이
	 */
	public int SeedEncryptExecute(byte[] in, int inLen, int[] rk, byte[] iv, byte[] out, int outLen, boolean pad) {
		org.bouncycastle.crypto.engines.SEEDEngine engine = newEngine(rk, true);
		byte[] chain = fit16(iv);
		int total = pad ? (inLen / BLOCK_SIZE + 1) * BLOCK_SIZE : (inLen / BLOCK_SIZE) * BLOCK_SIZE;
		int padValue = total - inLen;
		byte[] block = new byte[BLOCK_SIZE];
		for (int off = 0; off < total && off + BLOCK_SIZE <= out.length; off += BLOCK_SIZE) {
			for (int i = 0; i < BLOCK_SIZE; i++) {
				byte b = (off + i < inLen) ? in[off + i] : (byte) padValue;
				block[i] = (byte) (b ^ chain[i]);
			}
			engine.processBlock(block, 0, out, off);
			System.arraycopy(out, off, chain, 0, BLOCK_SIZE);
		}
		return total;
	}

	/**
	 * CBC 복호화. min(inLen, out.length) 안의 블록을 모두 출력하며, 패딩은 검사하지 않는다.
	 * outLen 은 사용하지 않는다.
	 * @return 패딩을 뺀 평문 길이 (pad 가 false 이거나 패딩이 맞지 않으면 블록 전체 길이)
	 */
	public int SeedDecryptExecute(byte[] in, int inLen, int[] rk, byte[] iv, byte[] out, int outLen, boolean pad) {
		org.bouncycastle.crypto.engines.SEEDEngine engine = newEngine(rk, false);
		byte[] chain = fit16(iv);
		int total = (Math.min(Math.min(inLen, in.length), out.length) / BLOCK_SIZE) * BLOCK_SIZE;
		byte[] cipher = new byte[BLOCK_SIZE];
		for (int off = 0; off < total; off += BLOCK_SIZE) {
			System.arraycopy(in, off, cipher, 0, BLOCK_SIZE);
			engine.processBlock(cipher, 0, out, off);
			for (int i = 0; i < BLOCK_SIZE; i++)
				out[off + i] ^= chain[i];
			System.arraycopy(cipher, 0, chain, 0, BLOCK_SIZE);
		}
		if (pad && total > 0) {
			int p = out[total - 1] & 0xFF;
			if (p >= 1 && p <= BLOCK_SIZE) {
				for (int i = total - p; i < total; i++) {
					if ((out[i] & 0xFF) != p)
						return total;
				}
				return total - p;
			}
		}
		return total;
	}

	private static org.bouncycastle.crypto.engines.SEEDEngine newEngine(int[] rk, boolean encrypt) {
		byte[] key = new byte[BLOCK_SIZE];
		for (int i = 0; i < 4 && rk != null && i < rk.length; i++) {
			key[i * 4] = (byte) (rk[i] >>> 24);
			key[i * 4 + 1] = (byte) (rk[i] >>> 16);
			key[i * 4 + 2] = (byte) (rk[i] >>> 8);
			key[i * 4 + 3] = (byte) rk[i];
		}
		org.bouncycastle.crypto.engines.SEEDEngine engine = new org.bouncycastle.crypto.engines.SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		return engine;
	}

	private static byte[] fit16(byte[] b) {
		byte[] r = new byte[BLOCK_SIZE];
		if (b != null)
			System.arraycopy(b, 0, r, 0, Math.min(b.length, BLOCK_SIZE));
		return r;
	}
}
