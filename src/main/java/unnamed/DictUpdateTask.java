/*
 * Runs the repository's dictionary refresh for one city in the background, taking the city id from
 * the first parameter and logging the result.
 */
package unnamed;

import com.google.inject.Inject;

/**
 * 获取当前城市的相关字典数据的后台任务
 */
public class DictUpdateTask extends  TimedAsyncTask<String, Void, Void>{

    @Inject
    private CityRepository cityRepository;

    @Override
    protected String getLogTag() {
        return "选择城市之后执行是否更新字典数据的任务";
    }

    protected Void updateDictData(String... params){
        try {
            // With no parameters params[0] throws ArrayIndexOutOfBoundsException, which is caught
            // and logged below like repository failures.
            boolean result = cityRepository.updateDicts(params[ 0]);
            LogUtils.debugAll("",params[0]," 的数据结果：",result);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return updateDictData(params);
    }
}
