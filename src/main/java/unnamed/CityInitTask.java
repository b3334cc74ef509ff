/*
 * Refreshes the cached city list in the background at most once a day, with a timestamp in the app
 * preferences as the gate. doInBackground hands off to initCurrentCityData, which calls the
 * repository's fetchCities only when the stored time is older than a day.
 */
package unnamed;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.module.citys.entity.City;

import java.util.ArrayList;

/**
 * 处理城市信息缓存的后台任务
 */
public class CityInitTask extends TimedAsyncTask<String, Void, Void> {

    @Inject
    private CityRepository cityRepository;

    @Override
    protected String getLogTag() {
        return "初始化当前城市的相关数据";
    }

    protected Void initCurrentCityData(String... params) {
        try {
            // A stored 0 is the default for a missing key and marks the first run. The current
            // time is then recorded and nothing is fetched.
            if (App.getPrefs().getLong(PrefKeys.LAST_INIT_TIME_KEY, 0l) == 0) {
                App.getPrefs().edit().putLong(PrefKeys.LAST_INIT_TIME_KEY, System.currentTimeMillis()).commit();
            } else {
                long last_init_time = App.getPrefs().getLong(PrefKeys.LAST_INIT_TIME_KEY, 0l);
                // 1000*60*60*24 = 86,400,000 ms. A gap of exactly one day does not trigger a
                // refresh.
                if ((System.currentTimeMillis() - last_init_time) > 1000 * 60 * 60 * 24) {
                    //比较上次数据初始化的时间，如果距离现在超过一天，那么就重新初始化一下数据...
                    ArrayList<City> citys = cityRepository.fetchCities();
                    // The timestamp advances only on a non-empty result, so a null or empty fetch
                    // is tried again on the next run.
                    if (citys != null && !citys.isEmpty()) {
                        App.getPrefs().edit().putLong(PrefKeys.LAST_INIT_TIME_KEY, System.currentTimeMillis()).commit();
                    }
                } else {
                    LogUtils.debug("不需要初始化数据...");
                }
            }
        } catch (Exception e) {
            // Failures are kept in exception instead of propagating, and the timestamp stays
            // unchanged.
            exception = e;
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... voids) {
        return initCurrentCityData(voids);
    }
}
