/*
 * Shows nearby branches for the located position and lets the user narrow them by tag and region.
 * Location requests go through LocationTask and report back through onLocationDone,
 * onLocationFailed or onCityResolved. loadBranches then builds a SearchRequest from AppConfig and
 * the current filter and runs NearbyBranchTask, whose onTaskStart, onSuccess and onError each
 * branch on the refreshType field. Fetched groups are collected in branchList while the adapter
 * shows them 25 at a time, and a pull-up shows more of that cache before asking the server again.
 * Paging positions live in shared preferences under branch_index, branch_i and branch_total.
 */
package com.braberel.mobile.thousandsunny.module.branches.activitys;

import static unnamed.CommonConstants.LOCATING_MESSAGE;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.module.branches.views.ObservableListView;
import com.braberel.mobile.thousandsunny.module.filter.entity.GroupBy;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;
import com.braberel.mobile.thousandsunny.module.filter.fragments.BaseFilterFragment;
import com.braberel.mobile.thousandsunny.module.filter.fragments.FilterFragment;
import com.qm.core.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.RoboGuice;

import unnamed.AppConfig;
import unnamed.BranchAdapter;
import unnamed.BranchGroup;
import unnamed.LocationTask;
import unnamed.LogUtils;
import unnamed.NearbyBranchTask;
import unnamed.RefreshMode;
import unnamed.ServiceException;
import unnamed.ShakeDetector;
import unnamed.StringUtil;
import unnamed.TaskCallback;
import unnamed.ToastUtil2;

/**
 * 周边页面
 */
