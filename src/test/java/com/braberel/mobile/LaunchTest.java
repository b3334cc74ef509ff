/*
 * Robolectric tests that drive the launch splash, the update dialog, the daily city refresh and
 * the main tab screen against a stubbed backend. Each test starts and resets the backend and seeds
 * replies with Backend.add where it needs them. It calls AppHost.settle between an action and its
 * assertions and reads started activities from the shadow of the activity or of the application.
 * The download checks poll up to 20 settles for a started activity rather than expecting one after
 * a single round.
 */
package com.braberel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.MyOrderListActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.WallegeHistoryActivity;
import com.braberel.mobile.thousandsunny.module.sys.activitys.GuideActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import unnamed.AppConfig;
import unnamed.CityRepository;
import unnamed.PrefKeys;
import unnamed.StartupUpdateTask;

/** Launch, update at launch, the city refresh and the main tab shell. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void startBackend() {
        // Reset for each test, so that hit counts such as Backend.hits("sys/init") reflect only
        // one test.
        Backend.start();
        Backend.reset();
    }

    private Intent launchSplash() {
        WelcomeSplash splash = Robolectric.buildActivity(WelcomeSplash.class).setup().get();
        AppHost.settle();
        // Returns null when the splash started nothing, which the update tests rely on.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchOpensTheFourMainTabsAfterInit() {
        Intent next = launchSplash();
        // Launch makes exactly one sys/init request before moving on to the main tabs.
        assertEquals(1, Backend.hits("sys/init"));
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // The nearby tab's fragment is looked up with its tab title string as the tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_nearby)));
    }

    @Test
    public void newerVersionOffersUpdateAndLaterGoesOn() {
        Backend.add("versions", "{\"version\":\"1.1\",\"show_version\":\"1.1\","
                + "\"download_url\":\"download/braberel-1.1.apk\",\"features\":\"new\",\"force\":false}");
        // With version 1.1 offered, the splash shows the update dialog and starts no activity yet.
        assertNull(launchSplash());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The negative button is "later": it stores the offered version under version_tips and
        // then opens the main tabs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals("1.1", App.getPreferences().getString("version_tips", null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateNowDownloadsThePackageAndHandsItToTheInstaller() {
        Backend.add("versions", "{\"version\":\"1.1\",\"show_version\":\"1.1\","
                + "\"download_url\":\"download/braberel-1.1.apk\",\"features\":\"new\",\"force\":false}");
        launchSplash();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button starts the download; the install intent may need several settle
        // rounds, so up to 20 are tried.
        Intent install = null;
        for (int i = 0; i < 20 && install == null; i++) {
            AppHost.settle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is reached through ACTION_VIEW with the package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedOrCancelledUpdateDownloadOpensTheMainScreenOnce() {
        Backend.add("versions", "{\"version\":\"1.1\",\"show_version\":\"1.1\","
                + "\"download_url\":\"download/braberel-1.1\",\"features\":\"new\",\"force\":false}");
        launchSplash();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertMainOpensOnceAndTheProgressCloses(); // the package is not served

        // The second round turns external storage off before pressing update. The negative button
        // of the dialog that follows cancels, and the main screen must still open only once.
        launchSplash();
        AppConfig.isExternalStorageMounted = false;
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertMainOpensOnceAndTheProgressCloses();
    }

    /**
     * Polls up to 20 settles for the main tab start, then settles once more to show that no second
     * start follows, and checks that the latest dialog, the download progress, is closed.
     */
    private static void assertMainOpensOnceAndTheProgressCloses() {
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            AppHost.settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        AppHost.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startupUpdateCheckWithoutSuccessCodeGoesOnToTheGuide() {
        WelcomeSplash splash = Robolectric.buildActivity(WelcomeSplash.class).setup().get();
        AppHost.settle();
        // The launch's own next activity is consumed first, so that the assertion below sees only
        // where the task leads.
        shadowOf(splash).getNextStartedActivity();
        // sys/update answers a code other than StartupUpdateTask's "200"
        RoboGuice.getInjector(splash).getInstance(StartupUpdateTask.class).execute((Object[]) new Activity[]{splash});
        AppHost.settle();
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityListIsFetchedWhenADayHasPassed() {
        // 25 hours is 90,000,000 ms, more than the 86,400,000 in a day, so the stored init time is
        // stale.
        App.getPrefs().edit().putLong(PrefKeys.LAST_INIT_TIME_KEY, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        launchSplash();
        assertEquals(1, Backend.hits("dd/city"));
        CityRepository cities = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(CityRepository.class);
        assertFalse(cities.getCachedCities().isEmpty());

        // A second launch right away leaves the count at one, so no new fetch happens within the
        // day.
        launchSplash();
        assertEquals(1, Backend.hits("dd/city"));
    }

    @Test
    public void tabsBadgeBackAndJumps() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Going to tab 1, back to 0 and to 1 again shows the tuan fragment and only hides the
        // nearby one.
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(0);
        tabs.setCurrentTab(1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_nearby)).isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tuan)).isHidden());
        // The my_card name maps to tab index 2.
        main.jumpTab("my_card");
        assertEquals(2, tabs.getCurrentTab());

        // A card count of 3 makes the badge visible with the text "3".
        App.newCardCount = 3;
        main.refreshCardNew();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardhasnew_framelayout).getVisibility());
        assertEquals("3", ((TextView) main.findViewById(R.id.cardhasnew_totalnumber_tv)).getText().toString());
        // newCardCount is static, so it is set back to keep it from reaching later tests.
        App.newCardCount = 0;

        // The first back press only shows the exit toast; the second finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void broadcastAndLoginResultsRouteToMyScreens() {
        org.robolectric.android.controller.ActivityController<MainTabActivity> controller =
                Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        // A MAINTAB broadcast with show=my_order should end on tab 2 with MyOrderListActivity
        // started; the assertions run only after a pause and resume cycle.
        main.sendBroadcast(new Intent("mobile.braberel.com.MAINTAB").putExtra("show", "my_order"));
        AppHost.settle();
        controller.pause().resume();
        assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderListActivity.class.getName(), next.getComponent().getClassName());

        // This request code and result code pair routes to WallegeHistoryActivity.
        main.onActivityResult(475, 664317, null);
        assertEquals(WallegeHistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
