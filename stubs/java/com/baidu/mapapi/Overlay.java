// Stand-in for the Baidu map SDK v1 (com.baidu.mapapi.Overlay). Not Baidu's code: something the
// MapView stand-in draws over its map and offers taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at point p; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
