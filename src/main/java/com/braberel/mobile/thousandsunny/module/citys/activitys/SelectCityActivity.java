/*
 * Screen for picking a city: it stores the choice as name and id in the app's shared preferences
 * and returns the id as the CITYCODE extra with result code 101. On each resume it shows the
 * located city name or starts a LocationTask. It also runs a CityListSortTask with the activity as
 * callback, whose start, success and error callbacks switch the tip area between loading, hidden
 * and failed with a retry button. A city is chosen by tapping the located name or a row, and
 * finish refuses to close until a city id is stored.
 */
package com.braberel.mobile.thousandsunny.module.citys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.citys.listview.IndexAndSortListView;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.CityListAdapter;
import unnamed.CityListSortTask;
import unnamed.AppConfig;
import unnamed.PrefKeys;
import unnamed.CommonConstants;
import unnamed.LocationTask;
import unnamed.LogUtils;
import unnamed.TaskCallback;
import unnamed.ToastUtil2;

/**
 * 选择城市
 */
@ContentView(R.layout.layout_city_list)
public class SelectCityActivity extends BaseActionBarActivity implements View.OnClickListener,
        TaskCallback<Void, Void, String[]> {
    @Inject
    private Activity activity;
    @InjectView(R.id.title_go_back_btn)
    private Button backButton;
    @InjectView(R.id.tips)
    private LinearLayout tipsLayout;

    @InjectView(R.id.tips_context)
    private TextView tipsTextView;

    @InjectView(R.id.tips_try_agent)
    private Button tryAgainButton;

    @InjectView(R.id.listview)
    private IndexAndSortListView cityListView;

    @InjectView(R.id.tv_cityname)
    private TextView cityNameView;

    private CityListAdapter cityAdapter;
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        MobclickAgent.onError(activity);
        MobclickAgent.onEvent(this, "city");

        bindBackButton(backButton);

        // 选择当前位置
        cityNameView.setOnClickListener(this);

        // Rows are supplied later through setCities, when the list task succeeds.
        cityAdapter = new CityListAdapter(activity);
        cityListView.setAdapter(cityAdapter);
        cityListView.setFastScrollEnabled(true);
        cityListView.setOnItemClickListener(new CityItemClickListener());

    }

    @Override
    public void finish() {
        // The closes in confirmSelectedCity and in the row listener pass this check only because
        // they commit the id to preferences first.
        String cityId = App.getPrefs().getString(PrefKeys.CITY_ID_KEY, null);
        // A city must be chosen before the screen can close.
        if (cityId == null) {
            ToastUtil2.show(activity, "必须选择城市");
            return;
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        // When no city has been located yet, confirmSelectedCity takes its locating branch, so a
        // resume never saves and closes by itself.
        if (!TextUtils.isEmpty(AppConfig.locatedCityName)) {
            cityNameView.setText(AppConfig.locatedCityName);
        } else {
            confirmSelectedCity();
        }

        // The list task runs again on every resume, and its callbacks come back to this activity.
        CityListSortTask cityListTask = RoboGuice.getInjector(activity).getInstance(
                CityListSortTask.class);
        cityListTask.execute(this, new Void[0]);

    }

    // Saves the located city, or starts locating when none is known yet.
    private void confirmSelectedCity() {
        // Prefs are committed before finish so its CITY_ID_KEY check passes; a null located id
        // stores no key, since putString with null removes it, and the screen then stays open.
        if (!TextUtils.isEmpty(AppConfig.locatedCityName)) {
            // 存储数据
            SharedPreferences.Editor edit = App.getPrefs().edit();
            edit.putString(PrefKeys.CITY_NAME_KEY, AppConfig.locatedCityName);
            edit.putString(PrefKeys.CITY_ID_KEY, AppConfig.locatedCityId);
            edit.commit();

            Intent intent = new Intent();
            intent.putExtra("CITYCODE", AppConfig.locatedCityId);
            setResult(101, intent);
            finish();
        } else {
            cityNameView.setText(CommonConstants.LOCATING_MESSAGE);

            LocationTask requestLocationTask = RoboGuice.getInjector(activity).getInstance(
                    LocationTask.class);
            requestLocationTask.setCityView(cityNameView);
            requestLocationTask.execute();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.select_city) {
            finish();
        } else if (id == R.id.tv_cityname) {
            confirmSelectedCity();
        } else if (id == R.id.tips_try_agent) {
            // A retry starts a new task, whose onTaskStart hides the retry button and shows the
            // loading tip again.
            RoboGuice.getInjector(activity).getInstance(CityListSortTask.class).execute(this, new Void[0]);
        }
    }

    // call back start
    @Override
    public void onError(String[] cities, Exception exception) {
        // The loading tip turns into the failure with the retry button, which runs the task again.
        tipsTextView.setText("获取数据失败，请稍候再试");
        tryAgainButton.setVisibility(View.VISIBLE);
        tryAgainButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(String[] cities) {
        // The tip is hidden even when the array is null or empty; in that case the adapter keeps
        // whatever cities it had.
        tipsLayout.setVisibility(View.GONE);
        if (null != cityListView && null != cities && cities.length > 0) {
            cityAdapter.setCities(cities);
        }
    }

    @Override
    public void onProgress(Void... values) {

    }

    @Override
    public void onTaskStart() {
        // Resets the tip area to loading and clears a retry button left by an earlier failure.
        tipsLayout.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        tipsTextView.setText("正在加载数据...");
    }
    // call back end

    class CityItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {

            // Code and name are read from the clicked row's views and trimmed, then saved and
            // returned the same way as the located city; any exception is logged and the screen
            // stays open.
            try {
                // 城市编码 start
                TextView cityIdView = (TextView) view.findViewById(R.id.cityCode);
                String citycode = cityIdView.getText().toString().trim();
                // 城市编码 end

                TextView contextTextView = (TextView) view.findViewById(R.id.text);
                String cityname = contextTextView.getText().toString().trim();

                // 存储数据
                SharedPreferences.Editor edit = App.getPrefs().edit();
                edit.putString(PrefKeys.CITY_NAME_KEY, cityname);
                edit.putString(PrefKeys.CITY_ID_KEY, citycode);
                edit.commit();

                Intent intent = new Intent();
                intent.putExtra("CITYCODE", citycode);
                setResult(101, intent);
                finish();

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

    }
}
