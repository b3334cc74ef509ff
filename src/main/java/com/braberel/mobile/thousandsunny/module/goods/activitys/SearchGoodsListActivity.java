/*
 * Shows the goods that match a keyword passed in from the search screen, in a pull-to-refresh list
 * that pages through results. loadGoods builds a SearchRequest for the current RefreshMode and
 * runs a GoodsListTask with this activity as the callback, and onTaskStart, onSuccess and onError
 * then update the tips and the adapter. The paging position and total are shared through app
 * preferences under "search_goods_index" and "search_goods_total": loadGoods resets or reads the
 * index, and onSuccess reads both to decide whether the footer may load more. refreshType must be
 * set before each loadGoods call, because the callbacks switch on it.
 */
package com.braberel.mobile.thousandsunny.module.goods.activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.qm.core.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.GoodsListAdapter;
import unnamed.GoodsListTask;
import unnamed.IntentNavigator;
import unnamed.LogUtils;
import unnamed.PrefKeys;
import unnamed.RefreshMode;
import unnamed.ServiceException;
import unnamed.StringUtil;
import unnamed.TaskCallback;
import unnamed.ToastUtil2;

@ContentView(R.layout.goods_search_list)
public class SearchGoodsListActivity extends BaseActionBarActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, TaskCallback<Object, Void, ArrayList<Goods>> {

	/** GoodsListAdapter */
	private GoodsListAdapter goodsAdapter;
	/** 查询的商品关键字 */
	@InjectExtra(optional = true, value = "searchkey")
	private String keyword;
	/** 显示商品 及数量 */
	@InjectView(R.id.search_goods_listview)
	private ListView goodsListView;
	/** 下拉刷新 view */
	@InjectView(R.id.search_goods_main_pull_refresh_view)
	public PullToRefreshView pullRefreshView;
	/** 搜索结果提示 */
	@InjectView(R.id.search_totalnum_tv)
	private TextView totalNumView;
	/** 返回btn */
	@InjectView(R.id.title_go_back_btn)
	private Button backButton;
	/** 异常时 tips layout */
	@InjectView(R.id.tips)
	private LinearLayout tipsLayout;
	/** 异常 tips信息 */
	@InjectView(R.id.tips_context)
	private TextView tipsTextView;
	/** 点击重试btn */
	@InjectView(R.id.tips_try_agent)
	private Button tipsRetryButton;
	/** 刷新类型 */
	private RefreshMode refreshType;
	/** 保存 所有商品的list */
	private ArrayList<Goods> goodsList;
	/** 请求参数 */
	private HashMap<String, String> requestParams = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置返回btn
		setupBackButton(backButton);
		// The result count header stays hidden until a first-page load succeeds.
		totalNumView.setVisibility(View.GONE);

		pullRefreshView.setOnFooterRefreshListener(this);
		pullRefreshView.setOnHeaderRefreshListener(this);

		// After a rotation or process restore, the goods saved in onSaveInstanceState are reused
		// so onResume sees a non-empty adapter and does not search again.
		if (savedInstanceState != null) {
			goodsList = (ArrayList<Goods>) savedInstanceState
					.getSerializable("goodsList");
			if (goodsList != null) {
				goodsAdapter = new GoodsListAdapter(this, goodsList);
			} else {
				goodsAdapter = new GoodsListAdapter(this,
						new ArrayList<Goods>());
			}
		} else {
			goodsList = new ArrayList<Goods>();
			goodsAdapter = new GoodsListAdapter(this, goodsList);
		}
		goodsListView.setAdapter(goodsAdapter);

		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The isEmpty check keeps a click from reading an item when the adapter is empty.
				if (goodsAdapter != null && !goodsAdapter.isEmpty()) {
					Goods goods = goodsAdapter.getItem(position);
					// The city id uses the same preference key and fallback as the request built
					// in loadGoods.
					IntentNavigator.openGoodsDetail(SearchGoodsListActivity.this,goods,App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
		// The first page loads here, not in onCreate, and only when nothing is listed and no error
		// is showing. A restored list, or an error screen whose retry button is visible, therefore
		// does not search again automatically.
		if (tipsRetryButton.getVisibility() != View.VISIBLE && goodsAdapter.getCount() == 0) {
			refreshType = RefreshMode.NormalRefresh;
			loadGoods(refreshType);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (goodsList != null) {
			outState.putSerializable("goodsList", goodsList);
		}
	}

	/**
	 * 加载商品列表信息
	 */
	public void loadGoods(RefreshMode refreshType) {

		GoodsListTask goodsTask = RoboGuice.getInjector(this).getInstance(
				GoodsListTask.class);
		// Only a header pull is flagged as an active refresh to the task.
		boolean isActiveRefresh = false;
		// 设置 刷新类型
		goodsTask.setRefreshType(refreshType);

		SearchRequest sr = null;
		// NormalRefresh and HeaderRefresh both restart at index 0 and reset the stored index.
		// FooterRefresh continues from the stored index, or from 0 if none was stored.
		switch (refreshType) {
		// 重新请求
		case NormalRefresh:
			sr = new SearchRequest();
			sr.q = keyword;
			sr.index = 0;
			App.getPreferences().edit()
					.putInt("search_goods_index", 0).commit();
			break;
		// 下拉刷新
		case HeaderRefresh:
			isActiveRefresh = true;
			sr = new SearchRequest();
			sr.q = keyword;
			sr.index = 0;
			App.getPreferences().edit()
					.putInt("search_goods_index", 0).commit();
			break;
		// 上拉刷新
		case FooterRefresh:
			sr = new SearchRequest();
			sr.q = keyword;
			sr.index = App.getPreferences().getInt(
					"search_goods_index", 0);
			break;
		}
		sr.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));

		// The two preference keys passed here are the ones onSuccess reads back for the current
		// index and the total.
		goodsTask.execute(this, sr, null, null,
				"search_goods_index", requestParams,
				"search_goods_total", isActiveRefresh);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = RefreshMode.FooterRefresh;
		loadGoods(refreshType);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = RefreshMode.HeaderRefresh;
		loadGoods(refreshType);
	}

