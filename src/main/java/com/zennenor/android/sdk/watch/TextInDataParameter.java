/*
 * Transaction type codes 0 to 3 that mark the begin, continue, end and complete stages of a
 * text-in data transaction.
 */
package com.zennenor.android.sdk.watch;

public class TextInDataParameter {
	
	/**
	 * Debug
	 */
	@SuppressWarnings("unused")
	private static final boolean DEBUG_LOG = false;
	@SuppressWarnings("unused")
	private static final String TAG = "TextInDataParameter";
	
	public static class TransactionType {
		public static final int TRANSACTION_BEGIN 		= 0;
		public static final int TRANSACTION_CONTINUE	= 1;
		public static final int TRANSACTION_END 		= 2;
		public static final int TRANSACTION_COMPLETE	= 3;
	}
}
