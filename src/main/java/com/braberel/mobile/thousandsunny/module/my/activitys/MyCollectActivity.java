/*
 * Shows a list of goods fetched by LoadFavoritesTask and opens a detail screen when one is tapped.
 * Each load uses a task obtained from RoboGuice, with this activity as its callback. onTaskStart
 * shows a loading tip, then onSuccess fills the shared adapter or onError shows a tip with a retry
 * button. A load starts on creation, on retry, and whenever the detail screen returns result code
 * 302. That last case sets dataChanged, so leaving by the title button or the back key reports
 * result 664304 to the caller.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.PrefKeys;
import unnamed.RequestCodes;
import unnamed.LoadFavoritesTask;
import unnamed.GoodsListAdapter;
import unnamed.TaskCallback;

@ContentView(R.layout.my_collect_layout)
public class MyCollectActivity extends BaseActionBarActivity implements TaskCallback<Void, Void, ArrayList<Goods>> {

    @InjectView(R.id.title_go_back_btn)
    private Button titleBackButton;
    // 收藏列表
    @InjectView(R.id.collect_goods_listview)
    private ListView collectListView;
    // 收藏数据适配器
    private GoodsListAdapter adapter;
    /**
     * Holds the last list delivered by onSuccess or restored from saved state; onSaveInstanceState
     * stores it, and it becomes null after a null result.
     */
    private ArrayList<Goods> goodsList;

    // tips
    @InjectView(R.id.tips)
    private LinearLayout tipsLayout;
    @InjectView(R.id.tips_context)
    private TextView tipsText;
    @InjectView(R.id.tips_try_agent)
    private Button tipsRetryButton;

    // datachanged
    protected boolean dataChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh task instance is injected for every load, here and at each later reload, instead
        // of one being reused.
        LoadFavoritesTask loadMyCollectDataTask = RoboGuice.getInjector(activity).getInstance(LoadFavoritesTask.class);
        loadMyCollectDataTask.execute(this, new Void[0]);

        MobclickAgent.onError(activity);
        MobclickAgent.onEvent(activity, "mycache");

        setupBackButton(titleBackButton);
        tipsRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadFavoritesTask loadMyCollectDataTask = RoboGuice.getInjector(activity).getInstance(LoadFavoritesTask.class);
                loadMyCollectDataTask.execute(MyCollectActivity.this, new Void[0]);
            }
        });

        // The restored list only seeds the adapter so items show at once; the load started above
        // still runs, and its onSuccess replaces the contents.
        if (savedInstanceState != null) {
            goodsList = (ArrayList<Goods>) savedInstanceState.getSerializable("goodsList");
            if (goodsList != null) {
                adapter = new GoodsListAdapter(this, goodsList);
            } else {
                adapter = new GoodsListAdapter(this, new ArrayList<Goods>());
            }
        } else {
            adapter = new GoodsListAdapter(this, new ArrayList<Goods>());
        }
        collectListView.setAdapter(adapter);
        collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the adapter is empty, and position indexes the adapter's
                // own items.
                if (adapter != null && !adapter.isEmpty()) {
                    Goods goods = (Goods) adapter.getItem(position);

                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("goods", goods);
                    // The city id is read from preferences, falling back to "101" when none is
                    // stored, and the screen is started for a result so onActivityResult can see
                    // its result code.
                    intent.putExtra("city_id", App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
                    // 476: 商品详情请求码
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_476);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 302: 收藏状态已变更
        if (resultCode == 302) {

            LoadFavoritesTask loadMyCollectDataTask = RoboGuice.getInjector(activity).getInstance(LoadFavoritesTask.class);
            loadMyCollectDataTask.execute(this, new Void[0]);

            dataChanged = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when the last result was null, so a later restore falls back to an
        // empty adapter.
        if (goodsList != null) {
            outState.putSerializable("goodsList", goodsList);
        }
    }

    @Override
    public void onError(ArrayList<Goods> result, Exception exception) {
        // The adapter is left unchanged, so items from an earlier load stay visible under the
        // error tip.
        showErrorTips();
    }

    @Override
    public void onSuccess(ArrayList<Goods> result) {

        // The tip area is hidden first; the empty branch below shows it again with the empty text.
        tipsLayout.setVisibility(View.GONE);
        goodsList = result;

        // A null or empty result empties the adapter and shows the empty tip.
        if (result != null && !result.isEmpty()) {
            adapter.clear();
            for (Goods entity : result) {
                adapter.add(entity);
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter.clear();
            showEmptyTips();
        }
    }

    @Override
    public void onProgress(Void... values) {
    }

    @Override
    public void onTaskStart() {
        showLoadingTips();
    }

    /**
     * Loading state shows the tip area without the retry button.
     */
    private void showLoadingTips() {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsRetryButton.setVisibility(View.GONE);
        tipsText.setText("\u6b63\u5728\u641c\u7d22\u5546\u54c1...");
    }

    private void showEmptyTips() {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsRetryButton.setVisibility(View.GONE);
        tipsText.setText("\u6ca1\u6709\u5df2\u6536\u85cf\u7684\u5546\u54c1\u3002");
    }

    /**
     * Only the error state shows the retry button, whose listener starts a new load.
     */
    private void showErrorTips() {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsRetryButton.setVisibility(View.VISIBLE);
        tipsText.setText("\u83b7\u53d6\u6536\u85cf\u6570\u636e\u51fa\u9519\u4e86\u3002");
    }

    @Override
    protected void setupBackButton(Button back) {
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Result 664304 is set only after a reload caused by a 302 from the detail
                    // screen; otherwise the caller gets the default result.
                    if (dataChanged) {
                        setResult(664304);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the title back button and is consumed; every other
        // key returns false without being passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dataChanged) {
                setResult(664304);
            }
            finish();
            return true;
        }
        return false;
    }
}
