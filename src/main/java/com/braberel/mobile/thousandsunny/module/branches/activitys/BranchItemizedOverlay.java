package com.braberel.mobile.thousandsunny.module.branches.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;

import java.util.ArrayList;
import java.util.List;

import unnamed.MapMarker;

/**
 * Holds one marker per branch with a non-empty coord. onTap takes a marker index and tapGroup a
 * list group index; markerGroups maps the one to the other.
 */
class BranchItemizedOverlay extends  ItemizedOverlay<OverlayItem> {
	// 用MapView构造ItemizedOverlay

	private Activity activity;

	
	public List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	// The list group of each marker: a branch with an empty coord has a group but no marker.
	private List<Integer> markerGroups = new ArrayList<Integer>();
	private MapView mapView;
	private View popupView;
	private TextView titleView;
	private ExpandableListView expandableListView;

	// 纬度
	private double latitude = 39.90923;

	// 经度
	private double longitude = 116.357428;

	public BranchItemizedOverlay(Drawable marker, Context context,
			MapView mMapView, View mPopView, ArrayList<Branch> branches,
			ExpandableListView listView,Activity activity) {

		// boundCenterBottom anchors the marker's bottom centre on its point.
		super(boundCenterBottom(marker));
		mapView = mMapView;
		popupView = mPopView;
		this.expandableListView = listView;
		this.activity = activity;
		if (branches != null && !branches.isEmpty()) {

			for (Branch branch : branches) {
				if (!TextUtils.isEmpty(branch.coord)) {
					// coord is "longitude-latitude", e.g. "116.357428-39.90923" gives longitude
					// 116.357428 and latitude 39.90923. A coord without "-" or with a non-number
					// throws and aborts construction.
					String[] coord = branch.coord.split("-");
					longitude = Double.parseDouble(coord[0]);
					latitude = Double.parseDouble(coord[1]);
					// GeoPoint takes integer millionths of a degree, so 116.357428 becomes
					// 116357428.
					overlayItems.add(new MapMarker(new GeoPoint(
							(int) (latitude * 1E6), (int) (longitude * 1E6)),
							branch.storename, branch.storeaddr));
					markerGroups.add(branches.indexOf(branch));
				}

			}
		}

		// populate() must run after overlayItems is filled, since it reads size() and
		// createItem().
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	/**
	 * Taps the marker of list group group. A group whose branch has no marker is only expanded,
	 * and false reports the tap as unhandled.
	 */
	boolean tapGroup(int group) {
		int i = markerGroups.indexOf(group);
		if (i >= 0) {
			return onTap(i);
		}
		if (!expandableListView.isGroupExpanded(group)) {
			expandableListView.expandGroup(group);
			expandableListView.setSelection(group);
		}
		return false;
	}

	@Override
	protected boolean onTap(int i) {
		boolean result = false;
		int group = markerGroups.get(i);
		if (!expandableListView.isGroupExpanded(group)) {
			expandableListView.expandGroup(group);
			expandableListView.setSelection(group);
		}
		// Reached only for an existing marker, since tapGroup expands a group without one itself;
		// an empty overlay reports the tap as unhandled.
		if (overlayItems.isEmpty()) {
			result = false;
		} else {
			setFocus(overlayItems.get(i));
			GeoPoint pt = overlayItems.get(i).getPoint();

			mapView.updateViewLayout(popupView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, pt,
					81));
			popupView.setVisibility(View.VISIBLE);

			// The title view is looked up once and then cached.
			if (titleView == null) {
				titleView = (TextView) popupView.findViewById(R.id.title);
			}

			titleView.setText(overlayItems.get(i).getTitle());
			mapView.getController().animateTo(pt);

			result = true;
		}

		return result;
	}

}
