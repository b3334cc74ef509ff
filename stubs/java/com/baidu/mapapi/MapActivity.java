// Stand-in for the Baidu map SDK v1 (com.baidu.mapapi.MapActivity). Not Baidu's code: an
// Activity that keeps the map manager its MapViews belong to.
package com.baidu.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {

	private BMapManager mapManager;

	protected boolean initMapActivity(BMapManager manager) {
		mapManager = manager;
		return manager != null;
	}
}