	@Override
	public void onError(ArrayList<Goods> result, Exception exception) {
		// Both pull indicators are finished in either branch because the activity does not track
		// which one is running. A ServiceException shows its own message, and any other failure
		// shows a generic one.
		if (exception instanceof ServiceException) {
			pullRefreshView.onFooterRefreshComplete();
			pullRefreshView.onHeaderRefreshComplete();
			showErrorTips(((ServiceException) exception).getMessage());
		} else {
			pullRefreshView.onFooterRefreshComplete();
			pullRefreshView.onHeaderRefreshComplete();
			showErrorTips("获取数据失败，请稍候再试");
		}
	}

	@Override
	public void onSuccess(ArrayList<Goods> result) {
		// Both indicators are closed, as in onError, since only one of them may be active.
		pullRefreshView.onFooterRefreshComplete();
		pullRefreshView.onHeaderRefreshComplete();

		// 清空 异常信息tips
		tipsLayout.setVisibility(View.GONE);
		if(result != null){
			switch (refreshType) {
				case HeaderRefresh:
				case NormalRefresh:
					//有条件才显示
					if (!requestParams.isEmpty()) {
						totalNumView.setVisibility(View.VISIBLE);
						totalNumView.setText(Html.fromHtml(StringUtil.join(
								"与 &nbsp; &nbsp;“", keyword, "”&nbsp; &nbsp;相关的团购")));
					}
					// 替换 商品列表
					goodsAdapter.clear();
					break;
			}
			// 更新上拉加载状态
			int total = App.getPreferences().getInt(
					"search_goods_total", 0);
			LogUtils.info("获得数据成功后 ，商品 总数: " + total);

			int count = App.getPreferences().getInt(
					"search_goods_index", 0);
			LogUtils.info("获得数据成功后 ，当前列表的条数: " + count);

			// For example, index 20 and total 45 keep the footer enabled, while index 45 and total
			// 45 disable it.
			if (count < total) {
				pullRefreshView.disableFooterView(false);
			} else {
				pullRefreshView.disableFooterView(true);
			}
			
			// 列表不为空时，只添加列表中还没有的商品
			if (!goodsAdapter.isEmpty()) {
				ArrayList<Goods> newGoodList = new ArrayList<Goods>();
				for (Goods goods : result) {
					boolean has = false;
					for (int i = 0; i < goodsAdapter.getCount(); i++) {
						if (goods.goodsid != null && goods.goodsid.equals(goodsAdapter.getItem(i).goodsid)) {
							has = true;
							break;
						}
					}
					if (!has) {
						newGoodList.add(goods);
					}
				}
				for (Goods goods : newGoodList) 
					goodsAdapter.add(goods);
			} else {
				for (Goods goods : result) 
					goodsAdapter.add(goods);
			}
			goodsAdapter.notifyDataSetChanged();
		} else {
			// 显示 没有找到商品 提示信息
			switch (refreshType) {
				case HeaderRefresh:
				case NormalRefresh:
					showNotFoundTips();
					break;
				case FooterRefresh:
					ToastUtil2.show(activity, "没有更多商品数据了~");
					pullRefreshView.disableFooterView(true);
					break;
			}
		}
	}

	@Override
	public void onProgress(Void... value) {

	}

	@Override
	public void onTaskStart() {
		// Only a plain search shows the searching tip, since pulls already show their own
		// indicator.
		switch (refreshType) {
			case NormalRefresh:
				showSearchingTips();
				break;
		}
	}

	/**
	 * 搜索 加载中 tips信息
	 */
	private void showSearchingTips() {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsRetryButton.setVisibility(View.GONE);
		tipsTextView.setText("正在搜索商品...");
	}

	/**
	 * 没有找到 商品信息
	 */
	private void showNotFoundTips() {
		tipsLayout.setVisibility(View.VISIBLE);
		tipsRetryButton.setVisibility(View.GONE);
		tipsTextView.setText("抱歉，没有找到您所需要的商品。");
	}

	/**
	 * 异常 信息提示层
	 * 
	 * @param message
	 *            异常信息
	 */
	private void showErrorTips(String message) {

		tipsLayout.setVisibility(View.VISIBLE);
		// A visible retry button also stops onResume from reloading on its own.
		tipsRetryButton.setVisibility(View.VISIBLE);
		// Each error installs a new listener that replaces the previous one, and a retry restarts
		// from the first page.
		tipsRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshType = RefreshMode.NormalRefresh;
				loadGoods(refreshType);
			}
		});

		tipsTextView.setText(message);

		// The list is emptied so the error tip is not shown over stale goods.
		goodsAdapter.clear();
		goodsAdapter.notifyDataSetChanged();
	}

}
