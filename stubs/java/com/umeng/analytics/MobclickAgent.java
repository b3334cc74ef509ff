// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent). Not UMeng's code:
// a small replacement written for this project, with only the members the app calls.
// Events are only logged. getConfigParams answers the "online parameters" from the settings file
// online_config.properties beside this class (on the class path); a system property
// "umeng.<key>" overrides a value, so a run or a test can choose its own.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static Properties params;

	public static void onError(Context context) {
		// Only logs, unlike UMeng's onError, which turns on reporting of the app's crashes.
		Log.d(TAG, "onError");
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}

	public static void onResume(Context context) {
		// Only logs, unlike UMeng's onResume and onPause, which time the app's sessions for its
		// statistics.
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}

	/** The online parameter named key, or null when the settings file has none. */
	public static String getConfigParams(Context context, String key) {
		String value = System.getProperty("umeng." + key);
		if (value != null) {
			return value;
		}
		return loadParams().getProperty(key);
	}

	private static synchronized Properties loadParams() {
		if (params == null) {
			params = new Properties();
			try {
				InputStream in = MobclickAgent.class.getResourceAsStream("online_config.properties");
				if (in != null) {
					try {
						params.load(new java.io.InputStreamReader(in, "UTF-8"));
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "online_config.properties unreadable", e);
			}
		}
		return params;
	}
}
