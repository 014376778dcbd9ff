/*
 * Stand-in (host only) for the NVR's video coding: the NVR stand-in sends, as each frame's coded
 * data, a small picture: byte 0 width, byte 1 height, then width*height pixels of 3 bytes (R, G, B),
 * row by row. Each camera has its own colour (so tiles are told apart) and a white column that
 * moves one step a frame. The decoder shadow (shadow.ShadowITXNative) reads this back.
 */
package standin;

public final class NvrPicture {
	public static final int WIDTH = 16;
	public static final int HEIGHT = 12;
	/** Colour (0xRRGGBB) of each channel; channel 0 is the controller's camera no 1. */
	private static final int[] COLOURS = { 0xE00000, 0x00C000, 0x0000E0, 0xE0E000, 0xE000E0, 0x00E0E0, 0xF08000, 0x8000F0 };

	private NvrPicture() {
	}

	public static int colour(int channel) {
		return channel < COLOURS.length ? COLOURS[channel] : 0x808080;
	}

	public static byte[] encode(int channel, int frame) {
		byte[] b = new byte[2 + WIDTH * HEIGHT * 3];
		b[0] = WIDTH;
		b[1] = HEIGHT;
		int bar = frame % WIDTH;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int rgb = x == bar ? 0xFFFFFF : colour(channel);
				int i = 2 + (y * WIDTH + x) * 3;
				b[i] = (byte) (rgb >> 16);
				b[i + 1] = (byte) (rgb >> 8);
				b[i + 2] = (byte) rgb;
			}
		}
		return b;
	}
}
