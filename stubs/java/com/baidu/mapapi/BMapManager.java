// Stand-in for the Baidu map SDK v1 (com.baidu.mapapi.BMapManager). Not Baidu's code: the real
// manager runs the map engine and checks the app's key; the stand-in's map is a plain view, so
// this only records whether the engine is started.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private boolean started;

	public BMapManager(Context context) {
	}

	/**
	 * Always true: no engine or key check can fail.
	 */
	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}
}
