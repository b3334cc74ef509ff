/*
 * Holds process-wide state. onCreate fills the static preferences, location client and map manager
 * once, and the static getters hand them out, so those getters return null if called before
 * Application.onCreate has run. The public static flags and sessionValues are shared mutable
 * fields that live only in memory for the life of the process.
 */
package com.braberel.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.baidu.mapapi.BMapManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.NetworkInfoUtil;

/**
 * 应用入口, 持有全局的配置(SharedPreferences)、定位客户端和地图管理器
 */
public class App extends Application {

    /** 新会员卡数量, 主页卡片Tab上的角标 */
    public static int newCardCount = 0;
    /**
     * Kept in memory only; both reset to false whenever the process starts again.
     */
    public static boolean loggedIn = false;
    public static boolean loggedOut = false;
    /** 定位城市与所选城市不同时, 只提示一次 */
    public static boolean cityChangePromptEnabled = true;
    /** 本次运行期间有效的标记 */
    public static Map<String, String> sessionValues = new HashMap<String, String>();

    private static SharedPreferences preferences;
    private static com.baidu.location.LocationClient locationClient;
    private static BMapManager mapManager;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        locationClient = new com.baidu.location.LocationClient(this);
        mapManager = new BMapManager(this);
        // 启动时检测网络类型(wifi/移动)和是否联网
        NetworkInfoUtil.checkNetwork((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE), this);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Returns the same instance as getPreferences.
     */
    public static SharedPreferences getPrefs() {
        return preferences;
    }

    /** 百度定位客户端 */
    public static com.baidu.location.LocationClient getLocationClient() {
        return locationClient;
    }

    /** 百度地图管理器 */
    public static BMapManager getMapManager() {
        return mapManager;
    }
}
