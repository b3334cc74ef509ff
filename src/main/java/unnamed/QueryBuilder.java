/*
 * Joins a map into a URL query string, in the map's iteration order.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Map;

public class QueryBuilder {

    /**
     * 拼成 k1=v1&k2=v2 的形式, 值以UTF-8做URL编码
     */
    public static String build(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys are written as given, without encoding.
                sb.append(entry.getKey()).append('=');
                // A null value still writes its key, as "k=".
                if (entry.getValue() != null) {
                    // URLEncoder writes a space as "+", so "a b" becomes "a+b".
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
