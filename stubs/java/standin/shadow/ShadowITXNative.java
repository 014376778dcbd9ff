/*
 * Stand-in (host only) for the ITX decoder native library behind com.dallaria.decoder.ITXNative
 * (libitx, libffmpeg): a Robolectric shadow. Its static block (which loads the libraries) does
 * nothing; itxDecode decodes the picture the NVR stand-in sends (see standin.NvrPicture: width,
 * height, then RGB bytes) and scales it to the frame size the codec header gave, as RGB_565
 * pixels, 16-bit little-endian, as the decoder's Bitmap takes them.
 */
package standin.shadow;

import com.dallaria.decoder.ITXNative;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ITXNative.class)
public class ShadowITXNative {
	private static final AtomicInteger decoders = new AtomicInteger();

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int itxDecodeInit() {
		return decoders.getAndIncrement();
	}

	/** @return width*height RGB_565 pixels, or null when the data is no whole picture */
	@Implementation
	protected static byte[] itxDecode(byte[] pic, int width, int height, byte fmt, int skip, int cpu_type_num,
			int outSize) {
		if (pic == null || pic.length < 2) {
			return null;
		}
		int w = pic[0] & 0xFF;
		int h = pic[1] & 0xFF;
		if (w == 0 || h == 0 || pic.length < 2 + w * h * 3) {
			return null;
		}
		byte[] out = new byte[width * height * 2];
		for (int y = 0; y < height; y++) {
			int sy = y * h / height;
			for (int x = 0; x < width; x++) {
				int i = 2 + (sy * w + x * w / width) * 3;
				int r = pic[i] & 0xFF;
				int g = pic[i + 1] & 0xFF;
				int b = pic[i + 2] & 0xFF;
				int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (y * width + x) * 2;
				out[o] = (byte) p;
				out[o + 1] = (byte) (p >> 8);
			}
		}
		return out;
	}
}
