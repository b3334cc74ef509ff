/*
 * Hosts the main screen as a TabHost with four tabs. Each tab's visible content is a fragment that
 * is shown or hidden inside R.id.realtabcontent, not the TabHost's own content view. onCreate
 * builds the fragments and tabs and registers three broadcast receivers; onDestroy unregisters
 * them and then ends the process. currentTabIndex is the shared state: the tab listener, the back
 * key, jumpTab, the broadcast receiver and onActivityResult-driven navigation all read or set it,
 * and onResume reselects that tab. Navigation requested from outside is kept in pendingJumpTarget
 * until the next onResume acts on it.
 */
package com.braberel.mobile.thousandsunny.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.branches.activitys.NearbyFragment;
import com.braberel.mobile.thousandsunny.module.goods.activitys.GoodsMainFragment;
import com.braberel.mobile.thousandsunny.module.my.activitys.MyOrderListActivity;
import com.braberel.mobile.thousandsunny.module.my.activitys.WallegeHistoryActivity;
import com.braberel.mobile.thousandsunny.module.my.fragments.MyMainFragment;
import com.qm.core.receiver.ConnectionChangeReceiver;
import com.qm.core.receiver.SDStateMonitorReceiver;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppConfig;
import unnamed.PrefKeys;
import unnamed.RequestCodes;
import unnamed.MemberCardFragment;
import unnamed.LogUtils;
import unnamed.ExitConfirmer;
import unnamed.IntentNavigator;
import unnamed.ToastUtil2;

@ContentView(value = R.layout.main_tab_layout)
public class MainTabActivity extends RoboFragmentActivity {

    /**
     * Created in onCreate only while still null and registered there; onDestroy unregisters it if
     * set. The two receivers below follow the same pairing.
     */
    private SDStateMonitorReceiver sdStateReceiver;

    private ConnectionChangeReceiver connectionReceiver;

    private FragmentManager fragmentManager;

    /**
     * Holds the transaction for the tab change in progress. onTabChanged begins it, and the show
     * helpers add to it before onTabChanged commits it, so those helpers only work when called
     * from inside onTabChanged.
     */
    private FragmentTransaction fragmentTransaction;
    
    private MainTabChangeReceiver tabChangeReceiver;

    @InjectView(android.R.id.tabhost)
    private TabHost tabHost;

    /**
     * 附近
     */
    private NearbyFragment nearbyFragment;

    private GoodsMainFragment groupBuyFragment;

    private MemberCardFragment memberCardFragment;

    private MyMainFragment myFragment;

    private FrameLayout cardNewFrameLayout;

    private TextView cardNewTotalTextView;
    
    @Inject
    private Activity activity;

    /**
     * Index of the selected tab, in the order the tabs are added: 0 nearby, 1 group buy (tuan), 2
     * my, 3 set (member card).
     */
    private int currentTabIndex = 0;

    /**
     * Navigation request waiting for the next onResume. MainTabChangeReceiver or onActivityResult
     * sets it, and onResume clears it once a known target is handled.
     */
    private String pendingJumpTarget = null;

