/*
 * Checks under Robolectric that the fourth tab of MainTabActivity lists the signed-in user's cards
 * from the backend, reloads them on pull, and offers login to a logged-out user, then fills the
 * list from the login result. It also checks that a user with no cards sees the empty tip. Each
 * test signs in, if at all, before cardTab builds the activity.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.my.MyTabTest;
import com.braberel.mobile.thousandsunny.module.user.activitys.LoginActivity;
import com.braberel.stub.AppHost;
import com.braberel.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 10: the member-card tab of MainTabActivity. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardFragmentTest {

    private MainTabActivity main;

    @Before
    public void startBackend() {
        // start runs the server once per JVM. reset then discards the card that the first test
        // appends, so no test sees another's data.
        Backend.start();
        Backend.reset();
    }

    private View cardTab() {
        // setup drives the activity to resumed. The field is kept because the logged-out test
        // later reads and feeds its started activities through shadowOf(main).
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppHost.settle();
        // The card fragment is looked up under the tag R.string.tab_set, the fragment of the tab
        // at index 3 selected above.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_set)).getView();
    }

    private static String tip(View tab) {
        return ((TextView) tab.findViewById(R.id.tips_context)).getText().toString();
    }

    @Test
    public void tabListsTheUsersCardsAndPullRefreshesThem() throws Exception {
        MyTabTest.login("13800000001", "123456");
        View tab = cardTab();
        ListView cards = tab.findViewById(R.id.cardwallet_listview);
        assertEquals(2, cards.getCount());
        assertEquals("SBK-6000-0001", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_card_no)).getText().toString());
        assertFalse(((TextView) cards.getChildAt(0).findViewById(R.id.vip_card_name_tv)).getText().toString().isEmpty());

        // The card belongs to user u1. The expected count of 3 after the pull relies on u1 being
        // the account 13800000001 signed in above.
        Backend.add("cards", "{\"card_no\":\"SBK-6000-0009\",\"user\":\"u1\",\"city\":101,\"brandid\":\"b2\",\"tag_id\":\"1\",\"voucher_code\":\"SBK0009\"}");
        // The same ListView instance is asserted on again, so the pull must update its adapter in
        // place.
        MyTabTest.pull(tab.findViewById(R.id.cardwallet_main_pull_refresh_view));
        assertEquals(3, cards.getCount());
    }

    @Test
    public void loggedOutTabOffersLoginAndIsFilledAfterIt() {
        View tab = cardTab();
        assertTrue(tip(tab).contains("登录"));
        tab.findViewById(R.id.tips_context).performClick();
        IntentForResult forLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(168, forLogin.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
        ((TextView) login.findViewById(R.id.username_tv)).setText("wangwu@example.com");
        ((TextView) login.findViewById(R.id.password_et)).setText("pass1234");
        login.findViewById(R.id.loginbtn).performClick();
        AppHost.settle();
        assertEquals(664317, shadowOf(login).getResultCode());
        // The login activity was built separately, so its result is passed back by hand. The
        // original intent lets the shadow match the pending request code 168.
        shadowOf(main).receiveResult(forLogin.intent, 664317, shadowOf(login).getResultIntent());
        AppHost.settle();
        assertEquals(1, ((ListView) tab.findViewById(R.id.cardwallet_listview)).getCount());
        assertEquals(View.GONE, tab.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void userWithoutCardsSeesTheEmptyTip() throws Exception {
        MyTabTest.login("13800000002", "abcdef");
        View tab = cardTab();
        // Account 13800000002 owns no cards, so the list stays empty and the tip shows the
        // empty-state text instead of the login prompt.
        assertEquals(0, ((ListView) tab.findViewById(R.id.cardwallet_listview)).getCount());
        assertEquals("您还没有会员卡", tip(tab));
    }
}
