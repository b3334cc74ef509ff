/*
 * Builds the entries for a city list from the locally cached cities. Each city becomes one string
 * made from its spelling, name and id. The strings are sorted, and five fixed entries built with
 * StringUtil.join are placed before them.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.module.citys.entity.City;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 创建一个新的城市列表sort任务
 */
public class CityListSortTask extends RefreshAsyncTask<Void,Void,String[]> {

    @Inject
    private CityRepository cityRepository;

    @Override
    protected String getLogTag() {
        return "";
    }

    private String[] formatCities(ArrayList<City> citys) {
        // If the cache returns null, size() throws here. buildCityList catches that and returns an
        // empty array.
        String[] arr = new String[citys.size()];
        try {
            for (int i = 0; i < arr.length; i++) {
                City city = citys.get(i);
                // The spelling comes first, so the later sort orders cities by it.
                arr[i] = city.spell + "" + city.city_name + "" + city.id;
            }
        } catch (Exception e) {
            // A failure part way leaves the remaining slots null.
            LogUtils.logException(e);
        }
        return arr;
    }

    @Inject
    private Activity activity;

    protected String[] buildCityList(Void... params) {
        ArrayList<String> arrList = new ArrayList<>();
        try {
            ArrayList<City> cities = cityRepository.getCachedCities();
            String[] _citys = formatCities(cities);
            // Uses String natural order, which compares UTF-16 code units and is case-sensitive.
            Arrays.sort(_citys);

            final String[] arr = {StringUtil.join(new Object[]{""}),
                    StringUtil.join(new Object[]{""}),
                    StringUtil.join(new Object[]{""}),
                    StringUtil.join(new Object[]{""}),
                    StringUtil.join(new Object[]{""})
            };
            // The fixed entries are added before the sorted cities, so they stay at the top and
            // outside the sort.
            for (String city : arr) {
                arrList.add(city);
            }

            for (String city : _citys) {
                arrList.add(city);
            }
        } catch (Exception e) {
            // Whatever was added before the failure is still returned. The error is kept in
            // exception and logged.
            exception = e;
            LogUtils.logException(e);
        }
        return arrList.toArray(new String[]{});
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        return buildCityList(voids);
    }
}
