// Stand-in for com.qm.core.receiver.SDStateMonitorReceiver from the private com.qm.core library.
// Not that library's code: a small replacement for this project. It keeps
// AppConfig.isExternalStorageMounted current when the SD card is ejected, removed or mounted.
package com.qm.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import unnamed.AppConfig;

public class SDStateMonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_EJECT.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			AppConfig.isExternalStorageMounted = false;
		} else {
			AppConfig.isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
		}
	}
}
