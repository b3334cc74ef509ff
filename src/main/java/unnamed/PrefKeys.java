/*
 * Key names for values kept in SharedPreferences.
 */
package unnamed;

/**
 * SharedPreferences中使用的键
 */
public class PrefKeys {

    /** 当前选择的城市ID */
    public static final String CITY_ID_KEY = "city_id";
    /** 当前选择的城市名 */
    public static final String CITY_NAME_KEY = "city_name";
    /** 当前登录用户在本地库中的ID */
    public static final String LOCAL_USER_ID_KEY = "local_user_id";
    /** 上次初始化城市数据的时间 */
    public static final String LAST_INIT_TIME_KEY = "last_init_time";

    /**
     * Aliases holding the same strings as the *_KEY constants, so either name reads and writes the
     * same preference.
     */
    public static final String CITY_ID = CITY_ID_KEY;
    public static final String CITY_NAME = CITY_NAME_KEY;
    public static final String USER_ID = LOCAL_USER_ID_KEY;
}
