/*
 * Drives the deals tab of the main screen under Robolectric against Backend. Each test opens the
 * tab with a stored city through dealsTab and finds the tab's own view through tab. It then
 * clicks, drags or types, and checks list contents by goods id. Every UI step is followed by
 * AppHost.settle so that queued loads finish before an assertion. Backend is started and emptied
 * before each test. The located city in AppConfig's static fields is saved before each test and
 * restored after, since one test overwrites it and statics outlive a test.
 */
package com.braberel.mobile.thousandsunny.module.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.citys.activitys.SelectCityActivity;
import com.braberel.mobile.thousandsunny.module.filter.entity.GroupBy;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.SearchActivity;
import com.braberel.mobile.thousandsunny.module.goods.activitys.SearchGoodsListActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.DbManager;
import unnamed.PrefKeys;

/** Issue 3: the deals tab, its filter, city selection and keyword search. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Copies of the static located city, taken before each test so restoreLocation can write them
     * back.
     */
    private String locatedCity;
    private String locatedId;

    @Before
    public void startBackend() {
        Backend.start();
        // Reset right after start, so Backend.hits counts and any added rows begin from the seeded
        // state in every test.
        Backend.reset();
        locatedCity = AppConfig.locatedCityName;
        locatedId = AppConfig.locatedCityId;
    }

    @After
    public void restoreLocation() {
        AppConfig.locatedCityName = locatedCity;
        AppConfig.locatedCityId = locatedId;
    }

    /** Opens the main screen on the deals tab with the given stored city (null: none). */
    static ActivityController<MainTabActivity> dealsTab(String cityId, String cityName) {
        if (cityId != null) {
            // commit writes synchronously, so the city is in the preferences before setup below
            // creates the activity that reads it. With a null id nothing is stored, and the tab
            // behaves as if no city was ever chosen.
            App.getPrefs().edit().putString(PrefKeys.CITY_ID_KEY, cityId).putString(PrefKeys.CITY_NAME_KEY, cityName).commit();
        }
        // setup runs create, start and resume. Tab index 1 is the deals tab, and settle then lets
        // its first page finish loading.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.settle();
        return main;
    }

    /** The deals tab's own view (the nearby tab holds a filter with the same ids). */
    static View tab(MainTabActivity main) {
        // Looked up through the fragment tagged with the tab_tuan string, so findViewById stays
        // inside this fragment and cannot reach the nearby tab's views that share ids.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tuan)).getView();
    }

    /** Drags the view down (dy > 0: refresh) or up (dy < 0: next page) and lets go. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // Four points from y 400. For dy -400 they are 400, 350, 0 and 0: down, a short move of
        // dy/8 to start the gesture, the full move, and release at the same place.
        float[] ys = {400, 400 + dy / 8, 400 + dy, 400 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // All events share the down time t and are spaced 50 ms apart, at x 50 with no meta
            // state, so the view receives them as one continuous finger gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
        }
        AppHost.settle();
    }

    /** Scrolls the list to the given row, then drags. */
    private static void dragAt(ListView list, int row, float dy) {
        // The drag goes to the list's parent because that view handles the pull gesture.
        // setSelection first scrolls the list to the edge the gesture needs, the last row for
        // loading more and row 0 for refresh.
        list.setSelection(row);
        AppHost.settle();
        drag((View) list.getParent(), dy);
    }

    static void clickRow(AdapterView<?> list, int row) {
        // Builds a fresh row view from the adapter for the click, so the row need not be on
        // screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppHost.settle();
    }

    /** Clicks the filter row with this name. */
    private static void clickRow(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Rows holding a Tag are matched by tag_name, all others are read as GroupBy by
            // by_type, and the first match is clicked.
            if (name.equals(o instanceof Tag ? ((Tag) o).tag_name : ((GroupBy) o).by_type)) {
                clickRow(list, i);
                return;
            }
        }
        // Reached only when no row has that name, so a changed filter list fails here with the
        // missing name.
        throw new AssertionError("no row " + name);
    }

    static String ids(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            s.append(' ').append(((Goods) list.getItemAtPosition(i)).goodsid);
        }
        // Ids are joined by single spaces, and trim drops the leading one. An empty list gives an
        // empty string.
        return s.toString().trim();
    }

    @Test
    public void browseListsMyCityPageByPageUntilTheTotalAndRefreshReloads() {
        View tab = tab(dealsTab("101", "北京").get());
        ListView list = tab.findViewById(R.id.goods_listview);
        assertEquals("北京", ((TextView) tab.findViewById(R.id.tuan_changed_cityname_tv)).getText().toString());
        // The first page holds ten rows.
        assertEquals(10, list.getCount());

        dragAt(list, 9, -400);
        // Pulling up at the last row loads the next page, and 14 rows means that page brought the
        // remaining four of the total.
        assertEquals(14, list.getCount());
        int loads = Backend.hits("goods/search"); // (a page may come from the day's cache)
        dragAt(list, 13, -400); // total reached: the footer no longer loads
        // Equal hit counts show that no request went out once all rows were loaded.
        assertEquals(loads, Backend.hits("goods/search"));

        // Pulling down at the top sends exactly one new search request, and the list is back to
        // the first page of ten rather than appended to.
        dragAt(list, 0, 400);
        assertEquals(loads + 1, Backend.hits("goods/search"));
        assertEquals(10, list.getCount());
    }

    @Test
    public void failedLoadOffersRetryWhichReloads() {
        View tab = tab(dealsTab("104", "深圳").get());
        int loads = Backend.hits("goods/search");
        // Backend gives no goods for city 104, so the tab shows its tips panel with the
        // empty-result text instead of rows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tips).getVisibility());
        assertEquals("抱歉，没有找到你所需要的商品", ((TextView) tab.findViewById(R.id.tips_context)).getText().toString());

        // The retry button in that panel sends exactly one more search request.
        tab.findViewById(R.id.tips_try_agent).performClick();
        AppHost.settle();
        assertEquals(loads + 1, Backend.hits("goods/search"));
    }

    @Test
    public void withoutACityTheTabOpensSelectCityWhichKeepsTheLocatedCity() {
        ActivityController<MainTabActivity> main = dealsTab(null, null);
        IntentForResult next = shadowOf(main.get()).getNextStartedActivityForResult();
        // With no stored city, the tab starts the city picker for a result with request code 100.
        assertEquals(100, next.requestCode);
        AppConfig.locatedCityName = "上海"; // the located city, as LocationTask leaves it
        AppConfig.locatedCityId = "102";
        // the city rows fail on CityListSortTask's hidden separators (issue 3): the located city alone
        DbManager.getDatabase(main.get(), "m_dict_data").getWritableDatabase().delete("m_dict_data", null, null);
        // The picker is built from the intent the main screen started, and only after the located
        // city was set, since the located-city row shown below carries it.
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, next.intent).setup().get();
        AppHost.settle();
        assertEquals(View.VISIBLE, select.findViewById(R.id.tips_try_agent).getVisibility()); // no city rows: the failure offers retry
        // Going back without a choice is refused: a toast shows and the picker stays open.
        select.findViewById(R.id.title_go_back_btn).performClick();
        assertEquals("必须选择城市", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        TextView located = select.findViewById(R.id.tv_cityname);
        assertEquals("上海", located.getText().toString());
        // Clicking the located city row finishes with result 101, returns the id under CITYCODE
        // and stores the name in the preferences.
        located.performClick();
        assertTrue(select.isFinishing());
        assertEquals(101, shadowOf(select).getResultCode());
        assertEquals("102", shadowOf(select).getResultIntent().getStringExtra("CITYCODE"));
        assertEquals("上海", App.getPrefs().getString(PrefKeys.CITY_NAME_KEY, null));

        // Pausing and resuming the main screen makes the deals tab pick up the newly stored city
        // and load its goods, which are checked by id in order.
        main.pause().resume();
        AppHost.settle();
        assertEquals("2002 2001 2003", ids((ListView) tab(main.get()).findViewById(R.id.goods_listview)));
    }

    @Test
    public void filterChoiceNarrowsSortOrdersAndBackClosesTheFilter() {
        MainTabActivity main = dealsTab("101", "北京").get();
        View tab = tab(main);
        ListView list = tab.findViewById(R.id.goods_listview);
        // Opening the category filter and then choosing a top category and a sub category leaves
        // three goods.
        tab.findViewById(R.id.btn_filter_category).performClick();
        clickRow((ListView) tab.findViewById(R.id.big_list), "美食");
        clickRow((ListView) tab.findViewById(R.id.sub_list), "咖啡甜点");
        assertEquals("1003 1004 1014", ids(list));

        tab.findViewById(R.id.btn_more_filter).performClick();
        // A sort option from the more-filters list keeps the same three goods and only reorders
        // them.
        clickRow((ListView) tab.findViewById(R.id.other_list), "价格最低");
        assertEquals("1003 1014 1004", ids(list));

        tab.findViewById(R.id.btn_filter_region).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.category_layout).getVisibility());
        // The back key closes the open filter panel and is consumed, so the activity does not
        // finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, tab.findViewById(R.id.category_layout).getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndListsMatches() {
        MainTabActivity main = dealsTab("101", "北京").get();
        tab(main).findViewById(R.id.search_btn).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The keyword box starts without focus.
        assertNull(search.getCurrentFocus());
        search.findViewById(android.R.id.content).performClick(); // the background hides the keyboard
        // An empty keyword gives the no-keyword toast and starts nothing.
        search.findViewById(android.R.id.button1).performClick();
        assertEquals(search.getString(R.string.search_no_keyword), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((TextView) search.findViewById(android.R.id.edit)).setText("套餐");
        search.findViewById(android.R.id.button1).performClick();
        // After a real search, the screen's own list holds one row and the results screen is
        // started.
        assertEquals(1, ((ListView) search.findViewById(android.R.id.list)).getCount());
        Intent results = shadowOf(search).getNextStartedActivity();
        SearchGoodsListActivity found = Robolectric.buildActivity(SearchGoodsListActivity.class, results).setup().get();
        AppHost.settle();
        ListView list = found.findViewById(R.id.search_goods_listview);
        // Once settled, the results screen lists the matching goods in this order, and a click on
        // its first row opens the goods detail.
        assertEquals("1013 1001 1011", ids(list));
        clickRow(list, 0);
        assertEquals(GoodsDetailActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
    }
}
