/*
 * Exercises the My tab and the screens behind it under Robolectric against Backend: order list,
 * order detail, refund, favourites, wallet and order history. Tests log in by calling UserService
 * from the RoboGuice injector directly. Each screen is built with open, and the intent it starts
 * is taken with next or clickOrder and fed to the following screen, so every hop between screens
 * is explicit. Results coming back are delivered by hand through receiveResult. AppHost.settle
 * after each step lets background loads and posted work finish before the checks.
 */
package com.braberel.mobile.thousandsunny.module.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.ad.activitys.RecommendedAppActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.*;
import com.braberel.mobile.thousandsunny.module.sys.activitys.MoreActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import roboguice.RoboGuice;
import unnamed.GoodsCollectStore;
import unnamed.LoginType;
import unnamed.UserService;
import unnamed.WalletItem;

/** Issue 7: the My tab and the order, refund, wallet and history screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @Before
    public void startBackend() {
        Backend.start();
        // Emptied before each test so orders, wallets and hit counts start from the seeded data.
        // expiredSessionLogsOutAndAsksToLogInAgain calls it again mid-test.
        Backend.reset();
    }

    public static void login(String name, String password) throws Exception {
        // Logs in without the login screen, through the same UserService the screens get from the
        // injector, so the session is already stored when a screen opens.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(UserService.class)
                .login(name, password, LoginType.brabeRel);
    }

    private static void loginU1() throws Exception {
        login("13800000001", "123456");
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and settle lets the first loads finish. A null
        // intent is passed for screens built without extras.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        AppHost.settle();
        return screen;
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent next(Activity from, Class<?> type) {
        // Consumes the next started intent, so a second call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static MainTabActivity myTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // After the switch to tab index 2, the My tab, settle lets its rows load.
        AppHost.settle();
        return main;
    }

    private static ListView orderList() {
        // Opens a fresh order list screen on each call and returns its list view.
        return open(MyOrderListActivity.class, null).get().findViewById(android.R.id.list);
    }

    /** Clicks the row of the order and returns the detail screen it starts. */
    private static Intent clickOrder(ListView list, String orderId) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by trxOrderId, and the started intent is read from the activity
            // that owns the list.
            if (orderId.equals(((TrxorderGoods) list.getItemAtPosition(i)).trxOrderId)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf((Activity) list.getContext()).getNextStartedActivity();
            }
        }
        // Reached only when no row carries that order id.
        throw new AssertionError("no row " + orderId);
    }

    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, a small move to 60, then to 800 and released there: a long downward drag,
        // with events spaced 50 ms apart.
        float[] ys = {10, 60, 800, 800};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
        AppHost.settle();
    }

    @Test
    public void myRowsAskForLoginFirstThenOpenTheirScreens() throws Exception {
        MainTabActivity main = myTab();
        main.findViewById(R.id.item_order_rl).performClick();
        // Before login, each row starts the login screen for a result, with a request code per
        // row: 474 for orders and 475 for the wallet.
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(474, login.requestCode);
        main.findViewById(R.id.item_wallege_rl).performClick();
        assertEquals(475, shadowOf(main).getNextStartedActivityForResult().requestCode);

        loginU1();
        main.findViewById(R.id.item_order_rl).performClick();
        // After login the order row still starts for a result, now with code 477. peek leaves the
        // intent queued, so next below can check its class.
        assertEquals(477, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        next(main, MyOrderListActivity.class);
        // The wallet and favourites rows now start their own screens.
        main.findViewById(R.id.item_wallege_rl).performClick();
        next(main, WallegeHistoryActivity.class);
        main.findViewById(R.id.item_collect_rl).performClick();
        next(main, MyCollectActivity.class);
    }

    @Test
    public void recommendedAppImageOpensTheOnlineLinkInAWebView() {
        MainTabActivity main = myTab();
        // The image starts the recommended app screen, whose WebView loads a fixed address.
        main.findViewById(R.id.recommended_app).performClick();
        Intent intent = next(main, RecommendedAppActivity.class);
        RecommendedAppActivity app = open(RecommendedAppActivity.class, intent).get();
        WebView web = app.findViewById(R.id.recommended_app_web_view);
        assertEquals("http://mobile.example/app/recommend.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void couponsRefreshAndOfferRefundOnlyForRefundableUnusedVouchers() throws Exception {
        loginU1();
        ListView list = orderList();
        // The seeded user has three orders.
        assertEquals(3, list.getCount());

        // Adds an order T6 with one voucher of status S on the backend. It only shows after the
        // pull below reloads the list, giving four rows.
        Backend.add("orders", "{\"id\":\"T6\",\"user\":\"u1\",\"goodsId\":\"1004\",\"price\":10.0,\"balancePaid\":0,"
                + "\"createDate\":\"2024-06-01 10:00:00\",\"loseDate\":\"2030-12-31 23:59:59\","
                + "\"vouchers\":[{\"id\":\"T6-1\",\"code\":\"812345670099\",\"status\":\"S\"}]}");
        pull(((Activity) list.getContext()).findViewById(R.id.main_pull_refresh_view));
        assertEquals(4, list.getCount());

        OrderDetailActivity notRefundable = open(OrderDetailActivity.class, clickOrder(list, "T6")).get();
        // T6's detail hides the refund button, while T1's detail shows it and lists its two
        // vouchers.
        assertEquals(View.GONE, notRefundable.findViewById(R.id.order_detail_tuikuan).getVisibility());
        OrderDetailActivity refundable = open(OrderDetailActivity.class, clickOrder(list, "T1")).get();
        assertEquals(View.VISIBLE, refundable.findViewById(R.id.order_detail_tuikuan).getVisibility());
        assertEquals(2, ((ListView) refundable.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void orderDetailListsUnusedVouchersFirstInOrderAndRefundsAnOrderWithoutSubOrders() throws Exception {
        loginU1();
        ListView list = orderList();
        ListView vouchers = open(OrderDetailActivity.class, clickOrder(list, "T2")).get().findViewById(R.id.listview);
        String ids = "";
        for (int i = 0; i < vouchers.getCount(); i++) {
            // Each id gets a trailing space, hence the trailing space in the expected string; the
            // detail keeps the vouchers in this order.
            ids += ((TrxorderGoods) vouchers.getItemAtPosition(i)).trxorderGoodsId + " ";
        }
        assertEquals("T2-1 T2-2 T2-3 ", ids);

        Intent intent = clickOrder(list, "T1");
        // The order extra is taken out, its sub-order list replaced by an empty one and put back,
        // to reach an order without sub-orders.
        TrxorderGoods order = (TrxorderGoods) intent.getSerializableExtra("trxorderGoods");
        order.orders = new ArrayList<TrxorderGoods>();
        OrderDetailActivity detail = open(OrderDetailActivity.class, intent.putExtra("trxorderGoods", order)).get();
        detail.findViewById(R.id.order_detail_tuikuan).performClick();
        // Without sub-orders, the refund screen still receives one entry in its orders extra.
        assertNotNull("the refund screen opens", shadowOf(detail).peekNextStartedActivity());
        assertEquals(1, ((ArrayList<?>) next(detail, RefundActivity.class).getSerializableExtra("orders")).size());
    }

    @Test
    public void removingTheLastFavouriteEmptiesMyFavourites() throws Exception {
        loginU1();
        Goods goods = ((TrxorderGoods) orderList().getItemAtPosition(0)).goods;
        GoodsCollectStore favourites = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(GoodsCollectStore.class);
        // The favourite is added through the same store the screen uses, before the screen opens,
        // so the list starts with one row.
        favourites.addCollect(goods);
        MyCollectActivity mine = open(MyCollectActivity.class, null).get();
        ListView list = mine.findViewById(R.id.collect_goods_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(mine).getNextStartedActivityForResult().intent;
        // The favourite is removed while the detail screen is open. Delivering result 302 then
        // makes the favourites screen reload, leaving the list empty.
        favourites.removeCollect(goods);
        shadowOf(mine).receiveResult(detail, 302, null);
        AppHost.settle();
        assertEquals(0, list.getCount());
    }

    /** The detail screen of T2 (two unused vouchers) after a click on its refund button. */
    private static ActivityController<OrderDetailActivity> refundT2() throws Exception {
        // T2 has two unused vouchers. Clicking refund starts the refund screen, which callers read
        // with next.
        loginU1();
        ActivityController<OrderDetailActivity> detail = open(OrderDetailActivity.class, clickOrder(orderList(), "T2"));
        detail.get().findViewById(R.id.order_detail_tuikuan).performClick();
        return detail;
    }

    private static RefundActivity refund(Intent intent, int... rows) {
        RefundActivity refund = open(RefundActivity.class, intent).get();
        ListView goods = refund.findViewById(R.id.listview);
        // getChildAt counts laid-out child views, so each row number must be on screen after
        // setup. The CheckBox in that row marks its voucher.
        for (int row : rows) {
            ((CheckBox) goods.getChildAt(row).findViewById(R.id.refund_voucher_code)).setChecked(true);
        }
        ((CheckBox) refund.findViewById(R.id.refund_type_2)).setChecked(true);
        // refund_type_2 is checked as the reason before submitting, so only the chosen rows vary
        // between calls.
        refund.findViewById(R.id.order_detail_tuikuan).performClick();
        AppHost.settle();
        return refund;
    }

    @Test
    public void refundNeedsGoodsAndReasonThenReturnsTheOrderWithoutRefundButton() throws Exception {
        ActivityController<OrderDetailActivity> detail = refundT2();
        Intent intent = next(detail.get(), RefundActivity.class);

        RefundActivity refund = open(RefundActivity.class, intent).get();
        // With nothing checked, submitting asks for at least one voucher. With a voucher but no
        // reason, it asks for a reason.
        refund.findViewById(R.id.order_detail_tuikuan).performClick();
        assertEquals("请至少选择一个退款商品", ShadowToast.getTextOfLatestToast());
        ListView goods = refund.findViewById(R.id.listview);
        assertEquals(2, goods.getCount());
        ((CheckBox) goods.getChildAt(0).findViewById(R.id.refund_voucher_code)).setChecked(true);
        refund.findViewById(R.id.order_detail_tuikuan).performClick();
        assertEquals("请至少选择一种退款理由", ShadowToast.getTextOfLatestToast());

        // A fresh refund screen built from the same intent, with both vouchers and a reason,
        // succeeds with result 664306.
        refund = refund(intent, 0, 1);
        assertEquals(664306, shadowOf(refund).getResultCode());
        Intent data = shadowOf(refund).getResultIntent();
        // The result is handed to the detail screen between pause and resume, as when returning
        // from the refund screen. The detail then hides its refund button, and going back gives
        // 664304.
        detail.pause();
        shadowOf(detail.get()).receiveResult(intent, 664306, data);
        detail.resume();
        AppHost.settle();
        assertEquals(View.GONE, detail.get().findViewById(R.id.order_detail_tuikuan).getVisibility());
        detail.get().findViewById(R.id.title_go_back_btn).performClick();
        assertEquals(664304, shadowOf(detail.get()).getResultCode());

        // A new order list shows T2 first with status R, and Backend saw only the one list request
        // made by refundT2, so this list came from the cache.
        TrxorderGoods cached = (TrxorderGoods) orderList().getItemAtPosition(0);
        assertEquals("T2", cached.trxOrderId);
        assertEquals("the refund rewrote the order cache", "R", cached.goodsTrxStatus);
        assertEquals("the list came from the cache", 1, Backend.hits("order/listV2"));
    }

    @Test
    public void refundWithAVoucherAlreadyRefundedReportsItAndReturns664305() throws Exception {
        Intent intent = next(refundT2().get(), RefundActivity.class);
        // The first refund returns voucher row 1 alone.
        RefundActivity first = refund(intent, 1);
        assertEquals(664306, shadowOf(first).getResultCode());
        TrxorderGoods refunded = (TrxorderGoods) ((ListView) first.findViewById(R.id.listview)).getItemAtPosition(1);

        // The second screen is built from the same intent and again submits row 1. The refusal
        // shows in a dialog that names that voucher's id in brackets.
        RefundActivity stale = refund(intent, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("[" + refunded.trxorderGoodsId + "]"));
        // split yields one more piece than the phrase's occurrences, so subtracting one counts
        // them: the failure is reported once.
        assertEquals(message, 1, message.split("退款失败").length - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the dialog button posted, which finishes the screen
        // with 664305 and the order extra.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(664305, shadowOf(stale).getResultCode());
        assertNotNull(shadowOf(stale).getResultIntent().getSerializableExtra("trxorderGoods"));
    }

    @Test
    public void expiredSessionLogsOutAndAsksToLogInAgain() throws Exception {
        loginU1();
        // Resetting Backend after login makes the next order request fail as an expired session.
        // The app then removes the stored uuid and shows the timeout text in its tips panel.
        Backend.reset();
        Activity list = (Activity) orderList().getContext();
        assertNull(App.getPreferences().getString("uuid", null));
        assertEquals("用户超时,需要重新登录", ((TextView) list.findViewById(R.id.tips_context)).getText().toString());
    }

    @Test
    public void merchantCodeOfAThirdPartyOrderIsSentBySms() throws Exception {
        loginU1();
        OtherOrderDetailActivity other = open(OtherOrderDetailActivity.class, clickOrder(orderList(), "T3")).get();
        ListView codes = other.findViewById(R.id.listview);
        // The get-code button of the first code row of the third-party order T3 has the merchant
        // code sent by SMS to the logged-in phone.
        codes.getChildAt(0).findViewById(R.id.get_code_btn).performClick();
        AppHost.settle();
        assertEquals("获取商家验证码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.lastSms("13800000001").contains("KTV6688"));
    }

    @Test
    public void walletShowsBalanceAndEachExpiringAmountSoonestFirst() throws Exception {
        loginU1();
        // The wallet entry of 3.0 is added to the seeded 120.5, giving the 123.50 shown. The
        // expiry list then has two entries, and the added one comes first because it expires
        // sooner.
        Backend.add("wallets", "{\"user\":\"u1\",\"amount\":3.0,\"loseDate\":\"2029-01-01\"}");
        MainTabActivity main = myTab();
        main.findViewById(R.id.item_wallege_rl).performClick();
        WallegeHistoryActivity wallet = open(WallegeHistoryActivity.class, next(main, WallegeHistoryActivity.class)).get();
        assertTrue(((TextView) wallet.findViewById(R.id.my_wallege_tv)).getText().toString().contains("123.50"));
        ListView lose = wallet.findViewById(R.id.wallege_lv);
        assertEquals(2, lose.getCount());
        assertEquals("3.00", ((WalletItem) lose.getItemAtPosition(0)).sum);
        assertEquals("2030-06-30", ((WalletItem) lose.getItemAtPosition(1)).loseDate);
    }

    @Test
    public void walletWithoutExpiringMoneyHidesTheExpiryList() throws Exception {
        // The second user has no wallet money, so the balance reads 0.00 and the expiry list title
        // is hidden.
        login("13800000002", "abcdef");
        WallegeHistoryActivity wallet = open(WallegeHistoryActivity.class, null).get();
        assertTrue(((TextView) wallet.findViewById(R.id.my_wallege_tv)).getText().toString().contains("0.00"));
        assertEquals(View.GONE, wallet.findViewById(R.id.wallege_title).getVisibility());
    }

    @Test
    public void historyListsUsedRefundedAndExpiredVouchersOnceAfterComingBack() throws Exception {
        loginU1();
        MainTabActivity main = myTab();
        // Reaches history through the settings button, then the history row on the More screen.
        main.findViewById(R.id.go_setting_btn).performClick();
        MoreActivity more = open(MoreActivity.class, next(main, MoreActivity.class)).get();
        more.findViewById(R.id.view_history_order).performClick();
        ActivityController<OrderHistoryActivity> history = open(OrderHistoryActivity.class, next(more, OrderHistoryActivity.class));
        // Pause and resume make the screen load again as on coming back. Each of the three lists
        // must still hold exactly one voucher, not a repeat.
        history.pause().resume();
        AppHost.settle();

        OrderHistoryActivity screen = history.get();
        // The balance has a no-break space before the unit.
        assertTrue(((TextView) screen.findViewById(R.id.my_balance_tv)).getText().toString().contains("120.5\u00a0元"));
        int[] lists = {R.id.order_used_list, R.id.order_refund_list, R.id.order_past_due_list};
        String[] vouchers = {"T1-2", "T5-1", "T4-1"};
        for (int i = 0; i < lists.length; i++) {
            ListView list = screen.findViewById(lists[i]);
            assertEquals(1, list.getCount());
            assertEquals(vouchers[i], ((TrxorderGoods) list.getItemAtPosition(0)).trxorderGoodsId);
        }
        // The refund button switches which list is visible: the refunded list shows and the used
        // list hides.
        screen.findViewById(R.id.order_refund_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_refund_list).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.order_used_list).getVisibility());
    }
}