public class NearbyFragment extends BaseFilterFragment implements
		MediaPlayer.OnCompletionListener, LocationTask.LocationCallback,
		FilterFragment.OnFilterItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		TaskCallback<Object, Void, ArrayList<BranchGroup>> {

	private ObservableListView branchListView;

	private ImageButton shakeButton;

	private TextView locationText;

	private FrameLayout nearFrameLayout;

	@Inject
	private Activity hostActivity;

	private BranchAdapter branchAdapter;

	/**
	 * Set before each loadBranches call and read by the task callbacks. It tells apart an initial
	 * load, filter change or retry (NormalRefresh), a pull-down (HeaderRefresh) and a pull-up
	 * (FooterRefresh).
	 */
	private RefreshMode refreshType = RefreshMode.NormalRefresh;

	private PullToRefreshView refreshView;

	private ArrayList<Tag> tagList = new ArrayList<Tag>();

	private ArrayList<Region> regionList = new ArrayList<Region>();

	public Tag selectedTag;

	public Region selectedRegion;

	private View tipsLayout;

	private TextView tipsText;

	private Button tipsButton;

	/**
	 * Rows added to the adapter per page, on a fresh load and on each pull-up alike.
	 */
	private static final int PAGE_SIZE = 25;

	/**
	 * Every group fetched since the last fresh load; the adapter holds a prefix of it that grows
	 * page by page.
	 */
	private ArrayList<BranchGroup> branchList = new ArrayList<BranchGroup>();

	/**
	 * Cleared before a reload and read back from the branch_total preference on success.
	 */
	private int totalBranchCount;

	private ShakeDetector shakeHelper;

	public void startShake() {
		shakeHelper.enable();
	}

	public void stopShake() {
		shakeHelper.disable();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(hostActivity);

		MobclickAgent.onEvent(hostActivity, "branch");

		shakeHelper = new ShakeDetector(hostActivity, this);

		shakeHelper.setOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback completion starts a new location request.
		requestLocation();
	}

	private void requestLocation() {
		// The label reads LOCATING_MESSAGE while a request runs. The click handlers compare
		// against this text so that taps during a request start no second one.
		locationText.setText(LOCATING_MESSAGE);
		LocationTask locationTask = RoboGuice.getInjector(hostActivity)
				.getInstance(LocationTask.class);
		locationTask.setAddressView(locationText);
		locationTask.setCallback(this);
		locationTask.execute();

		MobclickAgent.onEvent(hostActivity, "branch_shake");

		startShake();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sensor is unregistered here and registered again in onResume; the button animation
		// is stopped and restarted alongside it.
		shakeHelper.unregisterSensor();
		MobclickAgent.onPause(hostActivity);
		stopShakeAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(hostActivity);
		shakeHelper.registerSensor();
		startShake();
		startShakeAnimation();

		// Locates only when no address is known yet; otherwise the stored AppConfig.locatedAddress
		// is shown with no new request.
		if (AppConfig.locatedAddress == null) {
			locationText.setText(LOCATING_MESSAGE);
			LocationTask locationTask = RoboGuice.getInjector(hostActivity)
					.getInstance(LocationTask.class);
			locationTask.setCallback(this);
			locationTask.setAddressView(locationText);
			locationTask.execute();
		} else {
			locationText.setText(AppConfig.locatedAddress);

		}

	}

	private void startShakeAnimation() {
		if (shakeButton != null) {
			Animation anim = AnimationUtils.loadAnimation(hostActivity,
					R.anim.shake);
			shakeButton.startAnimation(anim);
		}
	}

	private void stopShakeAnimation() {
		if (shakeButton != null) {
			shakeButton.clearAnimation();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.branch_main_fragment, container,
				false);

		bindViews(view);
		initListAdapter();

		return view;
	}

	private void bindViews(View view) {

		nearFrameLayout = (FrameLayout) view
				.findViewById(R.id.near_framelayout);

		tipsLayout = view.findViewById(R.id.tips);
		tipsText = (TextView) view.findViewById(R.id.tips_context);
		tipsButton = (Button) view.findViewById(R.id.tips_try_agent);
		refreshView = (PullToRefreshView) nearFrameLayout
				.findViewById(R.id.main_pull_refresh_view);
		// 下拉刷新和上拉加载更多的设置
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		branchListView = (ObservableListView) refreshView
				.findViewById(R.id.near_listview);
		locationText = (TextView) view.findViewById(android.R.id.text2);
		shakeButton = (ImageButton) view.findViewById(android.R.id.button1);
		shakeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while the label still reads LOCATING_MESSAGE is ignored.
				if (!LOCATING_MESSAGE.equals(locationText.getText().toString())) {
					locationText.setText(LOCATING_MESSAGE);
					LocationTask locationTask = RoboGuice.getInjector(hostActivity)
							.getInstance(LocationTask.class);
					locationTask.setAddressView(locationText);
					locationTask.setCallback(NearbyFragment.this);
					locationTask.execute();
					MobclickAgent.onEvent(hostActivity, "branch_relocation");
				}
			}
		});
	}

	private void initListAdapter() {
		branchAdapter = new BranchAdapter(hostActivity,
				new ArrayList<BranchGroup>());
		branchListView.setAdapter(branchAdapter);
		branchListView.setClickable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		filterFragment = (FilterFragment) getFragmentManager()
				.findFragmentById(R.id.list_fliter_fragment_near);
		// The filter starts with empty tag and region lists; after each successful load it is
		// given the fragment's tagList and regionList.
		ArrayList<Tag> tagList = new ArrayList<Tag>();
		ArrayList<Region> regionList = new ArrayList<Region>();
		filterFragment.setFilterData(tagList, regionList);
		filterFragment.setSortHidden(true);
		filterFragment.setOnFilterItemClickListener(this);
		// Loads at once only when both stored coordinates are positive. Otherwise it shows a
		// locating tip with no retry button, and loading waits for onLocationDone.
		if (AppConfig.latitude > 0 && AppConfig.longitude > 0) {
			refreshType = RefreshMode.NormalRefresh;
			loadBranches(refreshType, selectedTag, selectedRegion);
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsText.setText(LOCATING_MESSAGE);
			tipsButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 列表刷新的时候 总店铺数要置为0
		totalBranchCount = 0;
		refreshType = RefreshMode.HeaderRefresh;
		loadBranches(refreshType, selectedTag, selectedRegion);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// 当前屏幕显示的条数
		final int count = branchAdapter.getCount();

		// 先判断是否有数据分为本地缓存和网络

		// 先显示 本地缓存的列表数据 本地分页显示

		LogUtils.info("count **********:" + count);
		// 本地保存列表的总数
		final int size = branchList.size();

		LogUtils.info("size************:" + size);
		// Pages locally while the adapter shows fewer rows than branchList holds, else fetches
		// from the server. Example: a fresh load of 60 groups shows 25. Pulls then show rows
		// 25–49, then 50–59 (the loop stops at size). With all 60 shown, the next pull makes a
		// network request.
		if (count < branchList.size()) {
			// 有数据

			// 延迟1秒后显示，防止显示界面一闪而过
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.onFooterRefreshComplete();

					// Ends the pull indicator, appends up to PAGE_SIZE rows starting at count
					// (bounded by size), then scrolls to the first new row.
					for (int i = count; i < count + PAGE_SIZE; i++) {

						if (i < size) {
							BranchGroup bc = branchList.get(i);

							branchAdapter.add(bc);
						}
					}
					branchAdapter.notifyDataSetChanged();
					branchListView.setSelection(count);
				}
			}, 1000);
		} else {
			// 本地缓存没有数据 直接请求网络
			refreshType = RefreshMode.FooterRefresh;
			// The request's sr.index comes from the branch_index preference.
			loadBranches(refreshType, selectedTag, selectedRegion);
		}
	}

	/**
	 * 获取地址成功后回调方法
	 */
	@Override
	public void onLocationDone() {
		// A successful location always starts a fresh load with the current tag and region.
		refreshType = RefreshMode.NormalRefresh;
		loadBranches(refreshType, selectedTag, selectedRegion);
	}

	/**
	 * 过滤器点击事件回调方法
	 */
	@Override
	public void onFilterItemClick(Tag category, Region region, GroupBy pair) {
		// 根据过滤器点击事件返回来的参数进行刷新

		// 列表刷新的时候 总店铺数要置为0
		totalBranchCount = 0;
		refreshType = RefreshMode.NormalRefresh;
		// The choice is kept in selectedTag and selectedRegion, so later pulls and retries reuse
		// it.
		selectedTag = category;
		selectedRegion = region;
		HashMap<String, String> hp = new HashMap<String, String>();
		hp.put("tagname", selectedTag.tag_name);
		hp.put("region", region.region_name);
		MobclickAgent.onEvent(hostActivity, "branch_filter", hp);
		loadBranches(refreshType, selectedTag, selectedRegion);
	}

	@Override
	public void onLocationFailed() {
		// The retry button shown here starts a new location request, with the same
		// LOCATING_MESSAGE guard as the shake button.
		tipsLayout.setVisibility(View.VISIBLE);
		tipsText.setText("定位失败，无法获取周边数据。");
		tipsButton.setVisibility(View.VISIBLE);

		final NearbyFragment fragment = this;
		tipsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!LOCATING_MESSAGE
						.equals(locationText.getText().toString())) {
					locationText.setText(LOCATING_MESSAGE);
					tipsLayout.setVisibility(View.VISIBLE);
					tipsText.setText(LOCATING_MESSAGE);
					tipsButton.setVisibility(View.GONE);
					LocationTask locationTask = RoboGuice.getInjector(hostActivity)
							.getInstance(LocationTask.class);
					locationTask.setCallback(fragment);
					locationTask.setAddressView(locationText);
					locationTask.execute();
				}
			}
		});

	}

	@Override
	public void onCityResolved(String cityName) {
		// An empty city name counts as a failed location. Any other name leads only to a tip with
		// no retry button, and no data is loaded on this path.
		if (TextUtils.isEmpty(cityName)) {
			onLocationFailed();
		} else {
			// 根据用户是否有权限访问这个城市显示文字
			tipsLayout.setVisibility(View.VISIBLE);
			tipsText.setText(StringUtil.join(new Object[]{"抱歉，您当前的城市", cityName, "站正在治谈中，请稍候"}));
			tipsButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Nothing is requested while AppConfig.locatedCityId is null. The callbacks read the field
	 * refreshType, not this parameter, so callers set the field first and pass it in.
	 */
	public void loadBranches(RefreshMode refreshType, Tag tag, Region region) {

		if (AppConfig.locatedCityId != null) {

			NearbyBranchTask branchTask = RoboGuice.getInjector(hostActivity)
					.getInstance(NearbyBranchTask.class);
			SearchRequest sr = null;
			boolean isActiveRefresh = false;
			// NormalRefresh and HeaderRefresh start at index 0 and reset branch_index to 0; only
			// HeaderRefresh marks the request as active. FooterRefresh continues from the stored
			// branch_index.
			switch (refreshType) {
			case NormalRefresh:
				sr = new SearchRequest();
				sr.index = 0;
				sr.latitude = AppConfig.latitude;
				sr.longitude = AppConfig.longitude;
				App.getPreferences().edit().putInt("branch_index", 0).commit();
				break;
			case HeaderRefresh:
				sr = new SearchRequest();
				sr.index = 0;
				sr.latitude = AppConfig.latitude;
				sr.longitude = AppConfig.longitude;
				isActiveRefresh = true;
				App.getPreferences().edit().putInt("branch_index", 0).commit();
				break;
			case FooterRefresh:
				sr = new SearchRequest();
				sr.index = App.getPreferences().getInt("branch_index", 0);

				LogUtils.info("onfooter  index :" + sr.index);
				sr.latitude = AppConfig.latitude;
				sr.longitude = AppConfig.longitude;

				break;
			}
			// A tag with id 0 adds no tag filter. A top-level tag (parentid 0) goes into tag1. A
			// child tag goes in as tag1 = parent and tag2 = its own id, so id 12 under parent 3
			// gives tag1 "3" and tag2 "12". Regions map onto region1 and region2 the same way.
			if (tag != null) {
				if (tag.id != 0 && tag.parentid == 0) {
					sr.tag1 = String.valueOf(tag.id);
				} else if (tag.id != 0 && tag.parentid != 0) {
					sr.tag1 = String.valueOf(tag.parentid);
					sr.tag2 = String.valueOf(tag.id);
				}
			}

			if (region != null) {
				if (region.id != 0 && region.parentid == 0) {
					sr.region1 = String.valueOf(region.id);
				} else if (region.id != 0 && region.parentid != 0) {
					sr.region1 = String.valueOf(region.parentid);
					sr.region2 = String.valueOf(region.id);
				}
			}

			sr.setCityId(AppConfig.locatedCityId);

			// search branch with filter
			filterFragment.setButtonsEnabled(false);
			// Filter buttons are disabled before the task runs; onError, or hideTips from
			// onSuccess, enables them again.
			branchTask
					.execute(this, sr, tagList, regionList,
							isActiveRefresh);
		}
	}

	@Override
	public void onError(ArrayList<BranchGroup> result, Exception exception) {
		filterFragment.setButtonsEnabled(true);

		// Pulls report a failure with a toast and end their indicator. A normal load replaces the
		// list with an error tip and a retry button, using the ServiceException message when there
		// is one.
		switch (refreshType) {
		case HeaderRefresh:
			ToastUtil2.show(hostActivity, "刷新数据失败");
			refreshView.onHeaderRefreshComplete();
			break;
		case FooterRefresh:
			ToastUtil2.show(hostActivity, "获取更多数据失败");
			refreshView.onFooterRefreshComplete();
			break;
		default:
			if (exception instanceof ServiceException) {
				showErrorTip(((ServiceException) exception).getMessage());
			} else {
				showErrorTip("获取数据失败，请稍候再试");
			}
		}
	}

	@Override
	public void onProgress(Void... value) {

	}

	@Override
	public void onTaskStart() {
		// Only a normal load shows the loading tip and re-enables the footer; pulls keep their own
		// indicators.
		switch (refreshType) {
		case NormalRefresh:
			refreshView.disableFooterView(false);
			showLoadingTip();
			break;
		}

	}

	/*
	 * 加载不同数据的处理 HeaderRefresh 刷新------刷新和NormalRefresh 选择从新开始重新加载数据 调接口
	 * FooterRefresh 加载更多-----选择滑动加载。当本地缓存的数据都加载完成就去加载网络因
	 * 缓存和和网上获得数据的判定也是基于条目是否加载完全
	 */
	@Override
	public void onSuccess(ArrayList<BranchGroup> result) {

		// hideTips ends both pull indicators and re-enables the filters before the result is
		// applied.
		hideTips();
		if (result != null) {
			// 获得网络加载的分店总数
			totalBranchCount = App.getPreferences().getInt("branch_total", 0);
			LogUtils.info("获得数据成功后 ，分店 总数: " + totalBranchCount);
			// 获取当前列表中加载的条数
			int count = App.getPreferences().getInt("branch_index", 0);
			LogUtils.info("获得数据成功后 ，当前列表的条数: " + count);
			// The footer stays enabled while the stored branch_index is below branch_total, e.g.
			// 50 of 120, and is disabled at 120 of 120.
			if (count < totalBranchCount) {
				refreshView.disableFooterView(false);
			} else {
				refreshView.disableFooterView(true);
			}
			filterFragment.setFilterData(tagList, regionList);
			switch (refreshType) {
			// HeaderRefresh falls through, so both kinds of fresh load rebuild the list the same
			// way.
			case HeaderRefresh:

			case NormalRefresh:
				// 选择刷新----初始化列表从头加载

				App.getPreferences().edit().putInt("branch_i", 0).commit();
				// Empties the cache, refills it with the result and shows its first PAGE_SIZE
				// groups in a cleared adapter. branch_i then gets the full cache size, not the
				// number of rows shown.
				branchList.removeAll(branchList);

				branchList.addAll(result);
				branchAdapter.clear();
				int indext = App.getPreferences().getInt("branch_i", 0);
				final int size = branchList.size();
				for (int i = indext; i < indext + PAGE_SIZE; i++) {

					if (i < size) {
						BranchGroup bg = branchList.get(i);

						branchAdapter.add(bg);
					}
				}
				App.getPreferences().edit().putInt("branch_i", branchList.size()).commit();
				branchAdapter.notifyDataSetChanged();
				break;
			case FooterRefresh:

				// 加载更多 从原来列表基础捎进行

				branchList.addAll(result);

				// branch_i holds the cache size from before this append, so the loop shows up to
				// PAGE_SIZE of the new groups. Example: with 60 cached and all shown, 30 new
				// groups give size 90. Rows 60–84 are added and branch_i becomes 90, leaving 85–89
				// for the next local pull-up.
				int index2 = App.getPreferences().getInt("branch_i", 0);

				final int size2 = branchList.size();
				for (int i = index2; i < index2 + PAGE_SIZE; i++) {

					if (i < size2) {
						BranchGroup bg2 = branchList.get(i);

						branchAdapter.add(bg2);
					}
				}

				App.getPreferences().edit().putInt("branch_i", branchList.size()).commit();
				branchAdapter.notifyDataSetChanged();

				break;
			default:
				break;

			}

		} else {
			// For a null result, fresh loads show the empty tip, and a pull-up reports that there
			// is no more and disables the footer.
			switch (refreshType) {
			case HeaderRefresh:
			case NormalRefresh:
				showEmptyTip();
				break;
			case FooterRefresh:
				ToastUtil2.show(hostActivity, "没有更多店铺数据了~");
				refreshView.disableFooterView(true);
				break;
			}
		}

	}

	private void showErrorTip(String message) {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsButton.setVisibility(View.VISIBLE);

		// Retry reruns a normal load with the current filter. Only the adapter is cleared;
		// branchList keeps its groups until the next successful fresh load.
		tipsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshType = RefreshMode.NormalRefresh;
				loadBranches(refreshType, selectedTag, selectedRegion);
			}
		});
		tipsText.setText(message);
		branchAdapter.clear();
		branchAdapter.notifyDataSetChanged();
	}

	private void showLoadingTip() {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsButton.setVisibility(View.GONE);
		tipsText.setText("正在载入....");
	}

	private void showEmptyTip() {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsButton.setVisibility(View.GONE);
		tipsText.setText("没有相关的数据...");
	}

	private void hideTips() {
		// Ends both pull indicators, whichever one was running.
		tipsLayout.setVisibility(View.GONE);
		filterFragment.setButtonsEnabled(true);
		refreshView.onHeaderRefreshComplete();
		refreshView.onFooterRefreshComplete();
	}
}
