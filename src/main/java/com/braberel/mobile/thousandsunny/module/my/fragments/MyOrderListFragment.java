/*
 * Shows the signed-in user's unused vouchers in a pull-to-refresh list. Fetches run through a
 * fresh FetchUnusedOrdersTask per request, with this fragment as its callback; each start point
 * sets refreshMode first, and onTaskStart and onSuccess branch on it to choose a loading message
 * or which refresh indicator to stop. refreshOrders is the entry for the host: it shows a login
 * prompt when logged out and otherwise fetches only when asked or when the list is empty. The last
 * successful list survives recreation through the saved-state bundle, keyed by the local user id.
 */
package com.braberel.mobile.thousandsunny.module.my.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.braberel.mobile.thousandsunny.module.my.activitys.OrderDetailActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.OtherOrderDetailActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.qm.core.view.PullToRefreshView;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;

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

/**
 * 我的订单列表
 */
public class MyOrderListFragment extends RoboFragment implements TaskCallback<String, Void, TrxorderGoodsResponse> {

    /**
     * Shown when onSuccess gets a null response or one with zero rows.
     */
    public static final String NO_VOUCHER_MESSAGE = "没有可使用的团券";

    /**
     * Matched against TrxorderGoods.voucherType in the item click handler: "0" and "1" open
     * OrderDetailActivity, "2" opens OtherOrderDetailActivity, and any other value opens nothing.
     */
    public static final String[] VOUCHER_TYPES = {  //团券类型
            "0","1","2"
    };

    @Inject
    private Activity activity;

    @Inject
    private UserService loginManager;

    private LinearLayout tipsLayout;
    private TextView tipsText;
    private Button tryAgainButton;
    /**
     * Looked up from the same R.id.tips view as tipsLayout, so setListVisibility and the fetch
     * callbacks toggle one panel.
     */
    private View emptyTips;

    private PullToRefreshView pullRefreshView;
    private ListView orderListView;
    private TrxorderGoodsAdapter orderAdapter;
    /**
     * Last list delivered by onSuccess; onSaveInstanceState stores it and onCreateView restores
     * it.
     */
    private ArrayList<TrxorderGoods> goodsList;
    /**
     * Null until the first fetch. Every fetch path sets it before execute because onTaskStart and
     * onSuccess switch on it, and a switch on a null enum throws NullPointerException.
     */
    private RefreshMode refreshMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("我的团券 onCreateView ");
        View view = inflater.inflate(R.layout.my_order_list_fragment, container, false);

