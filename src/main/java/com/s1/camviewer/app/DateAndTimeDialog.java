/*
 * An AlertDialog that keeps the Context it was built with and is its own click listener, ignoring
 * every click.
 */
package com.s1.camviewer.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DateAndTimeDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener {
	Context mContext;
	
	public DateAndTimeDialog(Context context) {
		super(context);
		mContext = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		
	}
}
