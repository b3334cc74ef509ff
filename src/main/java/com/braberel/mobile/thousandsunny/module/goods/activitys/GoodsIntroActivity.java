/*
 * Shows a goods' detail web page in a WebView with a thin progress bar. When the goods has a sales
 * count, it also shows a price strip with a buy button. onCreate sets up progress tracking and
 * caching, then either fills the strip or hides it and moves the WebView and bar up under the
 * title. Finally it loads the page. The buy button and a matching result for request 101 both
 * start the same status check by goodsid.
 */
package com.braberel.mobile.thousandsunny.module.goods.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.GoodsUrls;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.AppConfig;
import unnamed.CheckStatusTask;
import unnamed.UserService;
import com.braberel.mobile.thousandsunny.module.branches.views.DisplayUtils;
import unnamed.StringUtil;
import unnamed.IntentNavigator;

/*
 * description:团购简介
 */
@ContentView(R.layout.goods_introduction)
public class GoodsIntroActivity extends BaseActionBarActivity {

    /**
     * 网页最大缓存 50M
     */
    public static final long MAX_CACHE_SIZE = 1024 * 1024 * 50;

    /**
     * 网页
     */
    @InjectView(R.id.goods_intro_web_view)
    private WebView webView;

    /**
     * 加载进度条
     */
    @InjectView(R.id.loadingBar)
    private ProgressBar loadingBar;

    // 团购详情
    @InjectExtra("goods")
    private Goods goods;
    @InjectView(R.id.title_go_back_btn)
    private Button backBtn;
    @InjectView(R.id.layout_tuangou_detail)
    private View detailLayout;
    // 现价
    @InjectView(R.id.tv_cur_price)
    private TextView curPriceTv;
    // 原价
    @InjectView(R.id.tv_rou_price)
    private TextView sourcePriceTv;
    // 团购人数
    @InjectView(R.id.tv_salescount)
    private TextView salesCountTv;
    @Inject
    private UserService accountManager;

    @InjectView(R.id.butn_buy)
    private Button buyBtn;
    /**
     * Assigned twice in onCreate, each time a new object, so the WebView and the bar never share
     * one set of parameters.
     */
    private FrameLayout.LayoutParams layoutParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(activity);
        setupBackButton(backBtn);
        loadingBar.setMax(100);

        // Below 100 the bar is shown and follows the load; at 100 it is hidden.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    loadingBar.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingBar.setProgress(newProgress);
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);

        // Allows an app cache of up to MAX_CACHE_SIZE, which is 50 * 1024 * 1024 = 52,428,800
        // bytes. With LOAD_CACHE_ELSE_NETWORK, cached resources are used whenever present, even
        // expired, and the network only when nothing is cached.
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(MAX_CACHE_SIZE);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // The strip is filled only for a non-null goods with a non-empty salescount. Prices are
        // shown through String.valueOf, without the PriceUtils formatting the detail screen uses.
        if (goods != null && !TextUtils.isEmpty(goods.salescount)) {
            curPriceTv.setText(String.valueOf(goods.currentprice));// 现价
            sourcePriceTv.setText(String.valueOf(goods.sourceprice));// 原价
            sourcePriceTv.getPaint().setFlags(sourcePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 原价划线
            if (!TextUtils.isEmpty(String.valueOf(goods.salescount))) {// 团购人数
                salesCountTv.setText(StringUtil.join(String.valueOf(goods.salescount),
                        getResources().getString(R.string.tuangou_people_num)));
            } else {
                salesCountTv.setText(StringUtil.join("0",
                        getResources().getString(R.string.tuangou_people_num)));
            }

            // Same as the detail screen's buy path: logged-in users start the status check, others
            // go to login.
            buyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (accountManager.isLoggedIn()) {
                        CheckStatusTask checkStatusTask = RoboGuice.getInjector(activity)
                                .getInstance(CheckStatusTask.class);
                        checkStatusTask.execute(goods.goodsid);
                    } else {
                        IntentNavigator.openLogin(activity);
                    }
                }
            });
        } else {
            // Without the strip, the WebView fills the frame below a 46dp top margin with a 3dp
            // bottom margin. The 3dp-high bar sits at the same 46dp offset, on the WebView's top
            // edge.
            detailLayout.setVisibility(View.GONE);

            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = DisplayUtils.dpToPx(activity, 46.0F);
            layoutParams.bottomMargin = DisplayUtils.dpToPx(activity, 3.0F);
            webView.setLayoutParams(layoutParams);

            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(activity, 3.0F));
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = DisplayUtils.dpToPx(activity, 46.0F);
            loadingBar.setLayoutParams(layoutParams);
        }

        // Runs in both branches and reads goods.goodsid, so the goods extra must be present.
        loadIntroPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 101 with result 664317 is handled; it starts the status check again for
        // this goodsid.
        if (requestCode == 101) {
            if (664317 == resultCode) {
                CheckStatusTask checkStatusTask = RoboGuice.getInjector(activity).getInstance(
                        CheckStatusTask.class);
                checkStatusTask.execute(goods.goodsid);
            }
        }

    }

    // 载入网页
    private void loadIntroPage() {
        String url = null;
        // The custom view address is used only when useCustomUrl is on and the build is not a
        // release build. Every other case loads the standard detail address for the goodsid.
        if (AppConfig.useCustomUrl && !AppConfig.isReleaseBuild) {
            url = GoodsUrls.goodsViewUrl("http://mobile.dealsite.example/thousandsunny/thousandsunny",
                    goods.goodsid);
        } else {
            url = GoodsUrls.goodsDetailUrl(goods.goodsid);
        }
        webView.loadUrl(url);
    }
}
