/*
 * Int codes 0 to 2 for the end of play, fast-forward and rewind.
 */
package com.zennenor.android.red.searcher;

public class EndOfCommand {
	public static final int END_OF_PLAY = 0;
	public static final int END_OF_FASTFORWARD = 1;
	public static final int END_OF_REWIND = 2;
}
