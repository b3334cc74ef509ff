/*
 * Implements the city repository over two HTTP endpoints and a local dictionary store. fetchCities
 * posts to a city endpoint and parses the JSON into CityListResponse. When the response code
 * matches, it replaces the stored city rows through saveCities, and getCachedCities rebuilds City
 * objects from those rows. updateDicts posts a city id and rewrites that city's tag and
 * business-area rows. Rows are grouped by a type id looked up per DictType, and the remark field
 * holds the city's spelling or the owning city id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.dd.DataDic;
import com.braberel.mobile.thousandsunny.beans.dd.DataDicResult;
import com.braberel.mobile.thousandsunny.module.citys.entity.City;
import com.braberel.mobile.thousandsunny.module.citys.entity.CityListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import roboguice.inject.ContextSingleton;

/**
 * RoboGuice keeps one instance per Android context.
 */
@ContextSingleton
public class CityRepositoryImpl implements CityRepository {
    /**
     * Stores, deletes and queries dictionary rows for both the city list and the per-city data.
     */
    @Inject
    private OrderListDao dictDao;
    /**
     * Maps a DictType to the numeric type id that groups rows in dictDao.
     */
    @Inject
    private OrderCountDao dictTypeResolver;

    private Context context;

    @Inject
    public CityRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean updateDicts(String current_cityId) throws Exception {
        HttpResult httpResult = null;
        String req = null, res = null;
        DataDicResult dataDicResult = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cityid", current_cityId);
            ArrayList<NameValuePair> formparams = new ArrayList<>();
            formparams.add(new BasicNameValuePair("json", jsonObject.toString()));
            // Sends the city id as a JSON string in the single form field json, with a 20000
            // timeout argument.
            httpResult = HttpHelper.postForResult("http://mobile.example/thousandsunny/thousandsunny/dd/dic", 20000, formparams, null);
            if (httpResult != null) {
                try {
                    res = httpResult.getBody();

                    boolean ok = false;
                    // A null or empty body skips parsing and returns false.
                    if (!TextUtils.isEmpty(res)){
                        dataDicResult = InstanceHolder.getInstance().fromJson(res, DataDicResult.class);
                        // Rows are applied only when the response code equals the expected fixed
                        // value. Any other code returns false without touching stored rows.
                        if ("".equals(dataDicResult.getCode())){
                            int count=0;
                            int tid = dictTypeResolver.findTypeId(DictType.goodsTags);
                            // This city's existing tag rows are deleted before the new ones are
                            // saved, so tags are replaced rather than merged. Rows of other
                            // cities, told apart by remark, stay.
                            dictDao.deleteByRemark(tid, current_cityId);
                            List<DictDataVo> list = new ArrayList<>();
                            for (DataDic dataDic : dataDicResult.getTags()) {
                                DictDataVo dictDataVo = new DictDataVo();
                                dictDataVo.setTid(tid);
                                dictDataVo.setValue(String.valueOf(dataDic.getId()));
                                // A non-numeric parentid throws NumberFormatException, which
                                // leaves updateDicts after the finally block runs.
                                dictDataVo.setPid(Integer.parseInt(dataDic.getParentid()));
                                dictDataVo.setKey(dataDic.getTag_name());
                                dictDataVo.setOrder(dataDic.getBoost());
                                dictDataVo.setRemark(current_cityId);
                                list.add(dictDataVo);
                            }
                            boolean result = dictDao.saveData(tid, list, null, null);
                            if (result) {
                                count++;
                                LogUtils.debug((Object) "");
                            } else {
                                LogUtils.debug((Object) "");
                            }
                            // Regions are mapped like tags but keyed by region_name and stored
                            // under the business-area type id.
                            tid = dictTypeResolver.findTypeId(DictType.businessArea);
                            list = new ArrayList<>();
                            for (DataDic dataDic : dataDicResult.getRegions()) {
                                DictDataVo dictDataVo = new DictDataVo();
                                dictDataVo.setTid(tid);
                                dictDataVo.setValue(String.valueOf(dataDic.getId()));
                                dictDataVo.setPid(Integer.parseInt(dataDic.getParentid()));
                                dictDataVo.setKey(dataDic.getRegion_name());
                                dictDataVo.setOrder(dataDic.getBoost());
                                dictDataVo.setRemark(current_cityId);
                                list.add(dictDataVo);
                            }
                            result = dictDao.saveData(tid, list, null, null);
                            if (result) {
                                count++;
                                LogUtils.debug((Object) "");
                            } else {
                                LogUtils.debug((Object) "");
                            }
                            // True only when both saves succeeded. For example, tags saved and
                            // regions failed gives count 1, so false.
                            ok = count == 2;
                        }
                    }
                    return ok;
                } catch(HttpException httpException){
                    // An HttpException while reading the response is rethrown as
                    // AuthExpiredException.
                    throw new AuthExpiredException("","");
                }
            }
        } finally {
            // Runs on every exit, including the returns inside the try and any thrown exception.
            Sink.release(req, res, dataDicResult);
        }
        // Reached only when postForResult returned null.
        return false;
    }

    @Override
    public ArrayList<City> getCachedCities() {
        // Reads the rows with parent id 0, matching the pid 0 that saveCities gives every city.
        // Returns null rather than an empty list when there are none.
        List<DictDataVo> dictDataVos = dictDao.findByPid(DictType.citys, String.valueOf(0));
        if (null != dictDataVos && !dictDataVos.isEmpty()){
            ArrayList<City> list = new ArrayList<>();
            for (DictDataVo dictDataVo : dictDataVos) {
                // Passes the stored value (parsed back to int), key, order and remark, which
                // saveCities filled from id, city_name, boost and spell.
                City city = new City(Integer.parseInt(dictDataVo.getValue()), dictDataVo.getKey(), dictDataVo.getOrder(), dictDataVo.getRemark());
                list.add(city);
            }
            return list;
        }
        return null;
    }

    @Override
    public boolean saveCities(ArrayList<City> citys) throws Exception {
        boolean result = false;
        // A null or empty list saves nothing and returns false, so the existing rows stay.
        if (null != citys && !citys.isEmpty()){
            int tid = dictTypeResolver.findTypeId(DictType.citys);
            List<DictDataVo> list = new ArrayList<>();
            for (City city : citys) {
                DictDataVo dictDataVo = new DictDataVo();
                dictDataVo.setTid(tid);
                dictDataVo.setValue(String.valueOf(city.id));
                dictDataVo.setPid(0);
                dictDataVo.setKey(city.city_name);
                dictDataVo.setOrder(city.boost);
                dictDataVo.setRemark(city.spell);
                list.add(dictDataVo);
            }
            // The old city rows are removed only after the new list is built, right before saving
            // it.
            dictDao.deleteByPid(tid,"");
            result = dictDao.saveData(tid, list, null, null);
            return result;
        }
        return result;

    }

    @Override
    public ArrayList<City> fetchCities() throws Exception {
        LogUtils.info((Object) "");
        HttpResult httpResult = null;
        String req = null, res = null;
        CityListResponse cityListResponse = null;
        try {
            ArrayList<NameValuePair> pairs = new ArrayList<>();
            // This request carries no form fields.
            httpResult = HttpHelper.postForResult("http://mobile.example/thousandsunny/thousandsunny/dd/city", 20000, pairs, null);
            if (httpResult != null) {
                try {
                    res = httpResult.getBody();

                    // Null is returned for an empty body or a non-matching code, and CityInitTask
                    // then leaves its timestamp unchanged.
                    if (TextUtils.isEmpty(res)){
                        return null;
                    }
                    cityListResponse = InstanceHolder.getInstance().fromJson(res, CityListResponse.class);
                    if (!"".equals(cityListResponse.code)){
                        return null;
                    }
                    // The fetched list is returned even if saving it failed; only the log line
                    // differs.
                    boolean result = saveCities(cityListResponse.citys);
                    if (result) {
                        LogUtils.debug("缓存入城市列表的数据到本地库OK");
                    }
                    return cityListResponse.citys;
                } catch(HttpException httpException){
                    throw new AuthExpiredException("","");
                }
            }
        } finally {
            Sink.release(req, res, cityListResponse);
        }
        // Reached only when postForResult returned null.
        return null;
    }
}
