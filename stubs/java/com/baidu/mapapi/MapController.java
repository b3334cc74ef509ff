// Stand-in for the Baidu map SDK v1 (com.baidu.mapapi.MapController). Not Baidu's code: moves
// the MapView stand-in's centre and sets its zoom level.
package com.baidu.mapapi;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** Centres the map on point (at once; the stand-in does not animate). */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
