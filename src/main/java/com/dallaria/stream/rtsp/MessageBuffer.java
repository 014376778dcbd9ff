package com.dallaria.stream.rtsp;

/**
 * Bytes received from the server that are not handled yet. The valid bytes are getLength() bytes
 * from getOffset() in getData(); a reader marks what it took with setused() and drops it with
 * discardData().
 */
public class MessageBuffer {
	private byte[] data = new byte[64 * 1024];
	private int offset;
	private int length;
	private int used;

	/** Appends a copy of the first size bytes of src (the caller may reuse its array). */
	public synchronized void addData(byte[] src, int size) {
		// With too little room behind the valid bytes, they slide to the front; the array grows
		// only when even that is too small, at least doubling: 64 KiB holding 60 KiB plus 10 KiB
		// becomes 128 KiB.
		if (offset + length + size > data.length) {
			byte[] target = data;
			if (length + size > data.length) {
				target = new byte[Math.max(data.length * 2, length + size)];
			}
			System.arraycopy(data, offset, target, 0, length);
			data = target;
			offset = 0;
		}
		System.arraycopy(src, 0, data, offset + length, size);
		length += size;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Takes effect only at discardData, which clamps a value beyond getLength().
	 */
	public void setused(int used) {
		this.used = used;
	}

	public synchronized void discardData() {
		if (used > length) {
			used = length;
		}
		offset += used;
		length -= used;
		used = 0;
		// An empty buffer starts again at the front, so new data seldom needs moving.
		if (length == 0) {
			offset = 0;
		}
	}
}
