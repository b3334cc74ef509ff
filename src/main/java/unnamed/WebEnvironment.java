/*
 * Turns on cookie acceptance in the process-wide WebView cookie manager before a payment web page
 * opens.
 */
package unnamed;

import android.webkit.CookieManager;

public class WebEnvironment {

    /**
     * 打开网页(支付宝网页支付)之前调用: 网页需要保存cookie
     */
    public static void prepare() {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
