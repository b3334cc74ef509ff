// Stand-in for the Baidu map SDK v1 (com.baidu.mapapi.OverlayItem). Not Baidu's code: one marker
// of an ItemizedOverlay (a point with a title and a snippet).
package com.baidu.mapapi;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;

	/**
	 * Snippet is dropped, unlike the SDK's getSnippet().
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
