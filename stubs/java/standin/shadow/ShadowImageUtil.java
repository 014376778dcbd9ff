/*
 * Stand-in (Robolectric shadow) for the native side of the IDIS SDK's ImageUtil
 * (com.zennenor.android.sdk.util.ImageUtil): converts an image between PeerMemory buffers, scaling
 * (nearest pixel) to the destination size. Source RGB_32 (B, G, R, unused) or RGB_24 (B, G, R);
 * destination RGB_565 (little-endian, as Android's Bitmap takes it) or RGB_32.
 */
package standin.shadow;

import com.zennenor.android.sdk.util.ImageUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ImageUtil.class, isInAndroidSdk = false)
public class ShadowImageUtil {

	@Implementation
	protected static boolean convert(long rawImage, int rawFmt, int rawWidth, int rawHeight, long dstImage,
			int dstFmt, int dstWidth, int dstHeight) {
		int srcBpp = rawFmt == ImageUtil.RGB_32 ? 4 : rawFmt == ImageUtil.RGB_24 ? 3 : 0;
		int dstBpp = dstFmt == ImageUtil.RGB_565 ? 2 : dstFmt == ImageUtil.RGB_32 ? 4 : 0;
		if (srcBpp == 0 || dstBpp == 0 || rawWidth <= 0 || rawHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
			return false;
		}
		byte[] src = ShadowPeerMemory.read(rawImage, (long) rawWidth * rawHeight * srcBpp);
		if (src == null) {
			return false;
		}
		byte[] dst = new byte[dstWidth * dstHeight * dstBpp];
		for (int y = 0; y < dstHeight; y++) {
			int sy = (int) ((long) y * rawHeight / dstHeight);
			for (int x = 0; x < dstWidth; x++) {
				int sx = (int) ((long) x * rawWidth / dstWidth);
				int s = (sy * rawWidth + sx) * srcBpp;
				int b = src[s] & 0xFF, g = src[s + 1] & 0xFF, r = src[s + 2] & 0xFF;
				int d = (y * dstWidth + x) * dstBpp;
				if (dstBpp == 2) {
					int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
					dst[d] = (byte) px;
					dst[d + 1] = (byte) (px >> 8);
				} else {
					dst[d] = (byte) b;
					dst[d + 1] = (byte) g;
					dst[d + 2] = (byte) r;
					dst[d + 3] = (byte) 0xFF;
				}
			}
		}
		return ShadowPeerMemory.write(dstImage, dst);
	}
}
