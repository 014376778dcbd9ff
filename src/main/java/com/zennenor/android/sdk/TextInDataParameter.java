/*
 * Plain holder of public text data fields; TransactionType's four int codes run from 0 to 3 in
 * begin, continue, end and complete order, and _type has the same int type.
 */
package com.zennenor.android.sdk;

public class TextInDataParameter {
	private static final String TAG = "TextInDataParameter";

	private static final boolean DEBUG_LOG = false;

	public static class TransactionType {
		public static final int TRANSACTION_BEGIN    = 0;
		public static final int TRANSACTION_CONTINUE = 1;
		public static final int TRANSACTION_END      = 2;
		public static final int TRANSACTION_COMPLETE = 3;
	}

	public int _type;
	public long _time;
	public long _camera;
	public long _length;
	public long _lpData;
}
