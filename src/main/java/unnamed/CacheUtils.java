/*
 * App-wide helpers: looking up the version name, totalling the internal and external cache size,
 * making a random hex token, and exiting the process.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.UUID;

public class CacheUtils {

    /**
     * 当前安装的版本名, 取不到时为""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
            // Returns an empty string rather than null, so callers can display or compare it
            // without a check.
            return "";
        }
    }

    /**
     * 缓存目录(内部和SD卡)占用的字节数
     */
    public static long getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            size += sizeOf(context.getExternalCacheDir());
        }
        return size;
    }

    /**
     * Sums file lengths recursively. Directories add nothing themselves, and a directory whose
     * listFiles returns null counts as empty.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 每次请求都不同的随机值
     */
    public static String generateRandomValue(Context context) {
        // A random UUID is 36 characters; removing its four dashes leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 退出程序
     */
    public static void exitApp() {
        // Kills the current process at once, without finishing activities or running their
        // onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
