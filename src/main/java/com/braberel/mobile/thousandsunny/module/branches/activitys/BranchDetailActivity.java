/*
 * Shows the branches from the "branches" extra both as map markers and as an expandable list, with
 * one overlay keeping the two in step. onCreate sets up the map, adds a hidden popup view to it
 * and wires the list, then builds BranchItemizedOverlay from the same branch list and list view. A
 * tap on a collapsed group goes to the overlay's tapGroup, which expands the group and, for a
 * branch with a marker, shows the popup there and moves the map to it. onResume starts the shared
 * map manager and opens group 0, and onPause stops the manager.
 */
package com.braberel.mobile.thousandsunny.module.branches.activitys;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.ui.BaseMapActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.BranchExpandableAdapter;

/**
 * Shows the passed branches both as map markers and as an expandable list. List group i is
 * addressed through the overlay's tapGroup, since a branch with an empty coord has no marker.
 */
@ContentView(R.layout.branch_map_list_layout)
public class BranchDetailActivity extends BaseMapActionBarActivity {

	/**
	 * Optional, so without the extra the empty list stays: no markers, no groups and a shown count
	 * of 0.
	 */
	@InjectExtra(optional = true, value = "branches")
	private ArrayList<Branch> branches = new ArrayList<Branch>();

	@InjectView(R.id.bmapView)
	private MapView mapView;

	@InjectView(R.id.branch_list)
	private ExpandableListView branchListView;

	private View popupView;

	private BranchItemizedOverlay branchOverlay;

	private BranchExpandableAdapter branchAdapter;

	@InjectView(R.id.title_go_back_btn)
	private Button backButton;

	@InjectView(R.id.total_branch)
	private TextView totalBranchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		MobclickAgent.onError(activity);

		MobclickAgent.onEvent(activity, "branchdetail");
		setupTitleButton(backButton);

		super.initMapActivity(App.getMapManager());

		mapView.setDrawOverlayWhenZooming(true);

		mapView.setDoubleClickZooming(false);

		mapView.setBuiltInZoomControls(false);

		mapView.getController().setZoom(18);

		// add the popupview to the mapview
		popupView = super.getLayoutInflater().inflate(
				R.layout.branch_map_popup_view, null);

		// The popup starts with no geo point; the overlay's onTap later moves it onto the tapped
		// marker through updateViewLayout.
		mapView.addView(popupView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				51));

		popupView.setVisibility(View.GONE);

		branchAdapter = new BranchExpandableAdapter(activity, branches);
		branchListView.setAdapter(branchAdapter);
		branchListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						// Runs once a group has opened and calls collapseGroup on each other index
						// below getCount(), closing the other open branches.
						for (int i = 0; i < branchListView.getCount(); i++) {
							if (groupPosition != i) {// 展开的父项和需要收缩的不相同
								if (branchListView.isGroupExpanded(groupPosition)) {
									branchListView.collapseGroup(i);
								}
							}
						}
					}
				});
		branchListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Only a collapsed group is forwarded. The null check matters because the
						// overlay is created only after these listeners are set.
						if (!parent.isGroupExpanded(groupPosition)) {
							if (branchOverlay != null) {
								branchOverlay.tapGroup(groupPosition);
							}
						}
						// Returning true consumes the click, so the list never toggles a group by
						// itself. A collapsed group is expanded through the overlay's tapGroup, and
						// tapping an expanded group does nothing.
						return true;
					}
				});

		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		// Gives the marker drawable its intrinsic size as bounds before the overlay receives it.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		branchOverlay = new BranchItemizedOverlay(marker,this,
				mapView, popupView, branches, branchListView, activity);

		mapView.getOverlays().add(branchOverlay);
		
		// 	显示列表项个数
		String  branchStr =  getString(R.string.total_branch_num, branches.size());
		// Counts all passed branches, including any with an empty coord and so no marker.
		totalBranchView.setText(branchStr);

	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(activity);

		// The map manager is shared through App; it is stopped here and started again in onResume.
		App.getMapManager().stop();
	}

	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(activity);

		App.getMapManager().start();

		// onResume runs after onCreate, so the overlay exists here. With at least one branch,
		// group 0 is opened and, if that branch has a marker, its popup is shown.
		if (!branchAdapter.isEmpty()) {

			branchOverlay.tapGroup(0);
		}
	}
}
