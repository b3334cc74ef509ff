/*
 * String constants used when building QR links and naming the card and goods types.
 */
package com.braberel.mobile.thousandsunny;

public class QrConstants {

    public static final String QR_DOWNLOAD_URL = "http://mobile.store.example/qr/download";

    /**
     * Begins with "&", so it is appended to a URL that already has a query, and the city value
     * follows it.
     */
    public static final String CITY_PARAM_SUFFIX = "&qianpin=1&city=";

    public static final String CARD_TYPE = "card";

    public static final String GOODS_TYPE = "goods";
}
