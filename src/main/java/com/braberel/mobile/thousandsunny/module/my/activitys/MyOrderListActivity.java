/*
 * Shows the signed-in user's unused order vouchers in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. onCreate restores the list saved in onSaveInstanceState, wires the
 * adapter and listeners, then calls loadOrders, which either shows a login prompt or starts a
 * FetchUnusedOrdersTask with this activity as its callback. The task reports back through
 * onTaskStart, onSuccess or onError. The refreshType field, set just before each execute, tells
 * those callbacks which refresh indicator to update. A detail screen that returns result code
 * 664304 triggers a forced reload.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.qm.core.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.FetchUnusedOrdersTask;
import unnamed.LogUtils;
import unnamed.PrefKeys;
import unnamed.RefreshMode;
import unnamed.RequestCodes;
import unnamed.ServiceException;
import unnamed.StringUtil;
import unnamed.TaskCallback;
import unnamed.TrxorderGoodsAdapter;
import unnamed.UserService;

@ContentView(R.layout.my_order_list_activity_layout)
public class MyOrderListActivity extends
        BaseActionBarActivity implements
        TaskCallback<String, Void, TrxorderGoodsResponse> {

    /**
     * Tip shown in the tips layout when the fetch reports zero rows or returns a null response.
     */
    public static final String noCouponText = "没有可使用的团券";

    /**
     * Values compared against TrxorderGoods.voucherType on tap: the first two open
     * OrderDetailActivity, the third opens OtherOrderDetailActivity, and any other value makes the
     * tap do nothing.
     */
    public static final String[] voucherTypes = {
            "0",
            "1",
            "2", };

    @InjectView(R.id.title_go_back_btn)
    private Button backButton;

    @Inject
    private UserService userManager;

    @Inject
    private Activity activity;

    @InjectView(R.id.main_pull_refresh_view)
    private PullToRefreshView pullRefreshView;
    @InjectView(android.R.id.list)
    private ListView listView;

    @InjectView(R.id.tips)
    private LinearLayout tipsLayout;
    @InjectView(R.id.tips_context)
    private TextView tipsText;
    @InjectView(R.id.tips_try_agent)
    private Button tipsTryAgainButton;

    private TrxorderGoodsAdapter orderAdapter;

    /**
     * Mode of the most recently started fetch. onTaskStart and onSuccess switch on it, so it has
     * to be assigned before each execute call.
     */
    private RefreshMode refreshType;

    /**
     * Last list received from a successful fetch; it is null on a fresh start until a load
     * succeeds, and it is what onSaveInstanceState stores.
     */
    private ArrayList<TrxorderGoods> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onError(activity);
        MobclickAgent.onEvent(activity, "myorder");
        initBackButton(backButton);

        LogUtils.debug("我的团券 onCreate ");

        if (savedInstanceState != null) {
            // Reads the list back under the same key onSaveInstanceState writes, built from
            // "trxorderGoods", "_" and the stored user id (0 when none is stored), so a list saved
            // for one user id is not picked up under another.
            orders = (ArrayList<TrxorderGoods>) savedInstanceState.getSerializable(StringUtil.join("trxorderGoods","_", App.getPreferences().getInt(PrefKeys.USER_ID, 0)));
        }

        // The adapter starts with no data; updateGoods then receives the restored list, which is
        // still null when nothing was saved.
        orderAdapter = new TrxorderGoodsAdapter(activity, null);
        listView.setAdapter(orderAdapter);
        orderAdapter.updateGoods(orders);

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Each pull gets a new task from the injector and marks it HeaderRefresh, so
                // onSuccess knows to close the header indicator.
                FetchUnusedOrdersTask unusedOrderTask = RoboGuice.getInjector(activity).getInstance(FetchUnusedOrdersTask.class);
                refreshType = RefreshMode.HeaderRefresh;
                unusedOrderTask.setRefreshType(refreshType);
                unusedOrderTask.execute(MyOrderListActivity.this, "0");
            }

        });

        // Only the pull-down header refresh is used here. onSuccess disables the footer again when
        // fewer than 10 rows arrive.
        pullRefreshView.disableFooterView(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                TrxorderGoods order = (TrxorderGoods) adapterView
                        .getItemAtPosition(position);
                // getItemAtPosition goes through the adapter; rows without an item are ignored.
                if (order != null) {
                    if (voucherTypes[0].equals(order.voucherType) || voucherTypes[1].equals(order.voucherType)) {
                        Intent intent = new Intent(activity,
                                OrderDetailActivity.class);
                        intent.putExtra("trxorderGoods", order);
                        activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_ORDER_DETAIL);
                    } else if (voucherTypes[2].equals(order.voucherType)) {
                        Intent intent = new Intent(activity,
                                OtherOrderDetailActivity.class);
                        intent.putExtra("trxorderGoods", order);
                        activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_ORDER_DETAIL);
                    }
                }
            }

        });

        loadOrders(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the result code is checked and the request code is ignored. OrderDetailActivity
        // finishes with 664304 once its refreshNeeded flag is set, and that forces a fetch even
        // when rows are already shown.
        switch (resultCode) {
        case 664304:
          loadOrders(true);
        break;
      } 
    }
    
    /**
     * When logged out, clears the list and shows a login prompt. When logged in, does nothing
     * while the try-again button is visible after a failed fetch. Otherwise it fetches when
     * need_refresh is true or the adapter is empty. For example, a first open with nothing saved
     * has count 0 and loads.
     */
    public void loadOrders(boolean need_refresh) {
        if (!userManager.isLoggedIn()) {
            tipsLayout.setVisibility(View.VISIBLE);
            
            // Empties the adapter so no earlier user's rows remain visible behind the login
            // prompt.
            orderAdapter.updateGoods(new ArrayList<TrxorderGoods>());
            
            tipsText.setText(Html
                    .fromHtml("您需先 <U>登录</U> 账号信息，才可查看相关团卷信息哦!"));
            tipsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_1234);
                }

            });
            tipsTryAgainButton.setVisibility(View.GONE);

        } else {

            if (tipsTryAgainButton.getVisibility() == View.VISIBLE) {
                return;
            }

            /**
             * 决定刷新操作的直接条件就是修改这里的代码！
             */
            if (need_refresh || orderAdapter.getCount() == 0) {
                FetchUnusedOrdersTask unusedOrderTask = RoboGuice.getInjector(
                        activity).getInstance(FetchUnusedOrdersTask.class);
                refreshType = RefreshMode.NormalRefresh;
                unusedOrderTask.setRefreshType(refreshType);
                unusedOrderTask.execute(MyOrderListActivity.this, "0");
            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved, so after recreation an empty adapter makes loadOrders
        // fetch again.
        if (orders != null && !orders.isEmpty()) {
            outState.putSerializable(StringUtil.join("trxorderGoods","_", App.getPreferences().getInt(PrefKeys.USER_ID, 0)), orders);
        }
    }

    /**
     * Stops both pull indicators whatever refreshType is, then shows either the ServiceException
     * message or a generic network message. It also wires try-again to start a NormalRefresh, and
     * clears existing rows so the tip is the only content.
     */
    @Override
    public void onError(TrxorderGoodsResponse result, Exception exception) {

        pullRefreshView.onHeaderRefreshComplete();

        pullRefreshView.onFooterRefreshComplete();

        tipsLayout.setVisibility(View.VISIBLE);
        tipsTryAgainButton.setVisibility(View.VISIBLE);
        if (exception instanceof ServiceException) {
            tipsText.setText(((ServiceException) exception).getMessage());
        } else {
            tipsText.setText("加载失败，目前网络不可用，请稍候重试...");
        }
        tipsTryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FetchUnusedOrdersTask unusedOrderTask = RoboGuice.getInjector(
                        activity).getInstance(FetchUnusedOrdersTask.class);
                refreshType = RefreshMode.NormalRefresh;
                unusedOrderTask.setRefreshType(refreshType);
                unusedOrderTask.execute(MyOrderListActivity.this, "0");
            }

        });

        // The count check skips clearGoods when the adapter already has nothing to remove.
        if (orderAdapter != null && orderAdapter.getCount() > 0) {
            orderAdapter.clearGoods();
        }

    }

    @Override
    public void onSuccess(TrxorderGoodsResponse trxorderGoodsResponse) {
        // NormalRefresh needs no indicator call here because its progress is the tips text, which
        // is hidden below once data arrives.
        switch(refreshType) {
        case HeaderRefresh:
            pullRefreshView.onHeaderRefreshComplete();
        break;
        case FooterRefresh:
            pullRefreshView.onFooterRefreshComplete();
        break;
        }
        if (trxorderGoodsResponse != null) {
            // totalRows arrives as a string, and a non-numeric value throws NumberFormatException
            // here. Zero rows shows the no-coupon tip; fewer than 10 keeps the footer disabled.
            if (Integer.parseInt(trxorderGoodsResponse.totalRows) == 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsText.setText(noCouponText);
                tipsTryAgainButton.setVisibility(View.GONE);
                return;
            } else if (Integer.parseInt(trxorderGoodsResponse.totalRows) < 10) {
                pullRefreshView.disableFooterView(true);
            }

            tipsLayout.setVisibility(View.GONE);
            orderAdapter.clearGoods();
            // Keeps the response list in orders for onSaveInstanceState. The cast throws
            // ClassCastException if rs is some other List type.
            orders = (ArrayList<TrxorderGoods>) trxorderGoodsResponse.rs;
            orderAdapter.updateGoods(orders);
            
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsText.setText(noCouponText);
            tipsTryAgainButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(Void... value) {
    }

    @Override
    public void onTaskStart() {
        // Only NormalRefresh shows the loading tip; pull refreshes rely on the pull view's own
        // header indicator.
        switch(refreshType) {
        case NormalRefresh:
            tipsLayout.setVisibility(View.VISIBLE);
            tipsTryAgainButton.setVisibility(View.GONE);
            tipsText.setText("正在加载团券数据...");
        break;
        case FooterRefresh:
        break;
        case HeaderRefresh:
        break;
        }
    }

}
