/*
 * Broadcast receiver that reads the active network on each broadcast and reports the result to the
 * Handler registered through SetNetworkReceiver. It sends a Message whose what is miWhat and whose
 * arg1 is NET_STATE_CONNECTED or NET_STATE_DISCONNECTED. A CONNECTING state is checked once more
 * after 5000 ms. The handler and what code are static, so every receiver instance reports to the
 * same place, and nothing is sent while no handler is set.
 */
package com.samsung.ipolis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {
	
	static final String Tag		= "iPOLiS";
	
	static Handler				mHandler;
	static int					miWhat;
	ConnectivityManager			manager;
	NetworkInfo					ni;
	public static final int		NET_STATE_CONNECTED		= 1;
	public static final int		NET_STATE_DISCONNECTED	= 2;
	
	/**
	 * Must be called before a broadcast arrives, or that result is only logged.
	 */
	public static void SetNetworkReceiver(Handler hand, int iWhat) {
		mHandler	= hand;
		miWhat		= iWhat;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(Tag, "[NetworkReceiver] ##### onReceive #####");
		
		// Kept in a field so the delayed check in onConnecting can query the network again.
		manager		= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ni			= manager.getActiveNetworkInfo();
		
		// A missing network, or any state other than CONNECTED or CONNECTING, counts as
		// disconnected.
		if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED)) {
			onConnected(context);
		} else if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTING)) {
			onConnecting(context);
		} else {
			onDisConnected();
		}		
	}

	public void onConnected(Context context) {
		Log.d(Tag, "[NetworkReceiver] ##### onConnected #####");
		
		if( mHandler != null ){
			// Message.obtain reuses a pooled message rather than allocating a new one.
			Message msg = Message.obtain();			
			msg.what	= miWhat;
			msg.arg1	= NET_STATE_CONNECTED;
			mHandler.sendMessage(msg);
		}
		
	}
	
	public void onDisConnected() {
		Log.d(Tag, "[NetworkReceiver] ##### onDisConnected #####");
		
		if( mHandler != null ){
			Message msg = Message.obtain();			
			msg.what	= miWhat;
			msg.arg1	= NET_STATE_DISCONNECTED;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Asks the network again 5 s later, without blocking the calling (UI) thread. Anything still
	 * not CONNECTED then is reported as a disconnect.
	 */
	public void onConnecting(final Context context) {
		Log.d(Tag, "[NetworkReceiver] ##### onConnecting #####");
		
		try {
			// The new Handler is tied to the calling thread's Looper, so run executes there.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					ni = manager.getActiveNetworkInfo();
					if( ni != null && ni.getState() == NetworkInfo.State.CONNECTED){
						onConnected(context);
					}
					else{
						onDisConnected();
					}
				}
			}, 5000);
			
		}catch(Exception e){
			Log.e(Tag, e.getMessage() );
			e.printStackTrace();
		}
	}
}
