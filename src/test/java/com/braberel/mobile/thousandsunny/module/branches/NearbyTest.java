package com.braberel.mobile.thousandsunny.module.branches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.WelcomeSplash;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.branches.activitys.NearbyFragment;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;
import unnamed.BranchGroup;
import unnamed.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void reset() {
        Backend.start();
        Backend.reset();
        AppConfig.latitude = AppConfig.longitude = 0;
        AppConfig.userId = AppConfig.cachedValue = AppConfig.userNickname = null;
        App.sessionValues.clear();
        App.cityChangePromptEnabled = true;
        System.clearProperty("stub.location");
    }

    private MainTabActivity main;

    private NearbyFragment nearby() {
        App.getPrefs().edit().putLong(PrefKeys.LAST_INIT_TIME_KEY, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        WelcomeSplash splash = Robolectric.buildActivity(WelcomeSplash.class).setup().get();
        AppHost.settle();
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return (NearbyFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_nearby));
    }

    @Test
    public void probe() {
        NearbyFragment f = nearby();
        ListView list = f.getView().findViewById(R.id.near_listview);
        System.out.println("PROBE count=" + list.getAdapter().getCount() + " hits=" + Backend.hits("branch/search")
            + " loc=" + ((TextView) f.getView().findViewById(android.R.id.text2)).getText()
            + " tips=" + ((TextView) f.getView().findViewById(R.id.tips_context)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BranchGroup g = (BranchGroup) list.getAdapter().getItem(i);
            System.out.println("PROBE " + g.storeName + " " + g.distance + " " + g.tuanNumber + " " + g.cardName);
        }
    }
}
