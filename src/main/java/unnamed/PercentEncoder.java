/*
 * Percent-encodes a string as UTF-8 in the RFC 3986 form used by OAuth; null becomes an empty
 * string.
 */
package unnamed;

import java.net.URLEncoder;

/**
 * OAuth使用的百分号编码(RFC 3986): 只有字母、数字和 - . _ ~ 不编码
 */
public class PercentEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+", leaves "*" as it is and encodes "~", so these
            // replacements turn "a b*~" into "a%20b%2A~"; a literal "+" was already written as
            // "%2B".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
