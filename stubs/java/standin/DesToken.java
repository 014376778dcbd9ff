/*
 * Stand-in (host only) for the login token of the native encryption library (libencrypt_jni,
 * EncryptJNI.desMain), which can't be had. One computation shared by the EncryptJNI shadow (the
 * app side) and the camera stand-in (the device side, which checks the token it receives).
 * The JDK's DES does the work: the key is the device ID folded into 8 bytes, the plain text the
 * 15-byte password block zero-filled to 16 bytes (DES/ECB, no padding); 16 bytes come out, of
 * which the app sends the first 15.
 */
package standin;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesToken {
	private DesToken() {
	}

	/** The token for an ID block and a password block as the app fills them (NUL-padded). */
	public static byte[] token(byte[] id, byte[] pw) {
		byte[] key = new byte[8];
		for (int i = 0; i < id.length; i++) {
			key[i % 8] ^= id[i];
		}
		byte[] plain = new byte[16];
		System.arraycopy(pw, 0, plain, 0, Math.min(pw.length, 16));
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return des.doFinal(plain);
		} catch (Exception e) {
			throw new IllegalStateException("DES", e);
		}
	}

	/** The token for a plain ID and password, filled into 20- and 15-byte blocks as the app does. */
	public static byte[] token(String id, String pw) {
		return token(block(id, 20), block(pw, 15));
	}

	private static byte[] block(String s, int size) {
		byte[] out = new byte[size];
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, out, 0, Math.min(b.length, size));
		return out;
	}
}