    private boolean jumpToMyOrder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports errors for this activity through Umeng analytics.
        MobclickAgent.onError(activity);
        cardNewFrameLayout = (FrameLayout) findViewById(R.id.cardhasnew_framelayout);
        cardNewTotalTextView = (TextView) findViewById(R.id.cardhasnew_totalnumber_tv);
        // These instances are created here but not yet attached. onTabChanged adds each one to the
        // container the first time its tab is selected, and later finds it again by its tab tag.
        groupBuyFragment = (GoodsMainFragment) Fragment
                .instantiate(activity, GoodsMainFragment.class.getName(), null);
        nearbyFragment = (NearbyFragment) Fragment.instantiate(activity,
                NearbyFragment.class.getName(), null);
        memberCardFragment = (MemberCardFragment) Fragment
                .instantiate(activity, MemberCardFragment.class.getName(), null);
        myFragment = (MyMainFragment) Fragment.instantiate(activity,
                MyMainFragment.class.getName(), null);
        setupTabs();
        AppConfig.initCachePaths(activity);
        // 注册联网广播事件
        IntentFilter intentfilter = new IntentFilter();
        // Connectivity changes are delivered to ConnectionChangeReceiver for as long as this
        // activity lives.
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver();
        }
        LogUtils.write("联网广播对象：", connectionReceiver);
        registerReceiver(connectionReceiver, intentfilter);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI. A filter without a data scheme would not match them,
        // so the eject event would never arrive.
        iFilter.addDataScheme("file");
        if (sdStateReceiver == null) {
            sdStateReceiver = new SDStateMonitorReceiver();
        }
        LogUtils.write("SD卡状态广播对象：", sdStateReceiver);
        registerReceiver(sdStateReceiver, iFilter);
        if(tabChangeReceiver == null){
        	tabChangeReceiver = new MainTabChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Other screens send this action with a "show" extra to steer the main tabs;
        // MainTabChangeReceiver handles it.
        filter.addAction("mobile.braberel.com.MAINTAB");
        LogUtils.write("Main_Tab跳转广播对象：", tabChangeReceiver);
        registerReceiver(tabChangeReceiver, filter);
        // Read once per onCreate. It falls back to false when the preference has never been
        // written.
        AppConfig.SHOW_HI_Q_IMG = App.getPreferences().getBoolean("is_show_hi_q_img", false);
    }

    private void setupTabs() {
        // setup() must run before tabs are added to a TabHost that is not inside a TabActivity.
        // With no tabs yet, setCurrentTab(0) does nothing.
        tabHost.setup();
        tabHost.setCurrentTab(0);
        // The listener's own four fields shadow the activity's. They hold the fragments already in
        // the fragment manager, found by tag, and stay null for tabs never shown.
        // MainTabActivity.this.* names the instances that are added on the first visit.
        OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

            private NearbyFragment nearbyFragment;

            private GoodsMainFragment groupBuyFragment;

            private MemberCardFragment memberCardFragment;

            private MyMainFragment myFragment;

            @Override
            public void onTabChanged(String tabString) {
                LogUtils.write("当前 Tab : ", tabString);
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }
                nearbyFragment = (NearbyFragment) fragmentManager
                        .findFragmentByTag(getString(R.string.tab_nearby));
                groupBuyFragment = (GoodsMainFragment) fragmentManager
                        .findFragmentByTag(getString(R.string.tab_tuan));
                memberCardFragment = (MemberCardFragment) fragmentManager
                        .findFragmentByTag(getString(R.string.tab_set));
                myFragment = (MyMainFragment) fragmentManager
                        .findFragmentByTag(getString(R.string.tab_my));
                // Hides every fragment already added, then shows or adds only the chosen one, so
                // at most one tab fragment is visible after the commit.
                fragmentTransaction = fragmentManager.beginTransaction();
                if (nearbyFragment != null) {
                    LogUtils.debug(" 【隐藏 hide】周边 fragment");
                    fragmentTransaction.hide(nearbyFragment);
                }
                if (groupBuyFragment != null) {
                    LogUtils.debug(" 【隐藏 hide】团购 fragment");
                    fragmentTransaction.hide(groupBuyFragment);
                }
                if (memberCardFragment != null) {
                    LogUtils.debug(" 【隐藏 hide】团购 fragment");
                    fragmentTransaction.hide(memberCardFragment);
                }
                if (myFragment != null) {
                    LogUtils.debug(" 【隐藏 hide】我的 fragment");
                    fragmentTransaction.hide(myFragment);
                }
                // 通知上一个标签页已离开
                switch (currentTabIndex) {
                    case 0:
                        if (nearbyFragment != null) {
                            nearbyFragment.tryHideFilterInstant();
                        }
                        break;
                    case 1:
                        if (groupBuyFragment != null) {
                            groupBuyFragment.tryHideFilterInstant();
                        }
                        break;
                    default:
                        break;
                }

                // Tags are compared case-insensitively. A tag that matches none of the four leaves
                // every fragment hidden, and the transaction still commits.
                if (tabString.equalsIgnoreCase(getString(R.string.tab_nearby))) {
                    showNearby();
                } else if (tabString
                        .equalsIgnoreCase(getString(R.string.tab_tuan))) {
                    showGroupBuy();
                } else if (tabString.equalsIgnoreCase(getString(R.string.tab_my))) {
                    showMy();
                } else if (tabString.equalsIgnoreCase(getString(R.string.tab_set))) {
                    showMemberCard();
                }
                fragmentTransaction.commit();
                // Runs the commit at once, so fragments added here are found by findFragmentByTag
                // on the next tab change.
                fragmentManager.executePendingTransactions();
            }

            /**
             * 
             * 周边
             * 
             */
            private void showNearby() {
                currentTabIndex = 0;
                // On the first visit nothing carries this tag yet, so the activity's instance is
                // added under it. Later visits find that same instance by tag and only show it.
                if (nearbyFragment == null) {
                    LogUtils.debug("【初始化 add 】周边 fragment");
                    fragmentTransaction.add(R.id.realtabcontent,
                            MainTabActivity.this.nearbyFragment, getString(R.string.tab_nearby));
                } else {
                    LogUtils.debug("【显示 show 】 周边 fragment");
                    fragmentTransaction.show(nearbyFragment);
                }
            }

            /**
             * 团购
             */
            private void showGroupBuy() {
                currentTabIndex = 1;
                if (groupBuyFragment == null) {
                    LogUtils.debug("【初始化 add 】团购 fragment");
                    fragmentTransaction.add(R.id.realtabcontent,
                            MainTabActivity.this.groupBuyFragment, getString(R.string.tab_tuan));
                } else {
                    LogUtils.debug("【显示 show】 团购 fragment");
                    fragmentTransaction.show(groupBuyFragment);
                }
            }
            
            private void showMemberCard() {
                // 3 is the set tab's position, since it is the fourth tab added; showMy below uses
                // 2 for the third.
                currentTabIndex = 3;
                if (memberCardFragment == null) {
                    LogUtils.debug("【初始化 add 】会员卡 fragment");
                    fragmentTransaction.add(R.id.realtabcontent,
                            MainTabActivity.this.memberCardFragment, getString(R.string.tab_set));
                } else {
                    LogUtils.debug("【显示 show】 会员卡 fragment");
                    fragmentTransaction.show(memberCardFragment);
                }
            }

            /**
             * 我的
             */
            private void showMy() {
                currentTabIndex = 2;
                if (myFragment == null) {
                    LogUtils.debug("【初始化 add 】我的 fragment");
                    fragmentTransaction.add(R.id.realtabcontent,
                            MainTabActivity.this.myFragment, getString(R.string.tab_my));
                } else {
                    LogUtils.debug("【显示 show 】 我的 fragment");
                    fragmentTransaction.show(myFragment);
                }
            }
         };
        // Registered before any tab exists. The first addTab then selects tab 0, which reaches
        // this listener and adds the nearby fragment.
        tabHost.setOnTabChangedListener(tabChangeListener);
        // Reaches the TabWidget by its position in the tab host layout. Each indicator is inflated
        // with it as parent only to get layout params, with attach set to false.
        TabWidget tw = (TabWidget)((FrameLayout)tabHost.getChildAt(0)).getChildAt(2);
        
        TabSpec nearby = tabHost
                .newTabSpec(getString(R.string.tab_nearby));
        nearby.setIndicator(LayoutInflater.from(this).inflate(
                R.layout.main_tab_indicator_nearby, tw, false));
        // The TabHost needs a content view for each tab. An empty View is supplied because the
        // visible content is the fragment in R.id.realtabcontent.
        nearby.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return new View(activity);
            }
        });
        // The order of the addTab calls fixes the indices that currentTabIndex, jumpTab and
        // onResume rely on.
        tabHost.addTab(nearby);
        
        TabSpec tuan = tabHost
                .newTabSpec(getString(R.string.tab_tuan));
        tuan.setIndicator(LayoutInflater.from(this).inflate(
                R.layout.main_tab_indicator_tuan, tw, false));
        tuan.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return new View(activity);
            }
        });
        tabHost.addTab(tuan);
        TabSpec my = tabHost
                .newTabSpec(getString(R.string.tab_my));
        my.setIndicator(LayoutInflater.from(this).inflate(
                R.layout.main_tab_indicator_my, tw, false));
        my.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return new View(activity);
            }
        });
        tabHost.addTab(my);
        TabSpec set = tabHost
                .newTabSpec(getString(R.string.tab_set));
        set.setIndicator(LayoutInflater.from(this).inflate(
                R.layout.main_tab_indicator_set, tw, false));
        set.setContent(new TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return new View(activity);
            }
        });
        tabHost.addTab(set);
    }

    /**
     * Routes the fragment tags of the tabs' layouts to support-v4's own handler, so that they land
     * in getSupportFragmentManager() and not in the platform's fragment manager.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return "fragment".equals(name) ? onCreateView(name, context, attrs)
                : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the nearby and group-buy tabs may consume back; when tryHideFilter returns true,
            // the method returns false and no exit prompt is shown. Keys other than back return
            // false without calling super.
            switch (currentTabIndex) {
                case 0:
                    if (nearbyFragment != null) {
                        if (nearbyFragment.tryHideFilter()) {
                            return result;
                        }
                    }
                    break;
                case 1:
                    if (groupBuyFragment != null) {
                        if (groupBuyFragment.tryHideFilter()) {
                            return result;
                        }
                    }
                    break;

                default:
                    break;
            }
            // Reached only when no open filter consumed the back key; the exit confirmer's answer
            // becomes the return value.
            result = ExitConfirmer.getInstance().handleBackPress(activity);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug("客户端关闭....");
        if (sdStateReceiver != null) {
            unregisterReceiver(sdStateReceiver);
        }
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        if(tabChangeReceiver!=null){
            unregisterReceiver(tabChangeReceiver);
        }
        // After the receivers are unregistered, the whole process is ended, not just this
        // activity.
        killProcess();
        System.exit(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with the activity lifecycle, each through the
        // injected activity.
        MobclickAgent.onPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        
        LogUtils.write("主页面：", currentTabIndex);
        // Reselects the remembered tab, for example after a broadcast or jumpTab changed
        // currentTabIndex.
        tabHost.setCurrentTab(currentTabIndex);
        
        // Each recognised target clears pendingJumpTarget so it runs once; for example, "my_order"
        // opens MyOrderListActivity. An unrecognised target stays set and is checked again on
        // every resume. myFragment is assigned in onCreate.
        if (pendingJumpTarget != null) {
            LogUtils.write("从外面跳转时触发 show：", pendingJumpTarget);
            if ("my_order".equals(pendingJumpTarget)) {
                // 打开我的订单列表
                if (myFragment != null) {
                    Intent intent = new Intent(activity,
                            MyOrderListActivity.class);
                    activity.startActivity(intent);
                    jumpToMyOrder = false;
                    pendingJumpTarget = null;
                }
            } else if ("my_main".equals(pendingJumpTarget)) {
                if (myFragment != null) {
                    jumpToMyOrder = false;
                    pendingJumpTarget = null;
                }
            } else if ("my_count_refresh".equals(pendingJumpTarget)) {
                jumpToMyOrder = false;
                pendingJumpTarget = null;
            }
        }

        // Badge rule: a newCardCount of 0 hides the badge frame, while 5 shows it with the text
        // "5".
        if (App.newCardCount == 0) {
            cardNewFrameLayout.setVisibility(View.GONE);
        } else {
            cardNewFrameLayout.setVisibility(View.VISIBLE);
            cardNewTotalTextView.setText(String.valueOf(App.newCardCount));
        }
    }

    /**
     * 关闭进程
     */
    private void killProcess() {
        // 获得当前进程的id
        int pid = android.os.Process.myPid();
        // 杀死当前进程
        android.os.Process.killProcess(pid);
    }

    /**
     * 接受后台结果返回
     * 
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode first; requestCode then selects the action inside the two
        // numeric result codes.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Goods goods = (Goods) data
                        .getSerializableExtra("goods");
                // Opens goods detail with the override city id when one is set, otherwise with the
                // stored city id. When neither is present, no page opens.
                if (goods != null) {
                    if (!TextUtils.isEmpty(AppConfig.overrideCityId)) {
                        IntentNavigator.openGoodsDetail(activity, goods,
                                AppConfig.overrideCityId);
                    } else if (App.getPreferences().getString(
                            PrefKeys.CITY_ID_KEY, null) != null) {
                        IntentNavigator.openGoodsDetail(activity, goods,
                                App.getPreferences().getString(
                                        PrefKeys.CITY_ID_KEY, "101"));
                    }
                }
                break;
            // Example: this result from request REQUEST_CODE_472 or REQUEST_CODE_477 leaves
            // pendingJumpTarget as "my_count_refresh", which onResume only clears. From any other
            // request it is "my_order", which onResume turns into opening MyOrderListActivity.
            case 664304:
                // 标记返回后跳转到我的订单
                jumpToMyOrder = true;
                pendingJumpTarget = "my_order";
                switch (requestCode) {
                    case RequestCodes.REQUEST_CODE_472:
                    case RequestCodes.REQUEST_CODE_477:
                        pendingJumpTarget = "my_count_refresh";
                        break;
                    default:
                        break;
                }
                break;
            case 664317:
                // 按请求码打开对应页面
                if (requestCode == RequestCodes.REQUEST_CODE_475) {
                    Intent intent = new Intent(activity,
                            WallegeHistoryActivity.class);
                    activity.startActivity(intent);
                } else if (requestCode == RequestCodes.REQUEST_CODE_474) {
                    Intent intent = new Intent(activity,
                            MyOrderListActivity.class);
                    activity.startActivity(intent);
                }else if(requestCode == RequestCodes.REQUEST_CODE_168){//登录后刷新会员卡页面
                	LogUtils.debug("test   loginok *************");
                	// Acts on the activity's own memberCardFragment, the instance added to the
                	// container when the set tab was first shown.
                	memberCardFragment.refreshCards();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Lets other code redraw the new-card badge after App.newCardCount changes, using the same
     * rule as onResume.
     */
    public void refreshCardNew() {
        if (App.newCardCount == 0) {
            cardNewFrameLayout.setVisibility(View.GONE);
        } else {
            cardNewFrameLayout.setVisibility(View.VISIBLE);
            cardNewTotalTextView.setText(String.valueOf(App.newCardCount));
        }
    }

    /**
     * Switches tab by name: "my_card" selects index 2, "my_wallage" selects 3, and any other name
     * does nothing. currentTabIndex is set first because onResume reselects it on the next resume.
     */
    public void jumpTab(String todoName) {
        LogUtils.debug("jumpTab(String todoName)" + todoName);
        if ("my_card".equals(todoName)) {
            currentTabIndex = 2;
            tabHost.setCurrentTab(currentTabIndex);
        } else if ("my_wallage".equals(todoName)) {
            currentTabIndex = 3;
            tabHost.setCurrentTab(currentTabIndex);
        }
    }

    /**
     * 广播接受者,接收其他页面发来的广播并接收数据
     * 
     * */
    public class MainTabChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle exts = intent.getExtras();
            // A missing extras bundle or "show" extra sets pendingJumpTarget to null, which also
            // drops any earlier target that was never handled.
            pendingJumpTarget = exts == null ? null : exts.getString("show");
            if (!TextUtils.isEmpty(pendingJumpTarget)) {
            	if(AppConfig.isDebugMode()){
            		ToastUtil2.show(activity,"跳转："+ pendingJumpTarget);
            	}
                // Only the index changes here. The switch to the my tab and the opening of the
                // order list happen in the next onResume, not when the broadcast arrives.
                if ("my_order".equals(pendingJumpTarget)) {
                    currentTabIndex = 2;
                    jumpToMyOrder = true;
                }
            }
        }
    }
}
