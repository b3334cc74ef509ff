/*
 * Shows one order's vouchers, expiry date, usage tips, branch count and an optional refund button,
 * for the TrxorderGoods passed in the "trxorderGoods" extra or restored from saved state. onResume
 * starts a SortOrdersTask for that order until a load succeeds. onSuccess receives a ready
 * VoucherAdapter and fills the rest of the screen from the order's fields. When a child activity
 * returns 664305 or 664306, the order can be replaced from the returned intent, dataLoaded is
 * cleared so the next onResume reloads, and refreshNeeded makes both back paths finish with 664304
 * so the list screen reloads too.
 */
package com.braberel.mobile.thousandsunny.module.my.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.module.branches.activitys.BranchDetailActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsIntroActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.DateUtils;
import unnamed.ListViewUtils;
import unnamed.RequestCodes;
import unnamed.SortOrdersTask;
import unnamed.StringUtil;
import unnamed.TaskCallback;
import unnamed.VoucherAdapter;

@ContentView(R.layout.my_order_detail_braberel_layout)
public class OrderDetailActivity extends BaseActionBarActivity implements TaskCallback<TrxorderGoods, Void, VoucherAdapter> {

    /**
     * Set only by a non-null onSuccess and cleared in onActivityResult. While it is false, every
     * onResume starts a new load.
     */
    private boolean dataLoaded = false;

    /**
     * Set only in onActivityResult. Once true, onKeyDown and the title back button both set result
     * 664304 before finishing.
     */
    private boolean refreshNeeded = false;
  
    /**
     * Filled from the launching intent; onCreate replaces it with the saved copy when the activity
     * is recreated.
     */
    @InjectExtra("trxorderGoods")
    private TrxorderGoods trxorderGoods;
    
    @InjectView(R.id.lose_date)
    private TextView loseDateText;
    
   
    @InjectView(R.id.view_goods_intro)
    private TextView goodsIntroText;
    
    @InjectView(R.id.view_branch_detail)
    private TextView branchDetailText;
    
    @InjectView(R.id.tip)
    private TextView tipText;
    
    @InjectView(R.id.tip_line)
    private LinearLayout tipLine;
    
    @InjectView(R.id.title_go_back_btn)
    private Button backButton;

    @InjectView(R.id.listview)
    private ListView listView;
    
    @InjectView(R.id.order_detail_tuikuan)
    private Button refundButton;

    @InjectView(R.id.tips)
    private LinearLayout tipsLayout;

    @InjectView(R.id.tips_context)
    private TextView tipsText;
    
    @InjectView(R.id.tips_try_agent)
    private Button tipsTryAgainButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(context);
        MobclickAgent.onEvent(context, "order_detail");
        initBackButton(backButton);
        
        if (savedInstanceState != null) {
            // Preferring the saved copy keeps an order updated in onActivityResult across
            // recreation instead of reverting to the launch intent's version.
            trxorderGoods = (TrxorderGoods) savedInstanceState.getSerializable("trxorderGoods");
        } 
        
