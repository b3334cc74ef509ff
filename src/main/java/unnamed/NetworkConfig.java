/*
 * Holds shared network settings: a cached thread pool for background tasks, the debug switch taken
 * from AppConfig, and the proxy that HttpClientFactory copies into its clients.
 */
package unnamed;

import android.net.Proxy;

import org.apache.http.HttpHost;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 网络相关的配置: 调试开关、后台任务线程池、移动网络代理
 */
public class NetworkConfig {

    /** 后台任务共用的线程池 */
    public static final Executor CACHED_POOL_EXECUTOR = Executors.newCachedThreadPool();

    /** 当前使用的代理, null表示直连 */
    static HttpHost proxy = null;

    public static boolean isDebugEnabled() {
        return AppConfig.isDebugMode();
    }

    /**
     * 使用系统设置的代理(移动网络的wap接入点)
     */
    public static void applyDefaultProxy() {
        // Takes the system default proxy host and port as they are at the time of the call.
        proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
    }

    public static void clearProxy() {
        proxy = null;
    }
}
