/*
 * Stand-in (host only): the pictures the DVR stand-ins send. A camera's frame is one solid colour,
 * picked by its camera number (1 red, 2 green, 3 blue, 4 yellow, ...), so tiles are told apart;
 * made as JPEG by the JDK's ImageIO.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class DvrFrames {
	private static final int[] COLOURS = {
		0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF, 0xFF8000, 0x8000FF,
	};
	private static final Map<String, byte[]> jpegs = new HashMap<>();

	private DvrFrames() {
	}

	/** The 0xRRGGBB colour of camera no (1-based). */
	public static int colour(int no) {
		return COLOURS[Math.floorMod(no - 1, COLOURS.length)];
	}

	/** A JPEG of w x h pixels in camera no's colour. */
	public static synchronized byte[] jpeg(int no, int w, int h) {
		String key = no + "/" + w + "x" + h;
		byte[] out = jpegs.get(key);
		if (out == null) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int rgb = colour(no);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "jpg", bytes);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			out = bytes.toByteArray();
			jpegs.put(key, out);
		}
		return out;
	}
}
