/*
 * Builds goods page URLs by string concatenation, with gid inserted as given and not encoded.
 */
package com.braberel.mobile.thousandsunny;

public class GoodsUrls {

    private static final String DETAIL_URL_PREFIX = "http://www.store.example/jsp/goods_detail/";
    private static final String HTML_SUFFIX = ".html";
    private static final String GOODS_VIEW_PATH = "goods/view/";

    public static String goodsDetailUrl(String gid) {
        return DETAIL_URL_PREFIX + gid + HTML_SUFFIX;
    }

    public static String goodsViewUrl(String domain, String gid) {
        StringBuilder tmp = new StringBuilder(domain);
        // The slash is added only when missing, so "shop" and "shop/" with gid "7" both give
        // "shop/goods/view/7".
        if (!domain.endsWith("/")) {
            tmp.append("/");
        }
        tmp.append(GOODS_VIEW_PATH).append(gid);
        return tmp.toString();
    }
}
