/*
 * Shows a pull-to-refresh list of goods for the city saved in preferences, filtered by the tag,
 * region and sort picked in the attached filter fragment. Every load goes through loadGoods, which
 * builds a SearchRequest from the refresh mode and current selection, disables the filter buttons
 * and runs a GoodsListTask with this fragment as callback. The task callbacks (onTaskStart,
 * onSuccess, onError) then drive the tips overlay, footer paging and list contents according to
 * currentRefreshType, so that field must be set before each loadGoods call. Paging state lives in
 * app preferences under the goods_index and goods_total keys rather than in fields.
 */
package com.braberel.mobile.thousandsunny.module.goods.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.search.GoodsSort;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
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
import unnamed.GoodsListAdapter;
import unnamed.GoodsListTask;
import unnamed.IntentNavigator;
import unnamed.LogUtils;
import unnamed.PrefKeys;
import unnamed.RefreshMode;
import unnamed.ServiceException;
import unnamed.TaskCallback;
import unnamed.ToastUtil2;

public class GoodsMainFragment extends BaseFilterFragment implements FilterFragment.OnFilterItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, TaskCallback<Object, Void, ArrayList<Goods>> {
    /**
     * Static, so the last-seen city id is shared by every instance of this fragment; onResume
     * compares it with the stored preference to detect a city change made in the city picker.
     */
    private static String cityId;
    private Button searchButton;
    private RelativeLayout changeCityLayout;
    private TextView cityNameView;
    private View tipsView;
    private TextView tipsText;
    private Button tryAgainButton;
    private FrameLayout contentLayout;
    private PullToRefreshView refreshView;
    private ListView goodsListView;
    private GoodsListAdapter goodsAdapter;
    /**
     * Handed to the filter fragment in onActivityCreated and to every task run, then handed to the
     * filter fragment again after each successful load.
     */
    private ArrayList<Tag> tagList = new ArrayList<Tag>();
    private ArrayList<Region> regionList = new ArrayList<Region>();
    /**
     * Current filter selection; null means no filter for that dimension, and the same values are
     * reused by refreshes, retries and paging.
     */
    private Tag selectedTag;
    private Region selectedRegion;
    private GroupBy selectedGroupBy;
    public ArrayList<Goods> goodsList;
    /**
     * Mode of the load in flight; the task callbacks switch on it, so each caller sets it
     * immediately before calling loadGoods.
     */
    private RefreshMode currentRefreshType;
    /**
     * Reset to 0 on a new filter or a header refresh, and reloaded from preferences in onSuccess.
     */
    private int goodsTotal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the analytics library's error reporting and logs one visit event per fragment
        // creation.
        MobclickAgent.onError(activity);
        MobclickAgent.onEvent(activity, "tuan");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.debug("");
        // The picker opens when the lookup falls back to its default, meaning no city id is
        // stored; view inflation continues either way.
        cityId = App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "");
        if ("".equals(cityId)) {
            IntentNavigator.openCitySelect(activity);
        }
        View root = inflater.inflate(R.layout.goods_main_fragment, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        searchButton = (Button) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,SearchActivity.class);
                startActivity(intent);
            }
        });

        changeCityLayout = (RelativeLayout) view.findViewById(R.id.tuan_changecity_rl);
        changeCityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(activity, "tuan_city");
                IntentNavigator.openCitySelect(activity);
            }
        });
        cityNameView = (TextView) view.findViewById(R.id.tuan_changed_cityname_tv);
        cityNameView.setText(App.getPreferences().getString(PrefKeys.CITY_NAME_KEY, ""));

        contentLayout = (FrameLayout) view.findViewById(R.id.goods_framelayout);
        tipsView = view.findViewById(R.id.tips);
        tipsText = (TextView) view.findViewById(R.id.tips_context);
        tryAgainButton = (Button) view.findViewById(R.id.tips_try_agent);

        // The refresh view is found inside the content frame and the list inside the refresh view;
        // this fragment receives both pull directions.
        refreshView = (PullToRefreshView) contentLayout.findViewById(R.id.goods_main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        goodsListView = (ListView) refreshView.findViewById(R.id.goods_listview);
        // The adapter is built over this list; later changes go through adapter clear/add followed
        // by notifyDataSetChanged.
        goodsList = new ArrayList<Goods>();
        goodsAdapter = new GoodsListAdapter(activity, goodsList);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Goods goods = goodsAdapter.getItem(position);
                IntentNavigator.openGoodsDetail(activity, goods, App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before onResume or any load, since loadGoods and the task callbacks all call
        // filterFragment.
        filterFragment = (FilterFragment) getFragmentManager().findFragmentById(R.id.list_fliter_fragment);
        filterFragment.setFilterData(tagList, regionList);
        filterFragment.setSortHidden(false);
        filterFragment.setOnFilterItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(activity);

        String newCityId = App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "");
        // A changed city drops all items and selections, resets the filter UI, and reloads page
        // one unfiltered.
        if (!cityId.equals(newCityId)) {
            cityId = newCityId;
            cityNameView.setText(App.getPreferences().getString(PrefKeys.CITY_NAME_KEY, ""));

            goodsAdapter.clear();
            goodsAdapter.notifyDataSetChanged();

            currentRefreshType = RefreshMode.NormalRefresh;
            selectedTag = null;
            selectedRegion = null;
            selectedGroupBy = null;
            filterFragment.setSelection(selectedTag, selectedRegion, selectedGroupBy);
            loadGoods(currentRefreshType, null, null, null);
        } else if ((tryAgainButton.getVisibility() != View.VISIBLE) && (goodsAdapter.getCount() == 0)) {
            currentRefreshType = RefreshMode.NormalRefresh;
            loadGoods(currentRefreshType, selectedTag, selectedRegion, selectedGroupBy);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    /**
     * Builds the request for one page and starts a freshly injected task. Header and normal loads
     * restart at index 0 and write 0 back to goods_index, while footer loads continue from the
     * stored index. Only a header refresh passes isActiveRefresh as true.
     */
    public void loadGoods(RefreshMode refreshType, Tag category, Region region, GroupBy pair) {
        GoodsListTask goodsTask = RoboGuice.getInjector(activity).getInstance(GoodsListTask.class);
        goodsTask.setRefreshType(refreshType);
        boolean isActiveRefresh = false;
        SearchRequest sr = null;
        switch (refreshType) {
        case HeaderRefresh:
            isActiveRefresh = true;
            sr = new SearchRequest();
            sr.index = 0;
            App.getPreferences().edit().putInt("goods_index", 0).commit();
            break;
        case FooterRefresh:
            sr = new SearchRequest();
            sr.index = App.getPreferences().getInt("goods_index", 0);
            break;
        case NormalRefresh:
            sr = new SearchRequest();
            sr.index = 0;
            App.getPreferences().edit().putInt("goods_index", 0).commit();
            break;
        }
        sr.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
        // A child tag (non-zero parentid) sends its parent as tag1 and itself as tag2, e.g. id 12
        // with parentid 3 gives tag1 "3" and tag2 "12"; a top-level tag sends only tag1, and an id
        // of 0 sends neither. Regions below follow the same rule.
        if (category != null) {
            if ((category.id != 0) && (category.parentid == 0)) {
                sr.tag1 = String.valueOf(category.id);
            } else if ((category.id != 0) && (category.parentid != 0)) {
                sr.tag1 = String.valueOf(category.parentid);
                sr.tag2 = String.valueOf(category.id);
            }
        }
        if (region != null) {
            if ((region.id != 0) && (region.parentid == 0)) {
                sr.region1 = String.valueOf(region.id);
            } else if ((region.id != 0) && (region.parentid != 0)) {
                sr.region1 = String.valueOf(region.parentid);
                sr.region2 = String.valueOf(region.id);
            }
        }
        if (pair != null) {
            sr.sort = pair.sort;
            // Only the distance sort needs the device position, which is taken from AppConfig.
            if (GoodsSort.distance.name().equals(pair.sort)) {
                sr.latitude = AppConfig.latitude;
                sr.longitude = AppConfig.longitude;
            }
        }
        // Filter buttons stay disabled until hideLoading or onError re-enables them, blocking a
        // second filter change mid-load.
        filterFragment.setButtonsEnabled(false);
        // The key names passed here are the same preference keys onSuccess reads back for paging.
        goodsTask.execute(this, sr, tagList, regionList, "goods_index", null, "goods_total", isActiveRefresh);
    }

    @Override
    public void onFilterItemClick(Tag category, Region region, GroupBy pair) {
        // A new filter selection clears the list, resets the total and reloads from index 0.
        goodsAdapter.clear();
        goodsAdapter.notifyDataSetChanged();
        selectedTag = category;
        selectedRegion = region;
        selectedGroupBy = pair;
        goodsTotal = 0;
        HashMap<String, String> filterParams = new HashMap<String, String>();
        filterParams.put("tagname", selectedTag.tag_name);
        filterParams.put("region", region.region_name);
        filterParams.put("pari", selectedGroupBy.by_type);
        currentRefreshType = RefreshMode.NormalRefresh;
        MobclickAgent.onEvent(activity, "tuan_filter", filterParams);
        loadGoods(currentRefreshType, selectedTag, selectedRegion, selectedGroupBy);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling down restarts from the first page with the current filters.
        goodsTotal = 0;
        currentRefreshType = RefreshMode.HeaderRefresh;
        loadGoods(currentRefreshType, selectedTag, selectedRegion, selectedGroupBy);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Pulling up requests the next page; the selection is kept so the page matches the list
        // already shown.
        currentRefreshType = RefreshMode.FooterRefresh;
        loadGoods(currentRefreshType, selectedTag, selectedRegion, selectedGroupBy);
    }

    @Override
    public void onError(ArrayList<Goods> result, Exception exception) {
        // Errors re-enable the filters. Paging errors only end the pull animation and keep the
        // list, while a normal load shows the error overlay with a retry button and empties the
        // list.
        filterFragment.setButtonsEnabled(true);
        switch (currentRefreshType) {
        case HeaderRefresh:
            ToastUtil2.show(activity, "");
            refreshView.onHeaderRefreshComplete();
            break;
        case FooterRefresh:
            ToastUtil2.show(activity, "获取更多数据失败");
            refreshView.onFooterRefreshComplete();
            break;
        case NormalRefresh:
        default:
            // Service exceptions show their own message; any other exception gets a fixed text.
            if (exception instanceof ServiceException)
                showError(((ServiceException) exception).getMessage());
            else
                showError("");
            break;
        }
    }

    @Override
    public void onSuccess(ArrayList<Goods> result) {


        // hideLoading runs for null results too, so the overlay, filter buttons and both pull
        // indicators are reset before deciding what to show.
        hideLoading();
        if (result != null) {
            goodsTotal = App.getPreferences().getInt("goods_total", 0);
            LogUtils.info("获得数据成功后 ，商品 总数: " + goodsTotal);
            int count = App.getPreferences().getInt("goods_index", 0);
            LogUtils.info("获得数据成功后 ，当前列表的条数: " + count);
            // E.g. goods_index 20 with goods_total 45 keeps the footer enabled; once the index
            // reaches 45 the footer is disabled.
            if (count < goodsTotal) {
                refreshView.disableFooterView(false);
            } else {
                refreshView.disableFooterView(true);
            }
            filterFragment.setFilterData(tagList, regionList);
            // Header and normal loads replace the list; footer loads append to it.
            switch (currentRefreshType) {
            case HeaderRefresh:
            case NormalRefresh:
                goodsAdapter.clear();
                break;

            }

            // Append only goods whose id is not already in the list
            if (!goodsAdapter.isEmpty()){
                // After a replace the adapter is empty and results are added as is, so the id
                // check matters only for footer pages that overlap rows already shown. Each result
                // is compared with every row, and a result with a null goodsid never matches, so
                // it is always appended.
                ArrayList<Goods> newGoodList = new ArrayList<Goods>();
                for (Goods goods : result) {
                    boolean has = false;
                    for (int i = 0; i < goodsAdapter.getCount(); i++) {
                        if (goods.goodsid != null){
                            if (goods.goodsid.equals(goodsAdapter.getItem(i).goodsid)) {
                                has = true;
                                break;
                            }
                        }
                    }
                    if  (!has){
                        newGoodList.add(goods);
                    }

                }
                // New items are collected first so the scan above compares only against rows
                // present before this page.
                for (Goods goods : newGoodList) {
                    goodsAdapter.add(goods);
                }
            }else{
                for (Goods goods : result) {
                    goodsAdapter.add(goods);
                }
            }

            goodsAdapter.notifyDataSetChanged();
        } else {
            // A null result means nothing came back: first-page loads show the empty message,
            // while a footer load reports there are no more goods and disables further paging.
            switch (currentRefreshType) {
            case HeaderRefresh:
            case NormalRefresh:
                showEmpty();
                break;
            case FooterRefresh:
                ToastUtil2.show(activity, "没有更多商品数据了~");
                refreshView.disableFooterView(true);
                break;
            }
        }
    }

    @Override
    public void onProgress(Void... value) {

    }

    @Override
    public void onTaskStart() {
        // Only normal loads show the loading overlay and re-enable the footer; pull refreshes
        // leave the overlay untouched.
        switch (currentRefreshType) {
        case NormalRefresh:
            refreshView.disableFooterView(false);
            showLoading();
            break;

        }
    }

    private void showLoading() {
        tipsView.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        tipsText.setText("正在获取数据...");
    }

    /**
     * Called on every success; it ends both pull indicators because the mode that started the load
     * is not checked here.
     */
    private void hideLoading() {
        tipsView.setVisibility(View.GONE);
        filterFragment.setButtonsEnabled(true);
        refreshView.onHeaderRefreshComplete();
        refreshView.onFooterRefreshComplete();
    }

    private void showEmpty() {
        tipsView.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        tipsText.setText("没有相关的数据...");
    }

    /**
     * Each call replaces the retry listener, and a retry reloads from index 0 with the current
     * selection. Clearing the list here, with the retry button visible, also keeps onResume from
     * reloading automatically.
     */
    private void showError(String message) {
        tipsView.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.VISIBLE);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentRefreshType = RefreshMode.NormalRefresh;
                loadGoods(currentRefreshType, selectedTag, selectedRegion, selectedGroupBy);
            }
        });
        tipsText.setText(message);
        goodsAdapter.clear();
        goodsAdapter.notifyDataSetChanged();
    }

}
