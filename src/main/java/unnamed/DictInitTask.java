/*
 * Runs in the background to read the dictionary tables: it fetches the city type id and the entry
 * whose key is "北京", logging what it finds.
 */
package unnamed;

import com.google.inject.Inject;

/**
 * 查询数据字典以初始化数据库数据
 */
public class DictInitTask extends TimedAsyncTask<Void, Void, Object> {

    @Inject private OrderCountDao typeService;
    @Inject private OrderListDao dataService;
    
    @Override
    protected Object doInBackground(Void... params) {
        // The task only reads and always returns null.
        return loadCityData(params);
    }
    
    @Override
    protected String getLogTag() {
        return "调用查库以便初始化数据库数据";
    }

    protected Void loadCityData(Void... params) {

        int tid = typeService.findTypeId(DictType.citys);
        LogUtils.debugAll("城市类型的ID:", tid);
        {
            // When no such entry exists the result is null and the log line is skipped.
            DictDataVo vo = dataService.findByKey(DictType.citys, "北京");
            if (vo != null) {
                LogUtils.debug("北京对应的城市ID:" + vo.getValue());
            }
        }
        
        return null;
    }
}