        emptyTips = view.findViewById(R.id.tips);
        tipsText = (TextView) view.findViewById(R.id.tips_context);
        tipsLayout=(LinearLayout)view.findViewById(R.id.tips);
        tryAgainButton=(Button)view.findViewById(R.id.tips_try_agent);
        pullRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        orderListView = (ListView) view.findViewById(android.R.id.list);
        if (savedInstanceState != null) {
            // The key joins "trxorderGoods" with the stored local user id (0 when none is stored),
            // matching onSaveInstanceState, so a bundle saved under one user id is not read under
            // another. If nothing was saved, goodsList stays null and is handed to updateGoods as
            // is.
            goodsList = (ArrayList<TrxorderGoods>) savedInstanceState.getSerializable(StringUtil.join("trxorderGoods", "_", App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0)));
        }
        orderAdapter = new TrxorderGoodsAdapter(activity, null);
        orderListView.setAdapter(orderAdapter);

        orderAdapter.updateGoods(goodsList);

        pullRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
                // A new task instance is taken from the injector for each refresh rather than
                // reused.
                FetchUnusedOrdersTask unusedOrderTask = RoboGuice.getInjector(activity).getInstance(FetchUnusedOrdersTask.class);
                refreshMode = RefreshMode.HeaderRefresh;
                unusedOrderTask.setRefreshType(refreshMode);
                unusedOrderTask.execute(MyOrderListFragment.this, "0");
            }
        });

        // Only header (pull-down) refresh is offered; the footer is turned off from the start.
        pullRefreshView.disableFooterView(true);

        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TrxorderGoods trxorderGoods = (TrxorderGoods) adapterView.getItemAtPosition(position);
                if (trxorderGoods != null){
                    // Comparing from the constant side means a null voucherType falls through both
                    // branches instead of throwing.
                    if(VOUCHER_TYPES[0].equals(trxorderGoods.voucherType) || VOUCHER_TYPES[1].equals(trxorderGoods.voucherType)){
                        Intent intent = new Intent(activity, OrderDetailActivity.class);
                        intent.putExtra("trxorderGoods",trxorderGoods);
                        activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_ORDER_DETAIL);
                    }else if(VOUCHER_TYPES[2].equals(trxorderGoods.voucherType)){
                        Intent intent = new Intent(activity, OtherOrderDetailActivity.class);
                        intent.putExtra("trxorderGoods",trxorderGoods);
                        activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_ORDER_DETAIL);
                    }
                }


            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(" 我的订单 触发 onResume()");
    }

    public void refreshOrders(boolean need_refresh){
        // Logged out: clear the rows, show a tappable login prompt and hide the retry button, with
        // no fetch.
        if (!loginManager.isLoggedIn()) {
            tipsLayout.setVisibility(View.VISIBLE);
            orderAdapter.updateGoods(new ArrayList<TrxorderGoods>());
            tipsText.setText(Html.fromHtml("您需先 <U>登录</U> 账号信息，才可查看相关团卷信息哦!"));
            tipsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_1234);
                }
            });
            tryAgainButton.setVisibility(View.GONE);
        }else if(tryAgainButton.getVisibility()!=View.VISIBLE&&
                (need_refresh||orderAdapter.getCount()==0)){
            // Reached only when logged in, no error is on screen (retry button not visible), and
            // either need_refresh is true or the adapter is empty; e.g. need_refresh false with 5
            // rows loaded does nothing, and after an error only the retry button or a pull-down
            // fetches again.
            FetchUnusedOrdersTask unusedOrderTask = RoboGuice.getInjector(activity).getInstance(FetchUnusedOrdersTask.class);
            refreshMode = RefreshMode.NormalRefresh;
            unusedOrderTask.setRefreshType(refreshMode);
            unusedOrderTask.execute(MyOrderListFragment.this, "0");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null or empty list is not saved, so a later restore leaves goodsList null.
        if (goodsList != null && !goodsList.isEmpty()) {
            outState.putSerializable(StringUtil.join("trxorderGoods", "_", App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0)), goodsList);
        }
    }

    @Override
    public void onError(TrxorderGoodsResponse result, Exception exception) {
        // Both indicators are stopped because this callback does not look at refreshMode.
        pullRefreshView.onHeaderRefreshComplete();
        pullRefreshView.onFooterRefreshComplete();
        tipsLayout.setVisibility(View.VISIBLE);
        // A visible retry button blocks refreshOrders from fetching, so after an error a new load
        // comes from this button or a pull-down.
        tryAgainButton.setVisibility(View.VISIBLE);

        if (exception instanceof ServiceException) {
            tipsText.setText(((ServiceException) exception).getMessage());
        } else {
            tipsText.setText("加载失败，目前网络不可用，请稍候重试...");
        }

        // The listener is replaced on every error, and each tap starts a NormalRefresh so the
        // loading text appears.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FetchUnusedOrdersTask unusedOrderTask = RoboGuice.getInjector(activity).getInstance(FetchUnusedOrdersTask.class);
                refreshMode = RefreshMode.NormalRefresh;
                unusedOrderTask.setRefreshType(refreshMode);
                unusedOrderTask.execute(MyOrderListFragment.this, "0");
            }
        });
        // Rows are cleared from the adapter, while goodsList keeps them, so onSaveInstanceState
        // still stores the last successful list.
        if(orderAdapter!=null&&orderAdapter.getCount()>0){
            orderAdapter.clearGoods();
        }
    }

    @Override
    public void onProgress(Void... result) {
    }

    @Override
    public void onSuccess(TrxorderGoodsResponse trxorderGoodsResponse) {
        // NormalRefresh has no indicator to stop; its loading text is replaced below.
        switch(refreshMode){
            case NormalRefresh: break;
            case HeaderRefresh:
                pullRefreshView.onHeaderRefreshComplete();
                break;
            case FooterRefresh:
                pullRefreshView.onFooterRefreshComplete();
                break;
        }

        if (trxorderGoodsResponse != null) {
            // totalRows is a string, so a null or non-numeric value throws NumberFormatException
            // here. Zero rows shows the empty message; fewer than 10 disables the footer.
            if (Integer.parseInt(trxorderGoodsResponse.totalRows) == 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                tipsText.setText(NO_VOUCHER_MESSAGE);
                tryAgainButton.setVisibility(View.GONE);
                // Returning here skips clearing the adapter and replacing goodsList, so rows
                // already in the adapter stay.
                return;
            } else if(Integer.parseInt(trxorderGoodsResponse.totalRows) < 10) {
                // For example totalRows "7" disables the footer and then replaces the list; "25"
                // leaves the footer setting as it was.
                pullRefreshView.disableFooterView(true);
            }
            tipsLayout.setVisibility(View.GONE);
            orderAdapter.clearGoods();
            // The response's rs is cast to ArrayList, so it must be an ArrayList instance.
            goodsList = (ArrayList<TrxorderGoods>) trxorderGoodsResponse.rs;
            orderAdapter.updateGoods(goodsList);
        }else{
            tipsLayout.setVisibility(View.VISIBLE);
            tipsText.setText(NO_VOUCHER_MESSAGE);
            tryAgainButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskStart() {
        // Only a normal load shows the loading text in the tips panel; pull-down refreshes rely on
        // the pull header.
        switch(refreshMode){
            case NormalRefresh:
                tipsLayout.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
                tipsText.setText("正在加载团券数据...");
                break;
            case HeaderRefresh:
                break;
            case FooterRefresh:
                break;
        }

    }

    /**
     * Only VISIBLE and GONE are handled; INVISIBLE or any other value changes nothing.
     */
    public void setListVisibility(int visibility) {
        switch(visibility) {
            case View.VISIBLE:
                this.pullRefreshView.setVisibility(View.VISIBLE);
                // The tips panel is shown when the list is empty but is not hidden here when rows
                // exist.
                if(orderListView.getCount() == 0) {
                    this.emptyTips.setVisibility(View.VISIBLE);
                }
                break;
            case View.GONE:
                this.pullRefreshView.setVisibility(View.GONE);
                this.emptyTips.setVisibility(View.GONE);
                break;
        }
    }
}
