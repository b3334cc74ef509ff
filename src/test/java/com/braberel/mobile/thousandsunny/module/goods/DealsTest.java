package com.braberel.mobile.thousandsunny.module.goods;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefKeys;

/** Issue 3: the deals tab, its filter, city selection and keyword search. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    private MainTabActivity main;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
    }

    private View dealsTab(String cityId, String cityName) {
        App.getPrefs().edit().putString(PrefKeys.CITY_ID_KEY, cityId).putString(PrefKeys.CITY_NAME_KEY, cityName).commit();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.settle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tuan)).getView();
    }

    /** Drags the view down (dy > 0, refresh) or up (dy < 0, next page) and lets go. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 400 + dy / 8, 400 + dy, 400 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
        AppHost.settle();
    }

    @Test
    public void browseListsMyCityPageByPageUntilTheTotal() {
        View tab = dealsTab("101", "北京");
        ListView list = tab.findViewById(R.id.goods_listview);
        View pull = tab.findViewById(R.id.goods_main_pull_refresh_view);
        System.out.println("count " + list.getCount() + " h=" + list.getHeight() + " pull h=" + pull.getHeight() + " last=" + list.getLastVisiblePosition());
        list.setSelection(list.getCount() - 1);
        AppHost.settle();
        drag(pull, -400);
        System.out.println("count " + list.getCount() + " hits " + Backend.hits("goods/search"));
        list.setSelection(list.getCount() - 1);
        AppHost.settle();
        drag(pull, -400);
        System.out.println("count " + list.getCount() + " hits " + Backend.hits("goods/search"));
        drag(pull, 400);
        System.out.println("count " + list.getCount() + " hits " + Backend.hits("goods/search"));
    }
}
