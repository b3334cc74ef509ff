/*
 * Shows one group-buy goods. onCreate gets the Goods from the saved state or the extra, fills
 * every view through bindGoods, and starts a collected check. That check answers through
 * onSuccess, which sets the collect button's look and its tag under R.id.collect_btn. The tag
 * holds the collected flag: onClick reads it to choose between adding and removing the favorite,
 * and both back paths read it to decide the activity result. Pulling the header down starts a
 * GoodsDetailTask that is given this activity. Sharing builds shareText with shareGoods, then
 * sends it with imageUrl and stored tokens, either from the share dialog or again in
 * onActivityResult for the last chosen channel.
 */
package com.braberel.mobile.thousandsunny.module.goods.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.branches.activitys.BranchDetailActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.qm.core.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.AppConfig;
import unnamed.PrefKeys;
import unnamed.CollectGoodsTask;
import unnamed.CheckCollectedTask;
import unnamed.GoodsDetailTask;
import unnamed.RemoveFavoriteTask;
import unnamed.CheckStatusTask;
import unnamed.UserService;
import unnamed.LoginType;
import unnamed.LogUtils;
import unnamed.TaskCallback;
import unnamed.PriceUtils;
import unnamed.Sink;
import unnamed.StringUtil;
import unnamed.GeoUtils;
import unnamed.PopupHelper;
import unnamed.IntentNavigator;
import unnamed.ShareUtil;
import unnamed.ImageLoader;

/*
 * description:团购详情
 */
@ContentView(R.layout.goods_details)
public class GoodsDetailActivity extends BaseActionBarActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, TaskCallback<Goods, Void, Boolean> {

    @InjectView(R.id.goods_main_pull_refresh_view)
    private PullToRefreshView pullRefreshView;
    @Inject
    private ImageLoader imageLoader;
    /**
     * The four refund drawables are built in onCreate with bounds set to their minimum size.
     * setCompoundDrawables draws nothing for a drawable whose bounds are still empty.
     */
    private Drawable anytimeRefundDrawable;
    private Drawable noAnytimeRefundDrawable;
    private Drawable expireRefundDrawable;
    private Drawable noExpireRefundDrawable;
    @InjectView(R.id.collect_btn)
    private Button collectBtn;
    /**
     * Set to a LoginType name when a channel is picked in the share dialog. onActivityResult reads
     * it to repeat the share on that same channel; while it is null, nothing is repeated.
     */
    private String shareChannel;// 分享类型，sina,tencent,...如果超过2种就需要改下逻辑了

    @InjectView(R.id.tv_goodsname)
    private TextView goodsNameTv;
    @InjectView(R.id.refund_tv_1)
    private TextView refundAnytimeTv;
    @InjectView(R.id.refund_tv_2)
    private TextView refundExpireTv;

    @InjectView(R.id.layout_Vip)
    private View vipLayout;
    @InjectView(R.id.vip_card_name_tv)
    private TextView vipCardNameTv;

    @InjectView(R.id.tv_look_good_detail)
    private TextView lookDetailTv;
    @InjectView(R.id.tv_keful_tel)
    private TextView customerTelTv;
    // 产品图片
    @InjectView(R.id.imageview)
    private ImageView goodsImageView;
    // 团购贴士
    @InjectView(R.id.tip_body_tv)
    private TextView tipBodyTv;
    @InjectView(R.id.layout_tags)
    private LinearLayout tagsLayout;
    // 购买按钮
    @InjectView(R.id.butn_buy)
    private Button buyBtn;
    // 现价
    @InjectView(R.id.tv_cur_price)
    private TextView curPriceTv;
    // 原价
    @InjectView(R.id.tv_rou_price)
    private TextView sourcePriceTv;
    // 团购人数
    @InjectView(R.id.tv_salescount)
    private TextView salesCountTv;
    // 分店栏
    @InjectView(R.id.branch_bar)
    private LinearLayout branchBar;
    // 店铺数量
    @InjectView(R.id.store_count_tv)
    private TextView storeCountTv;
    // 店铺名称
    @InjectView(R.id.tv_storename)
    private TextView storeNameTv;
    // 店铺地址
    @InjectView(R.id.tv_storeaddr)
    private TextView storeAddrTv;
    // 品牌电话
    @InjectView(R.id.tv_brandtel)
    private TextView brandTelTv;
    @InjectView(R.id.share_to_sina)
    private Button shareSinaBtn;
    // 团购详情
    @InjectExtra(optional = true, value = "goods")
    private Goods goods;
    @InjectExtra(optional = false, value = "city_id")
    private String cityId;
    @InjectView(R.id.title_go_back_btn)
    private Button backBtn;

