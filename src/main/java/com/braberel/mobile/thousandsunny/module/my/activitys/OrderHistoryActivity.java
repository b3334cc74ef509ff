/*
 * Shows order history as three tabbed lists, used, refunded and past due, plus the account
 * balance. Each onResume starts a FetchHistoryOrdersTask with this activity as callback and the
 * shared accountInfo map. The task reports through onTaskStart, onSuccess or onError, and
 * onSuccess pushes each non-empty list to its adapter and formats the balance. One onClick serves
 * the three tab buttons and the try-again button: it either switches which list is visible or
 * restarts the fetch.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.FetchHistoryOrdersTask;
import unnamed.HistoryGoodsAdapter;
import unnamed.PriceUtils;
import unnamed.StringUtil;
import unnamed.TaskCallback;

/**
 * Three tabs (used, refunded, past-due), each with its own list. onSuccess reads usedOrders,
 * refundOrders, pastDueOrders and accountInfo directly. Each resume hands new lists to its fetch,
 * so the task never appends to the lists the adapters show.
 */
@ContentView(R.layout.my_order_history_layout)
public class OrderHistoryActivity extends
        BaseActionBarActivity implements View.OnClickListener,
        TaskCallback<Object, Void,Boolean> {

    @InjectView(R.id.title_go_back_btn)
    private Button backButton;

    @InjectView(R.id.my_balance_tv)
    private TextView balanceText;
    
    @InjectView(R.id.order_used_btn)
    private Button usedButton;
    
    @InjectView(R.id.order_refund_btn)
    private Button refundButton;
    
    @InjectView(R.id.order_past_due_btn)
    private Button pastDueButton;

    @InjectView(R.id.order_used_list)
    private ListView usedList;

    @InjectView(R.id.order_refund_list)
    private ListView refundList;

    @InjectView(R.id.order_past_due_list)
    private ListView pastDueList;
    
    /**
     * All three adapters start with no data and receive lists only in onSuccess.
     */
    private HistoryGoodsAdapter usedAdapter;
    private HistoryGoodsAdapter refundAdapter;
    private HistoryGoodsAdapter pastDueAdapter;
    

    @InjectView(R.id.tips)
    private LinearLayout tipsLayout;
    @InjectView(R.id.tips_context)
    private TextView tipsText;
    @InjectView(R.id.tips_try_agent)
    private Button tipsTryAgainButton;

    private ArrayList<TrxorderGoods> usedOrders = new ArrayList<TrxorderGoods>();
    private ArrayList<TrxorderGoods> refundOrders = new ArrayList<TrxorderGoods>();
    private ArrayList<TrxorderGoods> pastDueOrders = new ArrayList<TrxorderGoods>();;
    
    /**
     * Unlike the lists, this map is created once and passed to every fetch; onSuccess reads its
     * "my_balance" entry.
     */
    private HashMap<String , String> accountInfo = new HashMap<String, String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(context);
        initBackButton(backButton);

        usedAdapter = new HistoryGoodsAdapter(context, null);
        usedList.setAdapter(usedAdapter);
        // All lists start hidden; onResume then selects the used tab through onClick.
        usedList.setVisibility(View.GONE);
        
        refundAdapter = new HistoryGoodsAdapter(context, null);
        refundList.setAdapter(refundAdapter);
        refundList.setVisibility(View.GONE);
        
        pastDueAdapter = new HistoryGoodsAdapter(context, null);
        pastDueList.setAdapter(pastDueAdapter);
        pastDueList.setVisibility(View.GONE);
        
        usedButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        pastDueButton.setOnClickListener(this);
        
    }
    
    @Override 
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        usedOrders = new ArrayList<TrxorderGoods>();
        refundOrders = new ArrayList<TrxorderGoods>();
        pastDueOrders = new ArrayList<TrxorderGoods>();
        FetchHistoryOrdersTask usedOrderTask = RoboGuice.getInjector(context)
                .getInstance(FetchHistoryOrdersTask.class);
        usedOrderTask.execute(this, accountInfo, usedOrders,
                refundOrders, pastDueOrders);
        
        // Calling onClick directly makes every resume open on the used tab, whichever tab was
        // shown before.
        onClick(usedButton);

    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The retry passes the lists created on the last resume rather than fresh ones.
        case R.id.tips_try_agent:
            FetchHistoryOrdersTask usedOrderTask = RoboGuice.getInjector(context)
                        .getInstance(FetchHistoryOrdersTask.class);
            usedOrderTask.execute(this, accountInfo, usedOrders,
                        refundOrders, pastDueOrders);
            
            break;
        // Each tab case shows its own list, hides the other two and marks only its own button
        // selected.
        case R.id.order_used_btn:
            usedList.setVisibility(View.VISIBLE);
            refundList.setVisibility(View.GONE);
            pastDueList.setVisibility(View.GONE);
            usedButton.setSelected(true);
            refundButton.setSelected(false);
            pastDueButton.setSelected(false);
            break;
        case R.id.order_refund_btn:
            usedList.setVisibility(View.GONE);
            refundList.setVisibility(View.VISIBLE);
            pastDueList.setVisibility(View.GONE);
            usedButton.setSelected(false);
            refundButton.setSelected(true);
            pastDueButton.setSelected(false);
            break;
        case R.id.order_past_due_btn:
            usedList.setVisibility(View.GONE);
            refundList.setVisibility(View.GONE);
            pastDueList.setVisibility(View.VISIBLE);
            usedButton.setSelected(false);
            refundButton.setSelected(false);
            pastDueButton.setSelected(true);
            break;
        default:
            break;
        }
    }


    @Override
    public void onProgress(Void... value) {

    }

    @Override
    public void onError(Boolean result, Exception exception) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTryAgainButton.setVisibility(View.VISIBLE);
        tipsText.setText("加载历史订单数据失败,请稍候再试");
        // Retry clicks go to onClick's tips_try_agent case.
        tipsTryAgainButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Boolean result) {
        // false means no history to show, but the balance and lists below are still checked.
        if (result == true) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            tipsTryAgainButton.setVisibility(View.GONE);
            tipsText.setText("没有历史订单数据");
        }
        
        // Skipped while the map is empty, so the balance text keeps whatever it showed before. The
        // value is formatted by PriceUtils and coloured through a font tag rendered by
        // Html.fromHtml.
        if (!accountInfo.isEmpty()) {
            balanceText.setText(Html
                    .fromHtml(StringUtil.join(getResources().getString(
                            R.string.now_balance),
                            "&nbsp;<font color='#BC0005'>",
                            PriceUtils.formatPrice(accountInfo.get("my_balance")),
                            "</font>&nbsp;元")));
        }
        // An empty list skips updateGoods, so a tab keeps rows from an earlier load when a later
        // fetch returns none for it.
        if (!usedOrders.isEmpty()) {
            usedAdapter.updateGoods(usedOrders);
        } 
        
        if (!refundOrders.isEmpty()) {
            refundAdapter.updateGoods(refundOrders);
        } 
        
        if (!pastDueOrders.isEmpty()) {
            pastDueAdapter.updateGoods(pastDueOrders);
        } 
    }

    @Override
    public void onTaskStart() {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTryAgainButton.setVisibility(View.GONE);
        tipsText.setText("正在加载历史订单数据...");
    }

}
