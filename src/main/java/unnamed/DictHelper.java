/*
 * Gives static access to dictionary lookups for the current city, using a DictDataDao taken from
 * the RoboGuice injector of the first context passed to getInstance.
 */
package unnamed;

import android.content.Context;

import com.braberel.mobile.App;

import roboguice.RoboGuice;

/**
 * 数据字典帮助类
 */
public class DictHelper  {
    
    private static DictHelper instance = null;
    /**
     * Static and set only by the constructor, so getInstance must run before lookupKey is called.
     */
    private static OrderListDao dictDataDao;

    /**
     * 通过RoboGuice获取数据字典DAO实例
     */
    private DictHelper(Context ctx){
        dictDataDao = RoboGuice.getInjector(ctx).getInstance(DictDataDao.class);
    }
    
    public static DictHelper getInstance(Context ctx) {
        // Only the first call creates the instance; later calls return it whatever context they
        // pass, and the check is not synchronized.
        if (instance == null) {
            instance = new DictHelper(ctx);
        }
        return instance;
    }
    
    /**
     * 按当前城市查询value对应的key，未找到时返回空串
     */
    public static String lookupKey(DictType type, String value){
        // The city id comes from the app preferences, falling back to the literal default when
        // none is saved.
        DictDataVo vo = dictDataDao.findByValueAndCity(type, value, App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
        if (vo != null) {
            return vo.getKey();
        }

        return "";
    }
    
}