    /**
     * bindGoods sets brandId and storeId only when the branch it shows has a non-empty card name.
     * shareGoods uses storeId to pick the branch name for the share text.
     */
    private String brandId = null;
    private String storeId = null;
    /**
     * The cdn_path preference, or its default, joined with goods.imgurl. It is built once in
     * onCreate and passed to every share.
     */
    private String imageUrl = null;
    /**
     * shareGoods rebuilds this before each share. It stays empty while goods is null.
     */
    private String shareText = "";
    @Inject
    private UserService accountManager;

    /**
     * Keeps the goods across recreation. onCreate then prefers this saved copy over the injected
     * extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (goods != null) {
            outState.putSerializable("goods", goods);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(activity);
        MobclickAgent.onEvent(activity, "goodsdetail");
        if (savedInstanceState != null) {
            // Replaces whatever the optional "goods" extra injected, so a restored activity shows
            // the state it saved.
            goods = (Goods) savedInstanceState.getSerializable("goods");
        }

        anytimeRefundDrawable = getResources().getDrawable(R.drawable.tuangou_back1);
        anytimeRefundDrawable.setBounds(0, 0, anytimeRefundDrawable.getMinimumWidth(),
                anytimeRefundDrawable.getMinimumHeight());
        noAnytimeRefundDrawable = getResources().getDrawable(R.drawable.tuangou_back2);
        noAnytimeRefundDrawable.setBounds(0, 0, noAnytimeRefundDrawable.getMinimumWidth(),
                noAnytimeRefundDrawable.getMinimumHeight());

        expireRefundDrawable = getResources().getDrawable(R.drawable.tuangou_expire_back1);
        expireRefundDrawable.setBounds(0, 0, expireRefundDrawable.getMinimumWidth(),
                expireRefundDrawable.getMinimumHeight());
        noExpireRefundDrawable = getResources().getDrawable(R.drawable.tuangou_expire_back2);
        noExpireRefundDrawable.setBounds(0, 0, noExpireRefundDrawable.getMinimumWidth(),
                noExpireRefundDrawable.getMinimumHeight());

        // Uses the override below, so the title back button ends through finishWithCollectResult
        // just like the hardware back key.
        setupBackButton(backBtn);

        storeAddrTv.setOnClickListener(this);
        brandTelTv.setOnClickListener(this);
        storeCountTv.setOnClickListener(this);
        lookDetailTv.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        customerTelTv.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        shareSinaBtn.setOnClickListener(this);
        pullRefreshView.setOnHeaderRefreshListener(this);
        // Only pull-down refresh is used here; the footer is turned off.
        pullRefreshView.disableFooterView(true);

        // bindGoods dereferences goods from its first lines, so a Goods must already be present
        // from the extra or the saved state. The next line also reads goods.imgurl.
        bindGoods(goods);

        imageUrl = StringUtil.join(
                App.getPreferences().getString("cdn_path", "http://c1.dealcdn.example/"), goods.imgurl);

        CheckCollectedTask checkCollectTask = RoboGuice.getInjector(activity).getInstance(
                CheckCollectedTask.class);
        // The result comes back through onSuccess, which sets the collect button's look and
        // tag.
        checkCollectTask.execute(this, new Goods[] { goods });

        collectBtn.setOnClickListener(this);
        // The flag starts as false, meaning not collected, until onSuccess reports otherwise.
        // onClick and finishWithCollectResult cast this tag to Boolean.
        collectBtn.setTag(R.id.collect_btn, false);

    }

    /**
     * Ends the header animation that onHeaderRefresh's pull started.
     */
    public void stopRefresh() {
        pullRefreshView.onHeaderRefreshComplete();
    }

