/*
 * Stand-in (Robolectric shadow) for the native library behind com.s1.camviewer.app.EncryptJNI
 * (libencrypt_jni), which can't be had: the static block's loadLibrary is dropped, and desMain
 * computes the login token from its inputs (standin.DesToken, which the camera stand-in checks).
 */
package standin.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.s1.camviewer.app.EncryptJNI;

import standin.DesToken;

@Implements(value = EncryptJNI.class, isInAndroidSdk = false)
public class ShadowEncryptJNI {

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** em_mode is 1 for every caller (DES encryption); the token depends on the ID and password only. */
	@Implementation
	protected byte[] desMain(int em_mode, byte[] strHostname, byte[] strInData) {
		return DesToken.token(strHostname, strInData);
	}
}
