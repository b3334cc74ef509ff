/*
 * Drives the More screen and the screens it opens under Robolectric, reading back results,
 * dialogs, toasts and preferences. Every test starts and resets Backend first, then builds
 * activities through their full lifecycle. Clicks go through click, which follows performClick
 * with AppHost.settle, so the assertions that follow see what the click started. Results are
 * passed between screens by hand: a test takes the intent a screen started, builds the target
 * activity from it, and feeds the result code back with receiveResult. Stored state such as App
 * preferences and the static AppConfig.SHOW_HI_Q_IMG is read directly to confirm what the screens
 * wrote.
 */
package com.braberel.mobile.thousandsunny.module.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.sys.activitys.GuideActivity;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;

/** Issue 9 (More screen) and issue 6's log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Before
    public void startBackend() {
        // Starting and then resetting before each test gives every test the same backend data and
        // counters, whatever an earlier test added or counted.
        Backend.start();
        Backend.reset();
    }

    private static MoreActivity more() {
        // setup runs create, start and resume, so the returned activity's views are laid out and
        // clickable.
        return Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Every helper-driven click settles before it returns; tests that press a dialog button
        // directly call settle themselves.
        AppHost.settle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void back(MoreActivity more) {
        // Only a key-down event is sent, and callers read the result code right after, so
        // MoreActivity must set its result on key-down alone.
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void myTabOpensMoreWhereLoggingInShowsTheAccountAndReturns664304() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The My tab's fragment is found by the tag equal to the tab_my string; selecting tab 2
        // first is what gives it a view holding go_setting_btn.
        main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_my))
                .getView().findViewById(R.id.go_setting_btn).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), opened.intent.getComponent().getClassName());
        // More is started for result with request code 472; the back press at the end must answer
        // that request with 664304.
        assertEquals(472, opened.requestCode);

        // Building More from the captured intent passes it whatever extras MainTabActivity put on
        // it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, opened.intent).setup().get();
        assertEquals("登录/注册", text(more, R.id.login_text));
        click(more, R.id.login_text);
        IntentForResult toLogin = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(123466, toLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.username_tv)).setText("zhangsan@example.com");
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        click(login, R.id.loginbtn);
        // The login screen's own result code is delivered to More with the request intent as data;
        // More's label and logout button change only after this call.
        shadowOf(more).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

        // After the relayed result, the label shows the account after its prefix instead of the
        // logged-out text, and the logout button becomes visible.
        assertEquals("账户：zhangsan@example.com", text(more, R.id.login_text));
        assertEquals(View.VISIBLE, more.findViewById(R.id.logout_btn).getVisibility());
        back(more);
        assertEquals(664304, shadowOf(more).getResultCode());
    }

    @Test
    public void logoutAsksFirstAndThenEndsTheSession() {
        App.getPreferences().edit().putString("uuid", "session-u1").commit();
        MoreActivity more = more();
        click(more, R.id.logout_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the confirmation must leave the stored session untouched; the uuid is checked
        // before the real logout that follows.
        AppHost.settle();
        assertEquals("session-u1", App.getPreferences().getString("uuid", null));

        click(more, R.id.logout_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Confirming removes the uuid key entirely, so the lookup gets null rather than an empty
        // string; the label resets and the logout button is GONE.
        assertNull(App.getPreferences().getString("uuid", null));
        assertEquals("登录/注册", text(more, R.id.login_text));
        assertEquals(View.GONE, more.findViewById(R.id.logout_btn).getVisibility());
        back(more);
        assertEquals(664304, shadowOf(more).getResultCode());
    }

    @Test
    public void imageQualityCheckboxSetsThePrefAndTheLoaderFlag() {
        MoreActivity more = more();
        assertFalse(((CheckBox) more.findViewById(R.id.is_show_img)).isChecked());
        click(more, R.id.is_show_img);
        // One click writes both the is_show_hi_q_img preference and the static
        // AppConfig.SHOW_HI_Q_IMG flag.
        assertTrue(App.getPreferences().getBoolean("is_show_hi_q_img", false));
        assertTrue(AppConfig.SHOW_HI_Q_IMG);

        // A second instance reads the saved preference back, so it opens checked. The getBoolean
        // defaults are chosen opposite to the expected values (false, then true), so a missing key
        // fails the assertion.
        MoreActivity again = more();
        assertTrue(((CheckBox) again.findViewById(R.id.is_show_img)).isChecked());
        click(again, R.id.is_show_img);
        assertFalse(App.getPreferences().getBoolean("is_show_hi_q_img", true));
        assertFalse(AppConfig.SHOW_HI_Q_IMG);
    }

    @Test
    public void updateCheckOffersANewerVersionAndHandsTheReleaseSignedDownloadToTheInstaller() {
        Intent install = updateNow();
        // Exactly one counted apk hit shows the package was fetched once, and the returned intent
        // carries the Android package MIME type.
        assertEquals(1, Backend.hits("apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateSignedByAnotherKeyIsDownloadedButRefused() {
        // Replacing the app's own package signatures makes them differ from the downloaded
        // package's. The file is still fetched (one apk hit), but no installer intent starts, so
        // updateNow's polling ends with null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("0badc0de")};
        assertNull(updateNow());
        assertEquals(1, Backend.hits("apk"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedUpdateLeftByBackClosesTheScreen() {
        // force is true here, unlike in updateNow, so leaving the offer with back must finish More
        // with result code 9999.
        Backend.add("versions", "{\"version\":\"1.1\",\"show_version\":\"1.1\","
                + "\"download_url\":\"download/braberel-1.1.apk\",\"features\":\"new\",\"force\":true}");
        MoreActivity more = more();
        click(more, R.id.version_update);
        ShadowDialog.getLatestDialog().onBackPressed();
        AppHost.settle();
        assertTrue(more.isFinishing());
        assertEquals(9999, shadowOf(more).getResultCode());
    }

    /** Offers version 1.1 from More › 版本更新, takes 现在更新 and returns the installer intent, if any. */
    private static Intent updateNow() {
        // force is false, so the offer can be dismissed; its message must name version 1.1 from
        // this entry.
        Backend.add("versions", "{\"version\":\"1.1\",\"show_version\":\"1.1\","
                + "\"download_url\":\"download/braberel-1.1.apk\",\"features\":\"new\",\"force\":false}");
        Robolectric.buildActivity(MainTabActivity.class).setup(); // the main screen checks the SD card
        MoreActivity more = more();
        click(more, R.id.version_update);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));

        // BUTTON_NEUTRAL is the update-now choice. The download runs while the loop below keeps
        // settling, which is why the result is polled rather than read once.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent install = null;
        // Up to 20 settle rounds are tried. If no activity has started by then, the method returns
        // null instead of failing, which the refused-signature test relies on.
        for (int i = 0; i < 20 && install == null; i++) {
            AppHost.settle();
            install = shadowOf(more).getNextStartedActivity();
        }
        return install;
    }

    @Test
    public void updateCheckOnTheCurrentVersionOffersNothing() {
        MoreActivity more = more();
        click(more, R.id.version_update);
        // One hit on sys/update shows the check asked the server once; with no versions entry
        // added, nothing newer is offered.
        assertEquals(1, Backend.hits("sys/update"));
        // only the finished progress dialog, then the (blanked) no-update toast
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheThreePageGuideThatSwipesToItsEnd() {
        MoreActivity more = more();
        click(more, R.id.help);
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewFlipper pages = guide.findViewById(R.id.guideFlipper);
        assertEquals(3, pages.getChildCount());
        for (int page = 1; page <= 3; page++) {
            // Each swipe presses at x=300 and lifts at x=100, a 200-pixel drag to the left.
            // Math.min(page, 2) traces the pages: swipe 1 shows child 1, swipe 2 shows child 2,
            // and swipe 3 stays on child 2, the last of three, and finishes the guide instead.
            guide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
            guide.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
            assertEquals(Math.min(page, 2), pages.getDisplayedChild());
        }
        assertTrue(guide.isFinishing());
    }

    @Test
    public void supportTelOpensTheDialer() {
        MoreActivity more = more();
        click(more, R.id.support_tel);
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the action and the tel scheme are checked, not the number itself.
        assertEquals("tel", dial.getData().getScheme());
    }
}