    /**
     * Stores the goods and fills every view from it. Each section sets visibility both ways, so a
     * later call with fewer branches or no tip hides those parts again. brandId and storeId are
     * only ever assigned here, never cleared.
     */
    public void bindGoods(Goods goods) {
        this.goods = goods;
        imageLoader.setPlaceholder(R.drawable.tuan_list_img_bg);
        imageLoader.displayImage(
                StringUtil.join(App.getPreferences().getString("cdn_path", "http://c1.dealcdn.example/"),
                        goods.imgurl), goodsImageView);// 图片
        curPriceTv.setText(PriceUtils.formatPrice(goods.currentprice));// 现价
        sourcePriceTv.setText(StringUtil.join(PriceUtils.formatPrice(goods.sourceprice), "元"));// 原价
        // OR-ing the strike-through flag into the current paint flags keeps any flags already set.
        sourcePriceTv.getPaint().setFlags(sourcePriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 原价划线
        // salescount is a string; null or empty shows the fixed zero-buyers label instead of
        // joining the count with the people suffix.
        if (!TextUtils.isEmpty(goods.salescount)) {// 团购人数
            salesCountTv.setText(StringUtil.join(goods.salescount,
                    getResources().getString(R.string.tuangou_people_num)));
        } else {
            salesCountTv.setText("0人购");
        }

        goodsNameTv.setText(goods.goodsname);

        // Only a refund value of "1" marks both the anytime and expiry refund as supported. Any
        // other value, and a null or empty one, shows both as unsupported. Every branch sets the
        // text and the drawable together.
        if (!TextUtils.isEmpty(goods.refund)) {
            if ("1".equals(goods.refund)) {// 支持随时退
                refundAnytimeTv.setText("支持随时退");
                refundAnytimeTv.setCompoundDrawables(anytimeRefundDrawable, null, null, null);

                refundExpireTv.setText("支持过期退");
                refundExpireTv.setCompoundDrawables(expireRefundDrawable, null, null, null);

            } else {
                refundAnytimeTv.setCompoundDrawables(noAnytimeRefundDrawable, null, null, null);
                refundExpireTv.setCompoundDrawables(noExpireRefundDrawable, null, null, null);

                refundAnytimeTv.setText("不支持随时退");
                refundExpireTv.setText("不支持过期退");
            }
        } else {
            refundAnytimeTv.setCompoundDrawables(noAnytimeRefundDrawable, null, null, null);
            refundExpireTv.setCompoundDrawables(noExpireRefundDrawable, null, null, null);

            refundAnytimeTv.setText("不支持随时退");
            refundExpireTv.setText("不支持过期退");
        }

        // With no branch list or an empty one, the branch bar and the VIP row are both hidden.
        if (goods.branchesList != null && !goods.branchesList.isEmpty()) {
            branchBar.setVisibility(View.VISIBLE);

            // Becomes true only when the branch that is displayed has a non-empty card name. That
            // also records its brandid and storeid for shareGoods.
            boolean hasVip = false;
            // A single branch is shown directly, and the "more branches" count is hidden because
            // it has nothing to add.
            if (goods.branchesList.size() == 1) {

                Branch branch = goods.branchesList.get(0);
                storeNameTv.setText(branch.storename);
                storeAddrTv.setText(branch.storeaddr);
                storeAddrTv.setTag(branch.coord);

                brandTelTv.setText(branch.branchtel);

                storeCountTv.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(branch.cardName)) {
                    hasVip = true;
                    brandId = branch.brandid;
                    storeId = branch.storeid;
                }

            } else {
                storeCountTv.setVisibility(View.VISIBLE);
                // Counts every branch in the list, including the one displayed. For example, three
                // branches give 还有3家分店.
                storeCountTv.setText(StringUtil.join("还有", goods.branchesList.size(), "家分店"));

                // If a coordinate fails to split or parse, the exception is logged before any
                // branch is chosen. In that case the store fields keep their previous text, and
                // hasVip stays false so the VIP row is hidden.
                try {
                    // The device location counts as known only when both stored values are above
                    // zero. Otherwise the first branch is shown.
                    if (AppConfig.longitude > 0 && AppConfig.latitude > 0) {
                        int index = 0;
                        // Starting at the largest double makes the first branch the nearest until
                        // a closer one is found. Because the test is strict, a tie keeps the
                        // earlier index.
                        double juli = Double.MAX_VALUE;
                        for (int i = 0; i < goods.branchesList.size(); i++) {
                            // coord is read as longitude and latitude joined by '-'. For example,
                            // "116.4-39.9" gives lng 116.4 and lat 39.9. A missing part or a
                            // non-number throws into the catch below.
                            String[] coord = goods.branchesList.get(i).coord.split("-");
                            double branchLng = Double.parseDouble(coord[0]);
                            double branchLat = Double.parseDouble(coord[1]);

                            // Both points are passed in the same order: longitude first, then
                            // latitude.
                            double distance = GeoUtils.getDistance(new double[] {
                                    AppConfig.longitude, AppConfig.latitude
                            }, new double[] {
                                    branchLng, branchLat
                            });
                            if (distance < juli) {
                                juli = distance;
                                index = i;
                            }
                        }

                        Branch branch = goods.branchesList.get(index);

                        if (!TextUtils.isEmpty(branch.cardName)) {
                            hasVip = true;
                            brandId = branch.brandid;
                            storeId = branch.storeid;
                        }

                        storeNameTv.setText(branch.storename);
                        storeAddrTv.setText(branch.storeaddr);
                        storeAddrTv.setTag(branch.coord);

                        brandTelTv.setText(branch.branchtel);

                    } else {
                        Branch branch = goods.branchesList.get(0);

                        if (!TextUtils.isEmpty(branch.cardName)) {
                            hasVip = true;
                            brandId = branch.brandid;
                            storeId = branch.storeid;
                        }

                        storeNameTv.setText(branch.storename);
                        storeAddrTv.setText(branch.storeaddr);
                        storeAddrTv.setTag(branch.coord);

                        brandTelTv.setText(branch.branchtel);
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            // The VIP row uses a fixed string resource, not the branch's card name.
            if (hasVip) {
                vipLayout.setVisibility(View.VISIBLE);
                vipCardNameTv.setText(getResources().getString(R.string.get_vip_card));
            } else {
                vipLayout.setVisibility(View.GONE);
            }

        } else {
            branchBar.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
        }

        // 团购提示
        if (goods != null && !TextUtils.isEmpty(goods.tip)) {
            tagsLayout.setVisibility(View.VISIBLE);
            // split takes a regex, so '|' must be escaped. "a|b" becomes "○ &nbsp;&nbsp;a<br>○
            // &nbsp;&nbsp;b<br>".
            String[] tips = goods.tip.split("\\|");
            // Each tip becomes a bullet line. For example, "x|y" produces two bullet lines
            // separated by one break.
            if (tips != null && tips.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (String string : tips) {
                    builder.append("○ &nbsp;&nbsp;").append(string).append("<br>");
                }
                // The last <br> is removed so that the final tip is not followed by an empty line.
                tipBodyTv.setText(Html.fromHtml(builder.toString().replaceAll("<br>$", "")));
            } else {
                tipBodyTv.setText(Html.fromHtml(goods.tip));
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are opened here and closed in onPause.
        MobclickAgent.onResume(activity);
        boolean couponViable = TextUtils.isEmpty(goods.branchid);
        if (couponViable) {
            couponViable = !TextUtils.isEmpty(goods.branch_id);
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The store address and the store count both open the
        // full branch list, not only the branch that is shown.
        switch (v.getId()) {
            case R.id.tv_storeaddr:
                if (goods.branchesList != null && !goods.branchesList.isEmpty()) {
                    Intent intent = new Intent(activity, BranchDetailActivity.class);
                    intent.putExtra("branches", goods.branchesList);
                    startActivity(intent);
                }
                break;
            case R.id.tv_brandtel:
                // Reads back the number that bindGoods put in the view. The literal 无 is not
                // dialed.
                String strTel = brandTelTv.getText().toString().trim();

                if (!"无".equals(strTel)) {
                    IntentNavigator.dialPhone(activity, strTel);
                }
                break;

            case R.id.store_count_tv:
                if (goods.branchesList != null && !goods.branchesList.isEmpty()) {
                    Intent intent = new Intent(activity, BranchDetailActivity.class);
                    intent.putExtra("branches", goods.branchesList);
                    startActivity(intent);
                }
                break;
            case R.id.tv_look_good_detail:
                MobclickAgent.onEvent(activity, "goodsdetail_web");
                IntentNavigator.openGoodsIntro(activity, goods);
                break;
            case R.id.tv_keful_tel:
                MobclickAgent.onEvent(activity, "goodsdetail_tel");
                IntentNavigator.dialPhone(activity, "4001234567");
                break;
            case R.id.collect_btn:
                // The tag holds the collected flag set by onSuccess. Collected goods are removed
                // from favorites, others are added; both tasks receive the goods and the collect
                // button.
                if ((Boolean) collectBtn.getTag(R.id.collect_btn)) {// 已经收藏
                    RemoveFavoriteTask removeCollectTask = RoboGuice.getInjector(activity)
                            .getInstance(RemoveFavoriteTask.class);
                    removeCollectTask.execute(goods, collectBtn);
                } else {
                    CollectGoodsTask addColectTask = RoboGuice.getInjector(activity).getInstance(
                            CollectGoodsTask.class);
                    addColectTask.execute(goods, collectBtn);
                }
                break;
            case R.id.share_to_sina:
                // 分享
                shareGoods();

                PopupHelper.showShareDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 shares through the sina channel and any other item through
                        // tencent. Each path records shareChannel, so onActivityResult can repeat
                        // the share. A missing stored token is passed as an empty string.
                        if (which == 0) {
                            try {
                                String sina_acces_token = App.getPreferences().getString("sina_acces_token", "");
                                String expires_in = App.getPreferences().getString("sina_expires_in", "");
                                shareChannel = LoginType.sina.name();
                                ShareUtil.shareToWeibo(GoodsDetailActivity.this,
                                        LoginType.sina.name(), imageUrl, shareText,
                                        sina_acces_token, expires_in);
                                MobclickAgent.onEvent(activity, "goodsdetail_share_sina");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String tencent_oauth_token = App.getPreferences().getString(
                                        "tencent_oauth_token", "");
                                String tencent_oauth_token_secret = App.getPreferences().getString(
                                        "tencent_oauth_token_secret", "");
                                shareChannel = LoginType.tencent.name();
                                ShareUtil.shareToTencent(GoodsDetailActivity.this,
                                        LoginType.tencent.name(), imageUrl, shareText,
                                        tencent_oauth_token, tencent_oauth_token_secret);
                                MobclickAgent.onEvent(activity, "goodsdetail_share_tencent");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                break;
            case R.id.butn_buy:

                MobclickAgent.onEvent(activity, "goodsdetail_buy");

                // 判断是否登陆
                if (accountManager.isLoggedIn()) {
                    CheckStatusTask checkStatusTask = RoboGuice.getInjector(activity).getInstance(
                            CheckStatusTask.class);
                    checkStatusTask.execute(goods.goodsid);
                } else {
                    IntentNavigator.openLogin(activity);
                }
                break;
        }
    }

    /**
     * The back button sets the collect result before finishing, matching what onKeyDown does.
     */
    @Override
    protected void setupBackButton(Button back) {
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finishWithCollectResult();
                    finish();
                }
            });

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key after the same result handling. Every other key returns false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCollectResult();
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sets result 302 when the goods is not collected at the moment of leaving. When it is
     * collected, no result is set here. A null button skips both cases.
     */
    private void finishWithCollectResult() {
        if (collectBtn != null) {
            boolean collected = (Boolean) collectBtn.getTag(R.id.collect_btn);
            if (!collected) {
                setResult(302);
            }
        }
    }

    /**
     * For request 101, result 664317 starts the status check again. For any other request, result
     * 664316 rebuilds shareText and shares again on the channel saved in shareChannel. If no
     * channel was chosen, nothing is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            if (664317 == resultCode) {
                CheckStatusTask checkStatusTask = RoboGuice.getInjector(activity).getInstance(
                        CheckStatusTask.class);
                checkStatusTask.execute(goods.goodsid);
            }
        } else {
            if (resultCode == 664316) {
                shareGoods();

                if (LoginType.sina.name().equalsIgnoreCase(shareChannel)) {
                    try {
                        String sina_acces_token = App.getPreferences().getString("sina_acces_token", "");
                        String expires_in = App.getPreferences().getString("sina_expires_in", "");
                        ShareUtil.shareToWeibo(this, LoginType.sina.name(), imageUrl, shareText,
                                sina_acces_token, expires_in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (LoginType.tencent.name().equalsIgnoreCase(shareChannel)) {
                    try {
                        String tencent_oauth_token = App.getPreferences().getString("tencent_oauth_token", "");
                        String tencent_oauth_token_secret = App.getPreferences().getString(
                                "tencent_oauth_token_secret", "");
                        ShareUtil.shareToTencent(this, LoginType.tencent.name(), imageUrl,
                                shareText, tencent_oauth_token, tencent_oauth_token_secret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Fills a template with four positional args: city name, branch name, title and goodsid. The
     * template comes from the "share_goods" online config param, or the built-in one when that is
     * empty. The built-in one uses only args 2, 3 and 4.
     */
    private void shareGoods() {
        if (goods != null) {
            String share_templet = MobclickAgent.getConfigParams(activity, "share_goods");
            if (TextUtils.isEmpty(share_templet)) {
                share_templet = "推荐一个超赞的团购，【%2$s】%3$s，你也来看看吧。http://www.dealsite.example/goods/%4$s.html （下载优选手机版2.0 http://d.dealsite.example）";
            }

            String cityName = App.getPreferences().getString(PrefKeys.CITY_NAME_KEY, "");
            String branchName = "";
            if (goods.branchesList != null && !goods.branchesList.isEmpty()) {
                // When bindGoods recorded a storeId, the last branch with that storeid supplies
                // the name, and it stays empty if none match. Otherwise the first branch's name is
                // used.
                if (storeId != null) {
                    for (Branch branch : goods.branchesList) {
                        if (branch.storeid.equals(storeId)) {
                            branchName = branch.storename;
                        }
                    }
                } else {
                    branchName = goods.branchesList.get(0).storename;
                }
            }

            shareText = StringUtil.format(share_templet, cityName, branchName, goods.title,
                    goods.goodsid);

            Sink.release(share_templet, cityName, branchName);
        }
    }

    @Override
    public void onProgress(Void... value) {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Loads the goods again by goodsid. The task is handed this activity.
        GoodsDetailTask tuangouTask = RoboGuice.getInjector(activity).getInstance(
                GoodsDetailTask.class);
        tuangouTask.setDetailActivity(this);
        tuangouTask.execute(goods.goodsid);
    }

    @Override
    public void onError(Boolean result, Exception exception) {

    }

    /**
     * Receives the collected check started in onCreate. true sets the collected background and a
     * true tag, and false the opposite. onClick and finishWithCollectResult decide from this tag.
     */
    @Override
    public void onSuccess(Boolean result) {
        if (result) {
            collectBtn.setBackgroundResource(R.drawable.collected);
            collectBtn.setTag(R.id.collect_btn, true);
            LogUtils.debug("当前商品已经收藏!!");
        } else {
            collectBtn.setBackgroundResource(R.drawable.collect);
            collectBtn.setTag(R.id.collect_btn, false);
            LogUtils.debug("当前商品[ 没有 ]收藏!!");
        }
    }

    @Override
    public void onTaskStart() {
    }
}
