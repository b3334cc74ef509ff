/*
 * Walks a deal under Robolectric against Backend, from its detail screen through the order form,
 * the pay screen and the SMS phone check to the payment result. Helpers chain the screens: detail
 * opens the goods detail, buy clicks its buy button and opens the order form, and pay submits that
 * form and opens the pay screen. phoneCheck then runs the SMS check and hands its result back.
 * Each screen is built from the intent the previous one started, and a user must already be logged
 * in for buy and pay to reach the order form.
 */
package com.braberel.mobile.thousandsunny.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.android.app.AlipayApp;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.mobile.thousandsunny.module.pay.activitys.BuyActivity;
import com.braberel.mobile.thousandsunny.module.pay.activitys.CheckMobileActivity;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayActivity;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayForWebView;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayResultActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import unnamed.AppConfig;
import unnamed.LoginType;
import unnamed.OrderCacheEntry;
import unnamed.PrefKeys;
import unnamed.RefundService;
import unnamed.UserService;

/** Issue 8: buying a deal, the phone check and paying by wallet, Alipay app and Alipay WAP. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    private static void login(String tel, String password) throws Exception {
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(UserService.class)
                .login(tel, password, LoginType.brabeRel);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and settle lets the screen's first requests finish
        // before it is returned.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.settle();
        return screen;
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void click(Activity screen, int id) {
        // Every click settles, so the click's effects, network work included, are done before the
        // caller checks.
        screen.findViewById(id).performClick();
        AppHost.settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static GoodsDetailActivity detail(String goodsId) {
        // Only the goods id and city 101 are passed in the intent.
        Goods goods = new Goods();
        goods.goodsid = goodsId;
        return open(GoodsDetailActivity.class, new Intent().putExtra("goods", goods).putExtra("city_id", "101"));
    }

    /** The deal's buy button of a logged-in user: the order form. */
    private static BuyActivity buy(String goodsId) {
        GoodsDetailActivity detail = detail(goodsId);
        click(detail, R.id.butn_buy);
        BuyActivity buy = open(BuyActivity.class, next(detail, BuyActivity.class));
        // Focus is put on the count box. countBoxAtZeroOrEmptyFallsBackToOne clears it to see the
        // box reset.
        shadowOf(buy).setCurrentFocus(buy.findViewById(R.id.count));
        return buy;
    }

    /** Submits the order form of one unit: the pay screen. */
    private static PayActivity pay(String goodsId) {
        BuyActivity buy = buy(goodsId);
        // Submitting with the default count of one starts the pay screen.
        click(buy, R.id.go_pay_btn);
        return open(PayActivity.class, next(buy, PayActivity.class));
    }

    @Test
    public void buyButtonAsksForLoginThenOpensTheOrderForm() {
        GoodsDetailActivity detail = detail("1001");
        click(detail, R.id.butn_buy);
        IntentForResult gate = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        // Without a session, the buy button starts login for a result with request code 101.
        assertEquals(101, gate.requestCode);

        LoginActivity login = open(LoginActivity.class, gate.intent);
        ((TextView) login.findViewById(R.id.username_tv)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password_et)).setText("123456");
        click(login, R.id.loginbtn);
        // A successful login finishes with 664317. That result is handed back to the detail
        // screen, which then starts the order form.
        assertEquals(664317, shadowOf(login).getResultCode());
        shadowOf(detail).receiveResult(gate.intent, 664317, null);
        AppHost.settle();

        CheckStatus order = (CheckStatus) next(detail, BuyActivity.class).getSerializableExtra("goods_detail");
        assertEquals("1001", order.goods.goodsid);
        assertEquals("13800000001", order.tel);
        // The order handed on carries the goods, the user's phone and the wallet balance of 120.5.
        assertEquals(120.5, order.balance, 0.001);
    }

    @Test
    public void quantityKeepsTheTotalInStepAndSubmitChoosesThePayType() throws Exception {
        login("13800000001", "123456");
        BuyActivity buy = buy("1002");
        click(buy, R.id.add);
        click(buy, R.id.add);
        // Two adds from one give three units at 88 each, 264.00. One cut leaves two, 176.00.
        assertEquals("264.00元", text(buy, R.id.total));
        click(buy, R.id.cut);
        assertEquals("2", text(buy, R.id.count));
        assertEquals("176.00元", text(buy, R.id.total));

        click(buy, R.id.go_pay_btn);
        CheckStatus order = (CheckStatus) next(buy, PayActivity.class).getSerializableExtra("goods_detail");
        assertEquals(2, order.count);
        // The order carries pay type 1 and 55.5, which is 176 minus the 120.5 balance.
        assertEquals(1, order.pay_type);
        assertEquals(55.5, order.pay_prices, 0.001);
    }

    @Test
    public void allowanceCountsEarlierPurchasesAndCapsTheCount() throws Exception {
        login("13800000001", "123456");
        BuyActivity buy = buy("1001");
        for (int i = 0; i < 3; i++) {
            click(buy, R.id.add);
        }
        // Three adds stop at a count of 3 with the per-person limit toast. Typing 9 is also put
        // back to 3, and the total is 3 × 168 = 504.00.
        assertEquals("3", text(buy, R.id.count));
        assertEquals("每人最多可购买3份", ShadowToast.getTextOfLatestToast());
        ((TextView) buy.findViewById(R.id.count)).setText("9");
        assertEquals("3", text(buy, R.id.count));
        assertEquals("504.00元", text(buy, R.id.total));
    }

    @Test
    public void countBoxAtZeroOrEmptyFallsBackToOne() throws Exception {
        login("13800000001", "123456");
        BuyActivity buy = buy("1002");
        ((TextView) buy.findViewById(R.id.count)).setText("0");
        // While the box has focus, a cut on 0 leaves it at 0. Once focus is gone, a click on the
        // page body resets it to 1.
        click(buy, R.id.cut);
        assertEquals("0", text(buy, R.id.count));
        shadowOf(buy).setCurrentFocus(null);
        click(buy, R.id.page_body);
        assertEquals("1", text(buy, R.id.count));

        ((TextView) buy.findViewById(R.id.count)).setText("");
        // An empty box is submitted as one unit, for a total of 88.
        click(buy, R.id.go_pay_btn);
        CheckStatus order = (CheckStatus) next(buy, PayActivity.class).getSerializableExtra("goods_detail");
        assertEquals(1, order.count);
        assertEquals(88, order.total, 0.001);
    }

    @Test
    public void payScreenShowsAnOrderWithoutGoods() {
        CheckStatus order = new CheckStatus();
        order.count = 1;
        order.pay_type = 3;
        PayActivity pay = open(PayActivity.class, new Intent().putExtra("goods_detail", order));
        // With no goods in the order, the price field is left empty and the pay screen stays open.
        assertEquals("", text(pay, R.id.current_price));
        assertFalse(pay.isFinishing());
    }

    /**
     * Pay on a screen that needs the SMS check: gets the code, types it (or the given wrong one),
     * confirms and hands the check's result back to the pay screen.
     */
    private static CheckMobileActivity phoneCheck(PayActivity pay, String wrongCode) {
        click(pay, R.id.pay_btn);
        IntentForResult check = shadowOf(pay).getNextStartedActivityForResult();
        // The check screen is started for a result, and next also asserts its class.
        next(pay, CheckMobileActivity.class);
        CheckMobileActivity sms = open(CheckMobileActivity.class, check.intent);
        click(sms, R.id.get_mobile_code_btn);
        // Backend keeps the last code sent to the number in the intent's mobile extra.
        String code = Backend.lastSmsCode(check.intent.getStringExtra("mobile"));
        if (wrongCode != null && wrongCode.equals(code)) {
            // A wrong code equal to the real one would pass, so a different fixed code is used
            // instead.
            wrongCode = "111111";
        }
        ((TextView) sms.findViewById(R.id.input_mobile_code_et)).setText(wrongCode == null ? code : wrongCode);
        click(sms, R.id.affirm_pay_btn);
        assertTrue(sms.isFinishing());
        // Only the result code is passed back, with no data.
        shadowOf(pay).receiveResult(check.intent, shadowOf(sms).getResultCode(), null);
        AppHost.settle();
        return sms;
    }

    @Test
    public void walletPaymentAfterTheSmsCheckOfThePhone() throws Exception {
        login("13800000001", "123456");
        PayActivity pay = pay("1002");
        CheckMobileActivity sms = phoneCheck(pay, null);
        // After the code request, the get-code button is disabled. The right code finishes with
        // 664310, and Backend records no call on the checkAuthCode path.
        assertFalse(sms.findViewById(R.id.get_mobile_code_btn).isEnabled());
        assertEquals(664310, shadowOf(sms).getResultCode());
        assertEquals(0, Backend.hits("http:mobile.deals.example/thousandsunny/thousandsunny/sys/checkAuthCode"));
        next(pay, PayResultActivity.class);
        // Opening the order form again shows the balance after paying 88 out of 120.5: 32.5.
        CheckStatus after = (CheckStatus) buy("1002").getIntent().getSerializableExtra("goods_detail");
        assertEquals(32.5, after.balance, 0.001);
    }

    @Test
    public void wrongSmsCodeReturnsUnverifiedAndPayStays() throws Exception {
        login("13800000001", "123456");
        PayActivity pay = pay("1002");
        CheckMobileActivity sms = phoneCheck(pay, "000000");
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        // A wrong code finishes with 664309, the pay screen starts nothing and the flag preference
        // stays unset.
        assertEquals(664309, shadowOf(sms).getResultCode());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertNull(App.getPreferences().getString("flag", null));
    }

    @Test
    public void balanceTooLowRefusesTheWalletPayment() throws Exception {
        login("13800000002", "abcdef");
        PayActivity pay = pay("1013");
        // The second user's balance cannot cover deal 1013, so the wallet payment is refused with
        // a toast and nothing starts.
        click(pay, R.id.pay_btn);
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /** Pays deal 1013 by the given Alipay option with the Alipay app already on the device. */
    private static PayActivity alipay(int option) throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.alipay.android.app";
        // Registers a package under the payment app's name, so the pay screen finds the app
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        return payBy(option);
    }

    private static PayActivity payBy(int option) throws Exception {
        // The second user and deal 1013 are used, and the radio option picked below decides how to
        // pay.
        login("13800000002", "abcdef");
        PayActivity pay = pay("1013");
        ((RadioGroup) pay.findViewById(R.id.alipay_type)).check(option);
        click(pay, R.id.pay_btn);
        return pay;
    }

    @Test
    public void alipayAppPaymentOpensTheResult() throws Exception {
        // Tells AlipayApp to report the next order as paid, so the pay screen goes on to the
        // result.
        AlipayApp.payNextOrder();
        next(alipay(R.id.alipay), PayResultActivity.class);
    }

    @Test
    public void alipayAppOffersTheBundledInstallerThenItsUnpaidAnswerKeepsThePayScreen() throws Exception {
        AppConfig.initCachePaths(RuntimeEnvironment.getApplication()); // as the main tabs do: the SD card is mounted
        PayActivity pay = payBy(R.id.alipay);
        // Without the app installed, the pay screen makes one request to the payment host and
        // offers to install the bundled copy. Accepting starts an install intent for a file under
        // the cache directory.
        assertEquals(1, Backend.hits("msp.alipay.com"));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.confirm_install), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent install = shadowOf(pay).getNextStartedActivity();
        assertTrue(install.getData().getPath().startsWith(pay.getCacheDir().getPath()));
        // AppHost.install carries out that install, so the next click finds the app.
        AppHost.install(install);

        click(pay, R.id.pay_btn);
        // One pay/alipay request is made. The app's answer is unpaid, so nothing starts, the
        // screen stays open and no dialog is left showing.
        assertEquals(1, Backend.hits("pay/alipay"));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alipayWapPaysInTheCashierPage() throws Exception {
        PayActivity pay = alipay(R.id.alipay_wap);
        // The app makes no request to the WAP gateway path. It starts PayForWebView for a result
        // instead.
        assertEquals(0, Backend.hits("http:wappaygw.alipay.com/service/rest.htm"));
        IntentForResult web = shadowOf(pay).getNextStartedActivityForResult();
        PayForWebView page = open(PayForWebView.class, web.intent);
        WebView view = page.findViewById(R.id.WebView01);
        String cashier = shadowOf(view).getLastLoadedUrl();
        // Before payment the cashier page answers without a redirect, and a page start does not
        // finish the screen.
        assertNull(redirectOf(cashier));
        shadowOf(view).getWebViewClient().onPageStarted(view, cashier, null);
        assertFalse(page.isFinishing());

        // Once order P1 is marked paid, the cashier redirects. Offering that URL to the client
        // finishes the page, whose result and data go back to the pay screen, which then opens the
        // result.
        assertTrue(Backend.alipayPaid("P1"));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirectOf(cashier));
        assertTrue(page.isFinishing());
        shadowOf(pay).receiveResult(web.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        next(pay, PayResultActivity.class);
    }

    /** Where the cashier page sends the WebView, or null when it stays. */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of the first answer is read. It is
        // null when the page does not redirect.
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }

    @Test
    public void resultClearsTheOrderCacheAndItsButtonOpensMyOrders() throws Exception {
        login("13800000001", "123456");
        RefundService orders = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(RefundService.class);
        OrderCacheEntry cached = new OrderCacheEntry();
        // The cache entry is stored under the current local user id. hasCachedOrders is true
        // before the result screen opens and false after.
        cached.user_id = App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0);
        cached.json = "{}";
        orders.saveOrderCache(cached);
        assertTrue(orders.hasCachedOrders(false));

        PayResultActivity result = open(PayResultActivity.class, new Intent());
        assertFalse(orders.hasCachedOrders(false));
        click(result, R.id.go_to_tuan_btn);
        // The button sends a broadcast with the main-tab action and show set to my_order, starts
        // the main screen and finishes.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("mobile.braberel.com.MAINTAB", broadcast.getAction());
        assertEquals("my_order", broadcast.getStringExtra("show"));
        next(result, MainTabActivity.class);
        assertTrue(result.isFinishing());
    }
}
