package unnamed;

import com.braberel.mobile.thousandsunny.module.citys.entity.City;

import java.util.ArrayList;

public interface CityRepository {

    /**
     * 获取缓存过的城市列表
     * @return 城市列表
     */
    ArrayList<City> getCachedCities();

    /**
     * 启动城市信息的初期化任务后，查询网上的城市列表的数据，并缓存入库和返回结果；如果获取错误或者结果为空，返回null
     * @return 城市列表
     * @throws Exception
     */
    ArrayList<City> fetchCities() throws Exception;

    /**
     * 保存城市列表
     * @param citys 城市列表
     * @return 是否保存成功
     * @throws Exception
     */
    boolean saveCities(ArrayList<City> citys) throws Exception;

    /**
     * 切换城市后在后台刷新本地的数据字典
     * @param current_cityId 城市id
     * @return 是否更新成功
     * @throws Exception
     */
    boolean updateDicts(String current_cityId) throws Exception;
}