        goodsIntroText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsIntroActivity.class);
                // Only the goods id is copied into a new Goods; its other fields keep their
                // defaults.
                Goods goods = new Goods();
                goods.goodsid = trxorderGoods.goodsId;
                intent.putExtra("goods", goods);
                startActivity(intent);
            }
            
        });
        
        branchDetailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no branches listed, the tap does nothing.
                if (trxorderGoods.branch_list != null 
                        && !trxorderGoods.branch_list.isEmpty()) {
                    Intent intent = new Intent(context, BranchDetailActivity.class);
                    // The raw ArrayList cast selects the Serializable putExtra overload. A
                    // branch_list of another List type throws ClassCastException here.
                    intent.putExtra("branches", (ArrayList) trxorderGoods.branch_list);
                    startActivity(intent);
                }
            }
            
        });
        
        // Collects refundable orders: the order itself when it has no sub-orders, otherwise only
        // sub-orders with status "S". Nothing starts when none qualify. The single-order case
        // skips the status check, but onSuccess only shows this button when that order is "S".
        refundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (trxorderGoods != null) {
                    Intent intent = new Intent(context, RefundActivity.class);
                    intent.putExtra("goodsTitle", trxorderGoods.goodsTitle);
                    intent.putExtra("goodsPayPrice", trxorderGoods.goodsPayPrice);
                    intent.putExtra("trxorderGoodsId", trxorderGoods.trxorderGoodsId);
                    ArrayList<TrxorderGoods> orders = new ArrayList<TrxorderGoods>();
                    if (trxorderGoods.orders == null || trxorderGoods.orders.isEmpty()) {
                        orders.add(trxorderGoods);
                    } else {
                        for (TrxorderGoods trx : trxorderGoods.orders) {
                            if ("S".equals(trx.goodsTrxStatus)) {
                                orders.add(trx);
                            }
                        }
                        
                    }
                    if (!orders.isEmpty()) {
                        MobclickAgent.onEvent(context, "order_tuikuan");
                        intent.putExtra("orders", orders);
                        startActivityForResult(intent, RequestCodes.REQUEST_CODE_123470);
                    }
                }
            }
            
        });
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trxorderGoods != null) {
            outState.putSerializable("trxorderGoods", trxorderGoods);
        }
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
        // Runs on every resume until a load succeeds, including the resume after a child returned
        // 664305 or 664306.
        if (!dataLoaded) {
            SortOrdersTask loadOrderDetailTask = RoboGuice.getInjector(context).getInstance(SortOrdersTask.class);
            loadOrderDetailTask.execute(OrderDetailActivity.this, trxorderGoods);
        }
    }
    
    @Override
    public void onProgress(Void... value) {
        
    }
    
    /**
     * Retry reuses the current trxorderGoods. dataLoaded stays false, so leaving and returning to
     * the screen also retries.
     */
    @Override
    public void onError(VoucherAdapter result, Exception exception) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTryAgainButton.setVisibility(View.VISIBLE);
        tipsText.setText("加载失败，请稍候重试...");
        tipsTryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SortOrdersTask loadOrderDetailTask = RoboGuice.getInjector(context).getInstance(SortOrdersTask.class);
                loadOrderDetailTask.execute(OrderDetailActivity.this, trxorderGoods);
            }

        });
    }

    @Override
    public void onSuccess(VoucherAdapter result) {
        // A null result changes nothing, so the loading tip from onTaskStart stays visible.
        if (result != null) {
            dataLoaded = true;
            tipsLayout.setVisibility(View.GONE);
            
            // loseDate is parsed and reformatted with CHINESE_DATE_PATTERN, and the bold tags are
            // rendered by Html.fromHtml.
            loseDateText.setText(Html.fromHtml(StringUtil.join("过期时间：<b>",
                    DateUtils.formatDateWithPattern(
                            DateUtils.CHINESE_DATE_PATTERN,
                            DateUtils.parseDate(trxorderGoods.loseDate)),
                    "</b>")));
            listView.setAdapter(result);
            ListViewUtils.fixHeight(listView);
            
            // The refund button shows only when goods.refund is "1" and some order has status "S":
            // the order itself when there are no sub-orders, otherwise any sub-order. For example,
            // sub-orders with states "S" and "U" make it visible.
            if (trxorderGoods.goods == null) {
                refundButton.setVisibility(View.GONE);
            } else {
                if ("1".equals(trxorderGoods.goods.refund)) {
                    boolean hasRefundOrder = false;
                    if (trxorderGoods.orders == null 
                            || trxorderGoods.orders.isEmpty()) {
                        if ("S".equals(trxorderGoods.goodsTrxStatus)) {
                            hasRefundOrder = true;
                        }
                    } else {
                        for (TrxorderGoods trx : trxorderGoods.orders) {
                            if ("S".equals(trx.goodsTrxStatus)) {
                                hasRefundOrder = true;
                                break;
                            }
                        }
                    }
                    if (hasRefundOrder) {
                        refundButton.setVisibility(View.VISIBLE);
                    } else {
                        refundButton.setVisibility(View.GONE);
                    }
                    
                } else {
                    refundButton.setVisibility(View.GONE);
                }
               
            }
            
            // The tip line is hidden when goods is missing or its tip is null or empty, and
            // tipText is then left unchanged.
            if (trxorderGoods.goods == null || TextUtils.isEmpty(trxorderGoods.goods.tip)) {
                tipLine.setVisibility(View.GONE);
            } else {
                tipLine.setVisibility(View.VISIBLE);
                
                // The pipe is escaped because split takes a regex. Each piece becomes a bulleted
                // line and the trailing <br> is removed, e.g. "A|B" gives "○ &nbsp;&nbsp;A<br>○
                // &nbsp;&nbsp;B". The else branch runs only when the tip is all separators, such
                // as "||", which split turns into an empty array.
                String[] tips = trxorderGoods.goods.tip.split("\\|");
                if (tips != null && tips.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String string : tips) {
                        builder.append("○ &nbsp;&nbsp;").append(string).append("<br>");
                    }
                    tipText.setText(Html.fromHtml(builder.toString().replaceAll("<br>$", "")));
                    
                } else {
                    tipText.setText(Html.fromHtml(trxorderGoods.goods.tip));
                }
                
            } 
            // The count is the list size, or 1 when branch_list is null; an empty list shows 0.
            branchDetailText.setText(StringUtil.join("商家地址(共有", (trxorderGoods.branch_list != null ? trxorderGoods.branch_list.size() : 1),"家分店)"));
        }
    }

    @Override
    public void onTaskStart() {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsTryAgainButton.setVisibility(View.GONE);
        tipsText.setText("正在加载...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the result code decides. The order from the returned intent replaces the current
        // one only when present; otherwise the reload in onResume uses the old order.
        switch (resultCode) {
        case 664305:
        case 664306:
            dataLoaded = false;
            refreshNeeded = true;
            if (data.getSerializableExtra("trxorderGoods") != null) {
                trxorderGoods = (TrxorderGoods) data.getSerializableExtra("trxorderGoods");
            }
        break;
        }
    }
    
    /**
     * Consumes the back key so the result can be set before finishing. Other keys return false
     * without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (refreshNeeded) {
                this.setResult(664304);
            }
            this.finish();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Overrides the inherited back-button wiring so the title button reports the same result as
     * the hardware back key.
     */
    @Override
    protected void initBackButton(Button back) {
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (refreshNeeded) {
                        OrderDetailActivity.this.setResult(664304);
                    }
                  OrderDetailActivity.this.finish();
                }
                
            });
        }
    }
    

}
