/*
 * Runs the account screens end to end against Backend: log in, register with an SMS code, recover
 * a password by SMS, bind a mobile to a session, and sign in with a third party through
 * AuthActivity's WebView. Helpers build activities from intents, type into fields and click,
 * always settling afterwards. follow returns the intent a button started, so the next screen can
 * be built from it and its result relayed back. Sessions are checked through the uuid preference
 * and through UserService taken from the RoboGuice injector. SMS codes and passwords are read back
 * with Backend.lastSmsCode and lastSms, and refusals are checked through the latest toast text.
 */
package com.braberel.mobile.thousandsunny.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.user.activitys.AuthActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.BoundMobileActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.FindPasswordActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.mobile.thousandsunny.module.user.activitys.RegisterActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import unnamed.AppConfig;
import unnamed.BindPhoneCodeTask;
import unnamed.ErrorMessages;
import unnamed.HttpHelper;
import unnamed.UserService;

/** Issue 6: log in, register, forgot password, bind a mobile, QQ/Sina sign-in, Tencent authorize. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent is allowed; the login, register and bind tests open their first screen
        // without one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppHost.settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String uuid() {
        // Null means no session is stored; tests expect null after a refusal and a non-empty value
        // after a success.
        return App.getPreferences().getString("uuid", null);
    }

    private static UserService users() {
        // UserService comes from the application-level injector, so it sees the same saved user
        // the screens stored.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(UserService.class);
    }

    private static LoginActivity login(String account, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.username_tv, account);
        type(login, R.id.password_et, password);
        // The login screen is left open, so callers can check its result code, toast or finishing
        // state.
        click(login, R.id.loginbtn);
        return login;
    }

    /** The intent a screen's button starts. */
    private static Intent follow(Activity from, int button, Class<?> type) {
        click(from, button);
        // Fails if the click started a different screen. getNextStartedActivity removes the intent
        // it returns, so a later call on the same activity sees only later starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void loginStoresTheSessionAndReturnsLoggedIn() {
        LoginActivity login = login("zhangsan@example.com", "123456");
        // Success is shown by four things together: result code 664317, the screen finishing, a
        // non-empty uuid and a positive last_login_time.
        assertEquals(664317, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertTrue(uuid().length() > 0);
        assertTrue(App.getPreferences().getLong("last_login_time", 0) > 0);
        UserService users = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(UserService.class);
        assertEquals("zhangsan@example.com", users.getSavedUser().getEmail());
        assertEquals(0, Backend.hits("http:mobile.example/thousandsunny/thousandsunny/user/login"));
    }

    @Test
    public void currentUserOfAnAccountWithoutEmail() throws Exception {
        login("13800000002", "abcdef");
        // networkAvailable is a static field, so this assignment outlasts the test unless other
        // code resets it.
        AppConfig.networkAvailable = true;
        assertEquals("13800000002", users().getCurrentUser().getMobile());
    }

    @Test
    public void postsAnsweredWithAnErrorGiveBackTheirConnections() {
        // one more than the shared client's connection pool holds
        for (int i = 0; i <= 20; i++) {
            // The inclusive bound makes 21 posts. Each error answer must come back as null, and
            // all 21 can finish only if every errored post frees its pooled connection.
            assertNull(HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/none", null));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = login("", "123456");
        assertEquals(login.getString(R.string.username_hint), toast());
        type(login, R.id.username_tv, "13800000001");
        type(login, R.id.password_et, "");
        click(login, R.id.loginbtn);
        assertEquals(login.getString(R.string.password_hint), toast());
        // Both empty-field refusals happen before any request: the backend has counted no login
        // yet.
        assertEquals(0, Backend.hits("user/login"));

        type(login, R.id.password_et, "654321");
        click(login, R.id.loginbtn);
        // A wrong password does reach the server, and its message is shown; the screen stays open
        // and no session is stored.
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        assertNull(uuid());
    }

    @Test
    public void registerFromLoginSendsTheCodeAndLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        Intent next = follow(login, R.id.title_reg_btn, RegisterActivity.class);
        RegisterActivity register = open(RegisterActivity.class, next);
        type(register, R.id.input_mobile_et, "13900000009");
        click(register, R.id.get_mobile_code_btn);
        // The code button is disabled once a code has been sent.
        assertFalse(register.findViewById(R.id.get_mobile_code_btn).isEnabled());
        type(register, R.id.input_mobile_code_et, Backend.lastSmsCode("13900000009"));
        type(register, R.id.input_password_et, "secret1");
        click(register, R.id.reg_submit_btn);
        assertEquals(664318, shadowOf(register).getResultCode());

        // The register result 664318 is relayed to the login screen, which then ends with its own
        // logged-in code 664317; the last login proves the new password works.
        shadowOf(login).receiveResult(next, 664318, null);
        assertEquals(664317, shadowOf(login).getResultCode());
        assertEquals(664317, shadowOf(login("13900000009", "secret1")).getResultCode());
    }

    @Test
    public void registerRefusesATakenMobileAndAWrongCode() {
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.input_mobile_et, "13800000001");
        click(register, R.id.get_mobile_code_btn);
        assertEquals("您输入的手机号码已经注册过，请您去登录", toast());
        // A mobile that is already registered is refused before any SMS goes out.
        assertNull(Backend.lastSmsCode("13800000001"));

        type(register, R.id.input_mobile_et, "13900000009");
        click(register, R.id.get_mobile_code_btn);
        // This picks a code that always differs from the one sent: "000000", or "111111" if
        // "000000" was the real code.
        String wrong = "000000".equals(Backend.lastSmsCode("13900000009")) ? "111111" : "000000";
        type(register, R.id.input_mobile_code_et, wrong);
        type(register, R.id.input_password_et, "secret1");
        click(register, R.id.reg_submit_btn);
        // The server's wrong-code answer reaches the toast through ErrorMessages for code 100001.
        assertEquals(ErrorMessages.getMessage("100001"), toast());
        assertFalse(register.isFinishing());
        assertNull(uuid());
    }

    @Test
    public void forgotPasswordSmsesANewPasswordThatLogsIn() {
        FindPasswordActivity find = open(FindPasswordActivity.class,
                follow(open(LoginActivity.class, null), R.id.login_forget_tv, FindPasswordActivity.class));
        type(find, R.id.find_input_mobile_et, "13800000002");
        click(find, R.id.find_get_mobile_code_btn);
        String code = Backend.lastSmsCode("13800000002");
        // The same always-wrong choice as in registration; the real code is then typed in its
        // place.
        type(find, R.id.find_input_mobile_code_et, "000000".equals(code) ? "111111" : "000000");
        click(find, R.id.find_bound_mobile_btn);
        assertEquals("验证码输入错误", toast());
        assertFalse(find.isFinishing());

        type(find, R.id.find_input_mobile_code_et, code);
        click(find, R.id.find_bound_mobile_btn);
        assertTrue(find.isFinishing());
        // The new password arrives in the SMS text, and stripping every non-digit keeps it. For
        // example, "password: 482913" gives "482913", so this relies on the password being the
        // only digits in the message.
        String password = Backend.lastSms("13800000002").replaceAll("\\D", "");
        assertEquals(664317, shadowOf(login("13800000002", password)).getResultCode());
    }

    private BoundMobileActivity bind(String session, String mobile) {
        // The session is written before the screen opens, so the screen reads this uuid; commit
        // writes it at once.
        App.getPreferences().edit().putString("uuid", session).commit();
        BoundMobileActivity bound = open(BoundMobileActivity.class, null);
        type(bound, R.id.input_mobile_et, mobile);
        // The helper returns after the code has been requested, so callers can read
        // Backend.lastSmsCode or the refusal toast straight away.
        click(bound, R.id.get_mobile_code_btn);
        return bound;
    }

    @Test
    public void bindMobileReturnsTheBoundNumber() {
        login("wangwu@example.com", "pass1234");
        BoundMobileActivity bound = bind(uuid(), "13700000007");
        type(bound, R.id.input_mobile_code_et, Backend.lastSmsCode("13700000007"));
        click(bound, R.id.bound_mobile_btn);
        // Success returns 664321 with the bound number as the mobile extra, updates the saved
        // user, and lets the same password log in by mobile.
        assertEquals(664321, shadowOf(bound).getResultCode());
        assertEquals("13700000007", shadowOf(bound).getResultIntent().getStringExtra("mobile"));
        assertEquals("13700000007", users().getSavedUser().getMobile());
        assertEquals(664317, shadowOf(login("13700000007", "pass1234")).getResultCode());
    }

    @Test
    public void smsCodeTaskTakesThePhoneAndButton() {
        App.getPreferences().edit().putString("uuid", "session-u3").commit();
        BoundMobileActivity bound = open(BoundMobileActivity.class, null);
        type(bound, R.id.input_mobile_et, "13700000007");
        // The task runs directly, without a click, taking the mobile field and the code button as
        // its two arguments in that order.
        RoboGuice.getInjector(bound).getInstance(BindPhoneCodeTask.class)
                .execute(bound.findViewById(R.id.input_mobile_et), bound.findViewById(R.id.get_mobile_code_btn));
        AppHost.settle();
        assertNotNull(Backend.lastSmsCode("13700000007"));
    }

    @Test
    public void bindRefusesAnExpiredSessionATakenMobileAndAWrongCode() {
        bind("session-gone", "13700000007");
        // An unknown session gets the 401 message before any code is sent; a mobile that is
        // already taken then gets the 1006 message.
        assertEquals(ErrorMessages.getMessage("401"), toast());
        assertNull(Backend.lastSmsCode("13700000007"));

        bind("session-u3", "13800000001");
        assertEquals(ErrorMessages.getMessage("1006"), toast());

        BoundMobileActivity bound = bind("session-u3", "13700000007");
        String code = Backend.lastSmsCode("13700000007");
        type(bound, R.id.input_mobile_code_et, "000000".equals(code) ? "111111" : "000000");
        click(bound, R.id.bound_mobile_btn);
        assertEquals("验证码输入错误", toast());
        assertFalse(bound.isFinishing());
    }

    private static String redirect(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With redirect following off, getHeaderField reads the first response, so this returns
        // its Location header rather than the page it points to, or null if there is none.
        c.setInstanceFollowRedirects(false);
        return c.getHeaderField("Location");
    }

    /** Lets the sign-in page's WebView reach the redirect the service answers to the screen's URL. */
    private static AuthActivity authorize(Intent intent) throws Exception {
        AuthActivity auth = open(AuthActivity.class, intent);
        WebView web = auth.findViewById(R.id.WebView01);
        String callback = redirect(intent.getStringExtra("url"));
        // The callback goes straight to the WebViewClient, which must claim it by returning true
        // and complete the sign-in once the work settles.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        AppHost.settle();
        return auth;
    }

    private static void signIn(int button) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        Intent next = follow(login, button, AuthActivity.class);
        AuthActivity auth = authorize(next);
        assertEquals(664317, shadowOf(auth).getResultCode());
        assertTrue(uuid().length() > 0);
        // After AuthActivity succeeds with 664317 and stores a uuid, that code is relayed to
        // LoginActivity, which must pass the same code on as its own result.
        shadowOf(login).receiveResult(next, 664317, null);
        assertEquals(664317, shadowOf(login).getResultCode());
    }

    @Test
    public void qqSignInLogsIn() throws Exception {
        signIn(R.id.login_for_qq_btn);
    }

    @Test
    public void sinaSignInLogsInAndKeepsTheShareToken() throws Exception {
        signIn(R.id.login_for_sina_btn);
        // Sina sign-in also stores the token and its expiry, under these exact preference keys.
        assertTrue(App.getPreferences().getString("sina_acces_token", "").length() > 0);
        assertTrue(App.getPreferences().getString("sina_expires_in", "").length() > 0);
    }

    /** TencentAuthHelper's request-token URL is blanked: the page as it would start with a request token. */
    private static Intent tencentPage() throws Exception {
        // The \A delimiter makes next() return the whole body, which is split on & into name=value
        // pairs by position. For a body "oauth_token=abc&oauth_token_secret=def", the page URL is
        // AUTHORIZE_URL formatted with "abc" and the secret extra is "def".
        String[] token = new Scanner(new URL("http://open.t.qq.com/cgi-bin/request_token").openStream())
                .useDelimiter("\\A").next().split("&");
        return new Intent().putExtra("title", "").putExtra("type", "tencent")
                .putExtra("url", String.format(unnamed.TencentAuthHelper.AUTHORIZE_URL, token[0].split("=")[1]))
                .putExtra("oauth_token_secret", token[1].split("=")[1]);
    }

    @Test
    public void tencentAuthorizeStoresTheTokenAndReturns664316() throws Exception {
        AuthActivity auth = authorize(tencentPage());
        assertEquals(664316, shadowOf(auth).getResultCode());
        assertTrue(App.getPreferences().getString("tencent_oauth_token", "").length() > 0);
        // The token must be stored while Backend counts no hit under this access_token key.
        assertEquals(0, Backend.hits("http:open.t.qq.com/cgi-bin/access_token"));
    }

    @Test
    public void tencentAuthorizeTheServiceRefusesReturnsNoToken() throws Exception {
        Intent intent = tencentPage();
        AuthActivity auth = open(AuthActivity.class, intent);
        WebView web = auth.findViewById(R.id.WebView01);
        // The verifier value in the real callback is replaced by 0, so the service refuses it; the
        // screen must finish with RESULT_CANCELED.
        String callback = redirect(intent.getStringExtra("url")).replaceFirst("oauth_verifier=\\w+", "oauth_verifier=0");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        AppHost.settle();
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
    }
}
