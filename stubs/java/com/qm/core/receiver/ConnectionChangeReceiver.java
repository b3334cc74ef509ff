// Stand-in for com.qm.core.receiver.ConnectionChangeReceiver from the private com.qm.core library.
// Not that library's code: a small replacement for this project. On each connectivity change it
// has NetworkInfoUtil.checkNetwork bring AppConfig's network flags (networkAvailable, isWifi) up to
// date (it also tells the user when the network is gone).
package com.qm.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import unnamed.NetworkInfoUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfoUtil.checkNetwork(
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), context);
	}
}
