/*
 * Static, process-wide settings and state. The public mutable fields are written by other classes,
 * for location and network, and read anywhere. initCachePaths needs a Context and must run before
 * the cache directories and isExternalStorageMounted are relied on.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.braberel.mobile.BuildFlags;

/**
 * 全局的运行配置和状态
 */
public class AppConfig {

    /** 与服务端约定的加密密钥(DES, 取前8个字节) */
    public static String DEFAULT_KEY = "thsunny8";
    /** 初始化接口所用的加密密钥, 与DEFAULT_KEY相同 */
    public static String encryptKey = DEFAULT_KEY;

    /** 当前定位的经纬度 */
    public static double latitude;
    /**
     * Both coordinates stay 0.0 until a location is stored, and hasValidLocation treats that as no
     * location.
     */
    public static double longitude;

    /** 当前定位的城市名 */
    public static String locatedCityName;
    /** 当前定位的城市ID */
    public static String locatedCityId;
    /** 当前定位的地址 */
    public static String locatedAddress;
    /** 从外部跳转时指定的城市ID */
    public static String overrideCityId;

    /**
     * Written only by initCachePaths, so it reads false until that method has run.
     */
    public static boolean isExternalStorageMounted = false;
    /** 网络状态, 由NetworkInfoUtil.checkNetwork写入 */
    public static boolean networkAvailable = false;
    public static boolean isWifi = false;
    /** 移动网络下是否显示高质量图片 */
    public static boolean SHOW_HI_Q_IMG = false;

    public static boolean initEnabled = true;
    /**
     * Fixed at class load from the build's debug flag; isDebugMode returns its negation.
     */
    public static boolean isReleaseBuild = !BuildFlags.DEBUG;
    /** 非正式版本时, 商品详情使用测试地址 */
    public static boolean useCustomUrl = false;

    /**
     * 检测SD卡状态, 并建立缓存目录
     */
    public static void initCachePaths(Context context) {
        isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // getExternalCacheDir can return null when external storage is unavailable, hence the
        // check before mkdirs.
        if (isExternalStorageMounted && context.getExternalCacheDir() != null) {
            context.getExternalCacheDir().mkdirs();
        }
        // The internal cache directory is created whether or not external storage is mounted.
        context.getCacheDir().mkdirs();
    }

    public static boolean isDebugMode() {
        return !isReleaseBuild;
    }

    /**
     * 当前是否有有效的定位(经纬度都大于5.0)
     */
    public static boolean hasValidLocation() {
        // Both values must be strictly above 5.0, so (0, 0), exactly 5.0 and any negative
        // coordinate count as invalid. For example, 31.2, 121.5 passes and 31.2, -0.1 fails.
        return latitude > 5.0 && longitude > 5.0;
    }
}
