// Stand-in for the Baidu map SDK v1 (com.baidu.mapapi.Projection). Not Baidu's code: converts
// between map points and the MapView stand-in's pixels.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {

	/** The pixel of point in the view; fills and returns out (a new Point when out is null). */
	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
