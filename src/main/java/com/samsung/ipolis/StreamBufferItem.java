/*
 * Holds one frame: a byte buffer whose size is fixed at construction, audio and video timestamps,
 * a clock value, a channel and dimensions.
 */
package com.samsung.ipolis;

public class StreamBufferItem {
	public double	mdTimestampA;
	public double	mdTimestampV;
	public long		mlClock;
	public byte[]	marBuffer;
	public int		miChannel;
	public int		miWidth;
	public int		miHeight;
	
	public StreamBufferItem(int iSize) {
		
		mdTimestampA	= 0;
		mdTimestampV	= 0;
		mlClock			= 0;
		miWidth			= 0;
		miHeight		= 0;
		marBuffer		= new byte[iSize];		
	}
}
