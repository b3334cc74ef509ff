/*
 * Exercises the deal detail screen against the stub backend. It covers opening a deal from the
 * deals tab, pull refresh, toggling favourites and the result codes left when leaving, the
 * favourites list, the share flow, the deal's web page and phone calls. rowOf drives DealsTest's
 * Beijing deals tab to find a goods row by id and returns the intent its click starts. open builds
 * a screen from such an intent and settles. startBackend empties the favourites store first, so
 * every test begins with no saved deals.
 */
package com.braberel.mobile.thousandsunny.module.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsIntroActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.MyCollectActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.AuthActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.ShareActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import unnamed.GoodsCollectStore;

/** Issue 4: the deal screen, favourites, sharing, the deal's web page and calls. */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
        // The favourites store comes from the RoboGuice injector of the application.
        GoodsCollectStore favourites = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(GoodsCollectStore.class);
        ArrayList<Goods> saved = favourites.getCollectedGoods(); // the database outlives a test
        // The null check covers getCollectedGoods returning no list at all.
        for (int i = 0; saved != null && i < saved.size(); i++) {
            favourites.removeCollect(saved.get(i));
        }
    }

    /** Clicks the goods' row in the deals tab (Beijing) and returns the intent it starts. */
    private static Intent rowOf(String goodsId) {
        // Builds the deals tab for city id 101.
        MainTabActivity main = DealsTest.dealsTab("101", "北京").get();
        ListView list = DealsTest.tab(main).findViewById(R.id.goods_listview);
        // Clicks the first row whose goodsid matches; with no match the test fails with the id.
        for (int i = 0; i < list.getCount(); i++) {
            if (goodsId.equals(((Goods) list.getItemAtPosition(i)).goodsid)) {
                DealsTest.clickRow(list, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + goodsId);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Settling after setup lets the screen's posted loads finish before the caller reads its
        // views.
        AppHost.settle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.settle();
    }

    private static void back(Activity screen) {
        // Only the key-down event is sent, straight to onKeyDown.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void rowOpensTheDealAndPullingRefreshesIt() {
        Intent intent = rowOf("1013");
        // The city id in the intent comes from the Beijing tab the row was clicked in.
        assertEquals("101", intent.getStringExtra("city_id"));
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        assertEquals("豆汁焦圈套餐", text(detail, R.id.tv_goodsname));
        assertEquals("12", text(detail, R.id.tv_cur_price));
        assertEquals("860人购", text(detail, R.id.tv_salescount));
        assertEquals("护国寺小吃(西单店)", text(detail, R.id.tv_storename));

        DealsTest.drag(detail.findViewById(R.id.goods_main_pull_refresh_view), 400);
        // One goods/detail request in total after opening and one 400-pixel drag.
        assertEquals(1, Backend.hits("goods/detail"));
    }

    @Test
    public void collectTogglesAndLeavingAnUncollectedDealReturns302() {
        Intent intent = rowOf("1013");
        click(open(GoodsDetailActivity.class, intent), R.id.collect_btn);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        // Reopening with the same intent finds the deal already saved; the button's tag keyed by
        // its own id is true.
        assertEquals(true, detail.findViewById(R.id.collect_btn).getTag(R.id.collect_btn));
        click(detail, R.id.collect_btn);
        assertEquals("移除收藏成功", ShadowToast.getTextOfLatestToast());
        back(detail);
        // Leaving after uncollecting sets result code 302 and finishes the screen.
        assertEquals(302, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myFavouritesListsOpensAndReloadsAfterRemoval() {
        click(open(GoodsDetailActivity.class, rowOf("1013")), R.id.collect_btn);
        MyCollectActivity mine = open(MyCollectActivity.class, null);
        ListView list = mine.findViewById(R.id.collect_goods_listview);
        assertEquals("1013", DealsTest.ids(list));

        DealsTest.clickRow(list, 0);
        IntentForResult next = shadowOf(mine).getNextStartedActivityForResult();
        // The favourites list opens a deal for result with request code 476.
        assertEquals(476, next.requestCode);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, next.intent);
        click(detail, R.id.collect_btn);
        back(detail);
        // The detail screen's result code is fed back to the list, which reloads and shows its
        // empty tip.
        shadowOf(mine).receiveResult(next.intent, shadowOf(detail).getResultCode(), null);
        AppHost.settle();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tips).getVisibility());
        assertEquals("没有已收藏的商品。", text(mine, R.id.tips_context));
        back(mine);
        // Leaving the favourites screen sets result code 664304.
        assertEquals(664304, shadowOf(mine).getResultCode());
    }

    @Test
    public void refreshReplacesTheSavedFavouriteCopy() {
        Intent intent = rowOf("1013");
        Goods stale = (Goods) intent.getSerializableExtra("goods");
        // The intent carries a goods copy whose name is changed here, so the saved favourite
        // starts out stale.
        stale.goodsname = "旧名称";
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent(intent).putExtra("goods", stale));
        click(detail, R.id.collect_btn);
        DealsTest.drag(detail.findViewById(R.id.goods_main_pull_refresh_view), 400);
        assertEquals("豆汁焦圈套餐", text(detail, R.id.tv_goodsname));

        ListView list = open(MyCollectActivity.class, null).findViewById(R.id.collect_goods_listview);
        // After the refresh the favourites list holds one row with the server's name, so the saved
        // copy was replaced rather than added.
        assertEquals(1, list.getCount());
        assertEquals("豆汁焦圈套餐", ((Goods) list.getItemAtPosition(0)).goodsname);
    }

    @Test
    public void shareSignsInFirstThenPostsWithTheStoredSinaToken() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, rowOf("1013"));
        click(detail, R.id.share_to_sina);
        // Item 0 is chosen; with no stored token it starts AuthActivity for result instead of
        // sharing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult auth = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), auth.intent.getComponent().getClassName());

        // With a token and expiry in the prefs, the same choice opens ShareActivity directly.
        App.getPrefs().edit().putString("sina_acces_token", "WB-TOKEN-0001").putString("sina_expires_in", "7776000").commit();
        click(detail, R.id.share_to_sina);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The share text contains the store name and the deal name.
        assertTrue(next.getStringExtra("text").contains("【护国寺小吃(西单店)】护国寺小吃 豆汁焦圈套餐"));
        ShareActivity share = open(ShareActivity.class, next);
        click(share, R.id.btnSend);
        // Sending makes one request to api.weibo.com, then shows the success toast and finishes.
        assertEquals(1, Backend.hits("api.weibo.com"));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void lookAtDetailLoadsTheDealsWebPage() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, rowOf("1013"));
        click(detail, R.id.tv_look_good_detail);
        GoodsIntroActivity intro = open(GoodsIntroActivity.class, shadowOf(detail).getNextStartedActivity());
        String url = shadowOf((WebView) intro.findViewById(R.id.goods_intro_web_view)).getLastLoadedUrl();
        // The web view loads a page whose path ends with the goods id.
        assertTrue(url, url.endsWith("/goods_detail/1013.html"));
    }

    @Test
    public void callsDialTheHotlineAndTheStoreButNotANumberlessStore() {
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, rowOf("1013"));
        click(detail, R.id.tv_keful_tel);
        // The hotline and the store's branchtel each start a tel: intent.
        assertEquals("tel:4001234567", shadowOf(detail).getNextStartedActivity().getDataString());
        click(detail, R.id.tv_brandtel);
        assertEquals("tel:010-6131-5032", shadowOf(detail).getNextStartedActivity().getDataString());

        Goods goods = new Goods();
        goods.goodsid = "1013";
        goods.branchesList = new ArrayList<Branch>();
        goods.branchesList.add(new Branch());
        // A store whose branchtel is "无" starts no intent when its call button is clicked.
        goods.branchesList.get(0).branchtel = "无";
        detail = open(GoodsDetailActivity.class,
                new Intent(detail, GoodsDetailActivity.class).putExtra("goods", goods).putExtra("city_id", "101"));
        click(detail, R.id.tv_brandtel);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
