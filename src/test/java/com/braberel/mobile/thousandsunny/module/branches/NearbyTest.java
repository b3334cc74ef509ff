/*
 * Drives the nearby-stores tab end to end under Robolectric against the stub backend. It checks
 * the located address, the nearest-first list, pull-to-refresh and paging, shake-to-relocate, the
 * no-fix and city-switch prompts, filters, a store's deals and the stores map. reset clears static
 * state and the m_branch_data cache table before each test, because both outlive a single test.
 * Most tests call located, then act on the tab's views through helpers that call AppHost.settle so
 * queued work finishes before asserting. hits counts branch/search requests, which tells server
 * loads apart from cached ones.
 */
package com.braberel.mobile.thousandsunny.module.branches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.WelcomeSplash;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.branches.activitys.BranchDetailActivity;
import com.braberel.mobile.thousandsunny.module.branches.activitys.BranchGoodsListActivity;
import com.braberel.mobile.thousandsunny.module.branches.views.ObservableListView;
import com.braberel.mobile.thousandsunny.module.citys.activitys.SelectCityActivity;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsDetailActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import unnamed.AppConfig;
import unnamed.BranchGroup;
import unnamed.DbManager;
import unnamed.PrefKeys;

/** Issue 5: the nearby tab, locating, filters, a store's deals and the stores map. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    /**
     * Set by openNearby and null until it runs; every view helper below reads these three fields.
     */
    private MainTabActivity main;
    private View tab;
    private ListView list;

    @Before
    public void reset() {
        // Starts the stub backend, then clears what it recorded, so request counts such as hits()
        // begin at zero in every test.
        Backend.start();
        Backend.reset();
        // A chained assignment, so both coordinates get the same zero.
        AppConfig.latitude = AppConfig.longitude = 0;
        AppConfig.locatedCityName = AppConfig.locatedCityId = AppConfig.locatedAddress = null;
        App.sessionValues.clear();
        // Re-enabled each time because the city-switch test expects its prompt to appear only once
        // per run.
        App.cityChangePromptEnabled = true;
        // Tests that set stub.location rely on this so their fix does not leak into the next test.
        System.clearProperty("stub.location");
        // Empties the cached store rows; the paging test counts rows that come from this table, so
        // leftovers would change its numbers.
        DbManager.getDatabase(RuntimeEnvironment.getApplication(), "m_branch_data").getWritableDatabase().delete("m_branch_data", null, null);
    }

    /** Splash of a fresh install (its city dictionary ships with it), then the main screen's nearby tab. */
    private void openNearby() {
        WelcomeSplash splash = Robolectric.buildActivity(WelcomeSplash.class).setup().get();
        AppHost.settle();
        // The main screen is built from the intent the splash started, so it gets whatever extras
        // the splash put there.
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppHost.settle();
        // The nearby fragment is looked up by a tag equal to the tab_nearby string resource.
        tab = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_nearby)).getView();
        list = tab.findViewById(R.id.near_listview);
    }

    private void located() {
        openNearby();
        // Clicks the tab's android.R.id.button1 view; after this the tests expect an address and a
        // filled list.
        click(android.R.id.button1);
    }

    private void click(int id) {
        tab.findViewById(id).performClick();
        // Settling after every click lets the handler's posted work finish before the caller
        // asserts.
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private BranchGroup row(int i) {
        return (BranchGroup) list.getItemAtPosition(i);
    }

    /** Drags the list's pull-to-refresh frame by dy pixels and lets go. */
    private void pull(float dy) {
        int[] moves = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Trace for dy = 400: y goes 200, 400, 600, 600 (DOWN, MOVE, MOVE, UP). Math.min keeps
            // UP at the last MOVE's point, and a negative dy drags upward instead.
            touch(tab.findViewById(R.id.main_pull_refresh_view), moves[i], 50, 200 + Math.min(i, 2) * dy / 2);
        }
        AppHost.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both t, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static int hits() {
        return Backend.hits("branch/search");
    }

    private static AlertDialog prompt(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static double meters(String distance) {
        // A kilometre value is scaled, so "1.2公里" gives 1200.0. Otherwise the metre suffix is
        // stripped, so "468米" gives 468.0. A string that has neither suffix and is not a number
        // throws NumberFormatException.
        return distance.endsWith("公里") ? Double.parseDouble(distance.replace("公里", "")) * 1000 : Double.parseDouble(distance.replace("米", ""));
    }

    private void assertNearestFirst() {
        // Compares each row with the one before it, so an empty or one-row list passes; the
        // failing row's store name becomes the assertion message.
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(row(i).storeName, meters(row(i - 1).distance) <= meters(row(i).distance));
        }
    }

    private void idle(int seconds) {
        // Advances the main looper clock and runs the posts that fall due in that span; the
        // locate-timeout test depends on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void freshInstallListsClosestStoresPullingDownAsksAgainAndDealsShowTheCity() {
        located();
        assertEquals("北京市东城区东长安街", text(android.R.id.text2));
        assertEquals(25, list.getCount());
        assertEquals("海底捞(王府井店)", row(0).storeName);
        // Allows one metre of tolerance on the parsed distance.
        assertEquals(468, meters(row(0).distance), 1);
        assertNearestFirst();
        // A single search request filled all 25 rows.
        assertEquals(1, hits());

        int before = hits();
        // A 400-pixel downward drag costs exactly one more search and keeps the list at 25 rows.
        pull(400);
        assertEquals(before + 1, hits());
        assertEquals(25, list.getCount());
        SQLiteDatabase cache = DbManager.getDatabase(main, "m_branch_data").getReadableDatabase();
        // Zero rows with a null search_params means every row written by the refresh carries its
        // search parameters.
        assertEquals(0, DatabaseUtils.queryNumEntries(cache, "m_branch_data", "search_params is null")); // the refresh is cached findably

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHost.settle();
        // The deals fragment is found by the tab_tuan tag once the second tab is current.
        View deals = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_tuan)).getView();
        assertEquals("北京", ((TextView) deals.findViewById(R.id.tuan_changed_cityname_tv)).getText().toString());
        assertEquals(10, ((ListView) deals.findViewById(R.id.goods_listview)).getCount());
        // The deals tab shows the located city and 10 goods without any dd/city request.
        assertEquals(0, Backend.hits("dd/city"));
    }

    @Test
    public void cityWithoutStoresShowsTheServerTipAndRetryAsksAgain() {
        // The fourth comma-separated field is what the tab later shows as the address; compare the
        // shake test.
        System.setProperty("stub.location", "23.13,113.26,广州市,广州市天河区");
        located();
        assertEquals("没有相关数据", text(R.id.tips_context));
        // The retry view sends a second search, so the count becomes 2.
        click(R.id.tips_try_agent);
        assertEquals(2, hits());
    }

    @Test
    public void pullingUpShowsCachedRowsFirstThenTheNextServerPage() {
        located();
        // Selecting row 24, the last of 25, puts the list at its end so the upward drag loads
        // more.
        list.setSelection(24);
        AppHost.settle();
        pull(-400);
        // The count is unchanged right after the drag; the extra rows arrive only after a delayed
        // post.
        assertEquals(25, list.getCount());
        idle(1);
        assertEquals(30, list.getCount());
        // Still one search after reaching 30 rows, so the 5 added rows came from the m_branch_data
        // cache rather than the server.
        assertEquals(1, hits());

        list.setSelection(29);
        AppHost.settle();
        pull(-400);
        // From row 29 the cache is used up; this drag sends a search and brings the count to 32,
        // still nearest first.
        assertEquals(2, hits());
        assertEquals(32, list.getCount());
        assertNearestFirst();
    }

    @Test
    public void shakingLocatesAgainAndReordersTheStores() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before the screen starts, so it exists when the tab
        // looks for sensors.
        shadowOf(sensors).addSensor(accelerometer);
        located();
        // The new fix is set only after locating, so only the shake can pick it up.
        System.setProperty("stub.location", "39.9936,116.3405,北京市,北京市海淀区成府路");
        // Three x-axis readings of 20, 0 and 20 are the sequence this test relies on to count as a
        // shake.
        for (float x : new float[] {20, 0, 20}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
        }
        AppHost.settle();
        assertEquals("北京市海淀区成府路", text(android.R.id.text2));
        assertEquals("麦当劳(五道口店)", row(0).storeName);
        assertNearestFirst();
    }

    @Test
    public void withoutAFixItAsksForACityAndFailsAfterSixtySecondsThenRetryLocates() {
        // An empty location property gives the stub no fix.
        System.setProperty("stub.location", "");
        openNearby();
        prompt("无法定位到您当前的城市,赶紧去选择就近的城市吧").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Accepting the no-fix prompt must start SelectCityActivity; next fails otherwise.
        next(main, SelectCityActivity.class);

        // The timeout lies between 59 and 61 seconds: the tab still shows the locating text at 59
        // seconds and the failure text at 61.
        idle(59);
        assertEquals("正在定位...", text(android.R.id.text2));
        idle(2);
        assertEquals("定位失败", text(android.R.id.text2));
        assertEquals("定位失败，无法获取周边数据。", text(R.id.tips_context));

        // Restores the default fix so the retry below can succeed.
        System.clearProperty("stub.location");
        click(R.id.tips_try_agent);
        assertEquals(View.GONE, tab.findViewById(R.id.tips).getVisibility());
        assertEquals(25, list.getCount());
    }

    @Test
    public void aLocatedCityOtherThanTheChosenOneOffersToSwitchOncePerRun() {
        // The chosen city is set to 102 before launch, so it differs from the located city and the
        // switch prompt appears.
        App.getPrefs().edit().putString(PrefKeys.CITY_ID_KEY, "102").putString(PrefKeys.CITY_NAME_KEY, "上海").commit();
        located();
        AlertDialog prompt = prompt("您当前定位的城市是北京, 是否要切换城市？");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Accepting the prompt stores the located city, id 101 with its name.
        assertEquals("101", App.getPrefs().getString(PrefKeys.CITY_ID_KEY, null));
        assertEquals("北京", App.getPrefs().getString(PrefKeys.CITY_NAME_KEY, null));

        // Resets the id to 102 and locates again; assertSame proves no new dialog replaced the
        // first prompt.
        App.getPrefs().edit().putString(PrefKeys.CITY_ID_KEY, "102").commit();
        click(android.R.id.button1);
        assertSame(prompt, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void filteringByTagAndRegionNarrowsTheStores() {
        located();
        View filter = main.getSupportFragmentManager().findFragmentById(R.id.list_fliter_fragment_near).getView();
        // The category filter keeps 5 rows, all with the same name prefix.
        pick(filter, R.id.btn_filter_category, "美食", "火锅");
        assertEquals(5, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(row(i).storeName.startsWith("海底捞"));
        }
        // The region filter is combined with the category filter, leaving one store.
        pick(filter, R.id.btn_filter_region, "东城区", "王府井");
        assertEquals(1, list.getCount());
        assertEquals("海底捞(王府井店)", row(0).storeName);

        filter.findViewById(R.id.btn_filter_category).performClick(); // 美食 again: counted in 王府井 now
        // Reads the count of the first entry in the sub list.
        assertEquals(3, ((Tag) ((ListView) filter.findViewById(R.id.sub_list)).getItemAtPosition(0)).count);
    }

    private void pick(View filter, int button, String parent, String child) {
        filter.findViewById(button).performClick();
        // The parent goes first; choose fails with the child's name if the sub list does not hold
        // that child after the parent click.
        choose(filter.findViewById(R.id.big_list), parent);
        choose(filter.findViewById(R.id.sub_list), child);
        AppHost.settle();
    }

    private static void choose(ListView options, String name) {
        for (int i = 0; i < options.getCount(); i++) {
            Object o = options.getItemAtPosition(i);
            // Any item that is not a Tag is cast to Region, so another type would throw
            // ClassCastException.
            if (name.equals(o instanceof Tag ? ((Tag) o).tag_name : ((Region) o).region_name)) {
                // Clicks with a fresh row view, position i and id i.
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                return;
            }
        }
        // Fails with the missing name when no option matched.
        fail(name);
    }

    private void openDeals(int row) {
        // The row view is built from the adapter and never attached to the list; the click goes to
        // its branch_row3 child.
        list.getAdapter().getView(row, null, list).findViewById(R.id.branch_row3).performClick();
    }

    private static Intent next(Activity from, Class<?> type) {
        // Consumes the next started intent; if nothing was started the result is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aStoreWithSeveralDealsListsThemAndADealOpensItsDetail() {
        located();
        openDeals(0);
        BranchGoodsListActivity deals = Robolectric.buildActivity(BranchGoodsListActivity.class, next(main, BranchGoodsListActivity.class)).setup().get();
        ListView goods = deals.findViewById(R.id.branch_goods_listview);
        // The first store has two deals; clicking the second one opens its detail with the city id
        // 101.
        assertEquals(2, goods.getCount());
        goods.performItemClick(goods.getAdapter().getView(1, null, goods), 1, 1);
        assertEquals("101", next(deals, GoodsDetailActivity.class).getStringExtra("city_id"));
    }

    @Test
    public void scrollingTheStoresBackByADragOrAnOffsetRowLowersTheScrollOffset() {
        located();
        ObservableListView stores = (ObservableListView) list;
        stores.setSelection(20);
        AppHost.settle();
        // The offset factor at row 20 is the baseline that both checks compare against.
        float end = stores.computeVerticalScrollOffsetFactor();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 50 ms apart with y at 100, 160, 220, 280, 340, 340; a finger moving down
            // scrolls the list back toward the top.
            stores.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 50, 100 + Math.min(i, 4) * 60, 0));
        }
        assertTrue(stores.computeVerticalScrollOffsetFactor() < end);

        stores.setSelection(20);
        AppHost.settle();
        end = stores.computeVerticalScrollOffsetFactor();
        // Row 15 placed 100 pixels from the top is before row 20, so the offset falls.
        stores.setSelectionFromTop(15, 100);
        AppHost.settle();
        assertTrue(stores.computeVerticalScrollOffsetFactor() < end);
    }

    @Test
    public void aStoreWithoutCoordinatesKeepsItsRowAndTheMapItsMarkersAndNoStoresOpenEmpty() {
        Branch plain = new Branch(), placed = new Branch();
        plain.storename = "无坐标店";
        // An empty coord means a store with no position.
        plain.coord = "";
        placed.storename = "钱柜KTV(王府井店)";
        // The coord value is longitude, then latitude, joined by a dash; see how it is split
        // further down.
        placed.coord = "116.4095-39.9182";
        ArrayList<Branch> both = new ArrayList<Branch>(Arrays.asList(plain, placed));
        BranchDetailActivity map = Robolectric.buildActivity(BranchDetailActivity.class, new Intent().putExtra("branches", both)).setup().get();
        ExpandableListView stores = map.findViewById(R.id.branch_list);
        // The popup title view lives inside the map view.
        TextView popup = map.findViewById(R.id.bmapView).findViewById(R.id.title);
        assertTrue(stores.isGroupExpanded(0));
        // Group 0 opens expanded, but its store has no coordinates, so the popup stays empty.
        assertEquals("", popup.getText().toString());
        // Converts group 1 to its flat list position, which performItemClick needs.
        int group = stores.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        stores.performItemClick(stores.getExpandableListAdapter().getGroupView(1, false, null, stores), group, 1);
        assertEquals("钱柜KTV(王府井店)", popup.getText().toString());

        // With no branches extra, the screen still opens and shows a total of zero.
        map = Robolectric.buildActivity(BranchDetailActivity.class).setup().get();
        assertEquals("共0家分店", ((TextView) map.findViewById(R.id.total_branch)).getText().toString());
    }

    @Test
    public void aSingleDealOpensItsDetailAndItsStoresShowOnTheMap() throws Exception {
        located();
        openDeals(1);
        Activity detail = AppHost.launch(next(main, GoodsDetailActivity.class));
        assertEquals("钱柜KTV(王府井店)", ((TextView) detail.findViewById(R.id.tv_storename)).getText().toString()); // the nearer one
        detail.findViewById(R.id.store_count_tv).performClick();
        BranchDetailActivity map = (BranchDetailActivity) AppHost.launch(next(detail, BranchDetailActivity.class));
        MapView mapView = map.findViewById(R.id.bmapView);
        ExpandableListView stores = map.findViewById(R.id.branch_list);
        TextView popup = mapView.findViewById(R.id.title);
        // One marker for each of the deal's two stores.
        assertEquals(2, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
        // The popup starts on a different store from the one shown as the nearer one on the detail
        // screen.
        assertEquals("钱柜KTV(三里屯店)", popup.getText().toString());

        Branch other = (Branch) stores.getExpandableListAdapter().getGroup(1);
        String[] coord = other.coord.split("-");
        // Latitude is coord[1] and longitude is coord[0], both scaled by 1E6 and truncated;
        // 39.9182 becomes about 39918200.
        Point at = mapView.getProjection().toPixels(new GeoPoint((int) (Double.parseDouble(coord[1]) * 1E6), (int) (Double.parseDouble(coord[0]) * 1E6)), null);
        // Down and up land at the same point, two pixels above the marker's projected position.
        touch(mapView, MotionEvent.ACTION_DOWN, at.x, at.y - 2);
        touch(mapView, MotionEvent.ACTION_UP, at.x, at.y - 2);
        assertEquals(other.storename, popup.getText().toString());
        // Tapping a marker shows its store in the popup and expands that store's group in the
        // list.
        assertTrue(stores.isGroupExpanded(1));

        View address = stores.getExpandableListAdapter().getChildView(1, 0, false, null, stores);
        assertEquals(other.storeaddr, ((TextView) address.findViewById(android.R.id.text1)).getText().toString());
        // Child 1's text2 starts a dial intent to the store's branchtel.
        stores.getExpandableListAdapter().getChildView(1, 1, true, null, stores).findViewById(android.R.id.text2).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + other.branchtel, dial.getDataString());
    }
}
