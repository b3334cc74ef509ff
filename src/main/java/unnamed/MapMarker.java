/*
 * A map overlay item that also carries an id, label, info and extra text.
 */
package unnamed;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class MapMarker extends OverlayItem {

	public String id;
	public String label;
	public String info;
	public String extra;

	public MapMarker(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

}
