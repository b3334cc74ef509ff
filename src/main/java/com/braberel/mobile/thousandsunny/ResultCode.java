/*
 * Server result codes and flags kept as strings and compared with equals against response fields,
 * e.g. WelcomeSplash matches update codes to SUCCESS and is_force to TRUE_FLAG. The codes are
 * grouped by leading digit.
 */
package com.braberel.mobile.thousandsunny;

public class ResultCode {
    // 2xx 为操作成功
    public static final String SUCCESS = "200";

    /**
     * The 600 to 602 failure codes sit outside the HTTP-style groups.
     */
    public static final String FAILURE_600 = "600";
    public static final String FAILURE_601 = "601";
    public static final String FAILURE_602 = "602";

    // 3xx 为重定向
    public static final String REDIRECT = "300";
    public static final String REDIRECT_301 = "301";
    public static final String REDIRECT_302 = "302";

    // 4xx 为客户端错误
    public static final String BAD_REQUEST = "400";
    public static final String UNAUTHORIZED = "401";
    public static final String FORBIDDEN = "403";

    // 5xx 为服务端错误
    public static final String SERVER_ERROR = "500";
    public static final String SERVER_ERROR_501 = "501";

    public static final String VERSION_OUTDATED = "900";
    public static final String VERSION_UNSUPPORTED = "901";

    /**
     * 通用的真值
     */
    public static final String TRUE_FLAG = "1";

    /**
     * 通用的假值
     */
    public static final String FALSE_FLAG = "0";

}
