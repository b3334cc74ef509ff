/*
 * Builds Apache HttpClient instances that register http on port 80 and https on 443 and use a
 * thread-safe connection pool of at most 20 connections. getDefaultClient keeps one lazily built
 * client with the 15-second default. getClient makes a new client, with its own pool, on every
 * call. Both paths copy the current NetworkConfig proxy into the client's parameters, so the
 * shared client picks up a proxy change the next time it is fetched.
 */
package unnamed;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 创建HttpClient(支持http和https, 多线程共用连接池)
 */
public class HttpClientFactory {

    /** 默认超时时间(毫秒) */
    public static final int DEFAULT_TIMEOUT = 15000;

    /** 连接池的最大连接数(图片和接口请求共用) */
    private static final int MAX_CONNECTIONS = 20;

    private static HttpClient defaultClient;

    /**
     * Synchronized on the class, so concurrent first callers still build only one shared client.
     */
    public static synchronized HttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = getClient(DEFAULT_TIMEOUT);
        }
        // Re-applied on every call, not only at creation, because NetworkConfig.proxy can change
        // while the client lives.
        applyProxy(defaultClient);
        return defaultClient;
    }

    /**
     * 新建一个连接和读取超时都为timeout毫秒的HttpClient
     */
    public static HttpClient getClient(int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        // The same timeout also bounds how long a request waits for a free pooled connection.
        ConnManagerParams.setTimeout(params, timeout);
        // The per-route and total limits are both 20, so requests to a single host may take the
        // whole pool.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(MAX_CONNECTIONS));
        ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTIONS);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        HttpClient client = new DefaultHttpClient(manager, params);
        applyProxy(client);
        return client;
    }

    private static void applyProxy(HttpClient client) {
        // A null proxy value means direct connections.
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, NetworkConfig.proxy);
    }
}
