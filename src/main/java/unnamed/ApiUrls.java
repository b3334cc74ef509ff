/*
 * Central table of absolute endpoint strings for the app's backend, kept as public static final
 * constants so callers use one name instead of repeating a literal. Every entry shares one host
 * and the same doubled path prefix, followed by a module segment (user, wallet, card, order, pay,
 * dd, sys, goods, branch) and an action segment. These are compile-time constants, so Java inlines
 * them into calling classes, and a changed value only reaches callers that are recompiled with
 * this class.
 */
package unnamed;

public class ApiUrls {

    /**
     * The user-module entries all use https, unlike the wallet, card and order groups below. The
     * scheme is part of each literal and nothing here rewrites it, so a new neighbour must spell
     * out its own scheme.
     */
    public static final String BRABEREL_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/braberel";

    /**
     * The _v2 constants are separate paths beside the unversioned ones, not replacements. Both
     * stay available, and each caller chooses which one it posts to.
     */
    public static final String THIRD_REG_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/third_reg";
    public static final String THIRD_REG_V2_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/third_reg_v2";

    public static final String MOBILE_REG_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/mobile_reg";
    public static final String MOBILE_REG_V2_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/mobile_reg_v2";


    public static final String OLD_MOBILE_LOGIN_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/old_mobile_login";
    /**
     * Wallet, card and order entries, up to and including ORDER_REFUND_APPLY_URL, use plain http.
     * The pay entries that follow switch back to https.
     */
    public static final String WALLET_BALANCE_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/wallet/balance";
    public static final String CARD_MARK_P_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/mark_p";
    public static final String CARD_USE_P_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/use_p";
    public static final String CARD_BUG_P_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/bug_p";
    public static final String ORDER_LIST_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/order/list";
    public static final String ORDER_LIST_V2_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/order/listV2";
    public static final String ORDER_HISTORY_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/order/history";
    /**
     * Holds exactly the same string as WALLET_BALANCE_URL, so both names reach one endpoint.
     * Editing one constant does not change the other.
     */
    public static final String WALLET_BALANCE_ALT_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/wallet/balance";
    public static final String ORDER_PASSWD_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/order/passwd";
    public static final String ORDER_SEND_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/order/send";

    // 申请退款
    public static final String ORDER_REFUND_APPLY_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/order/refund_apply";

    /**
     * Every pay-module entry in this group uses https.
     */
    public static final String PAY_ALLOW_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/pay/allow";

    public static final String PAY_BUY_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/pay/buy";
    public static final String PAY_ALIPAY_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/pay/alipay";

    public static final String PAY_ALIPAY_WAP_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/pay/alipayWap";
    public static final String PAY_STATUS_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/pay/payStauts";

    public static final String PAY_CHECK_GOODS_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/pay/check_goods";

    /**
     * The dd entries use http, as do sys/update and sys/init below. The two sys auth entries use
     * https.
     */
    public static final String CITY_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/dd/city";
    public static final String DIC_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/dd/dic";

    // 检测新版本
    public static final String SYS_UPDATE_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/sys/update";

    public static final String SYS_INIT_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/sys/init";
    public static final String SYS_MOBILE_AUTH_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/sys/mobile_auth";
    public static final String SYS_CHECK_AUTH_CODE_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/sys/checkAuthCode";
    /**
     * The goods, branch and card lookup entries from here to CARD_GET_URL all use http.
     */
    public static final String GOODS_SEARCH_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/goods/search";

    public static final String GOODS_DETAIL_URL= "http://mobile.deals.example/thousandsunny/thousandsunny/goods/detail";
    public static final String BRANCH_SEARCH_URL= "http://mobile.deals.example/thousandsunny/thousandsunny/branch/search";
    public static final String BRANCH_DETAIL_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/branch/detail";
    public static final String CARD_SEARCH_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/search";
    public static final String CARD_MARKET_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/market";
    public static final String CARD_MARKET_TAG_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/market_tag";
    public static final String CARD_DETAIL_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/detail";
    public static final String CARD_WALLET_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/wallet";
    public static final String CARD_FORGO_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/forgo";
    public static final String CARD_GET_URL = "http://mobile.deals.example/thousandsunny/thousandsunny/card/get";
    /**
     * Login, registration, third-party, check, info, bind, verify and forget entries return to
     * https.
     */
    public static final String USER_LOGIN_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/login";

    // 注册接口
    public static final String USER_REGIST_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/regist";

    // 第三方注册接口
    public static final String USER_THIRD_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/third";
    public static final String USER_CHECK_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/check";
    public static final String USER_INFO_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/info";
    public static final String USER_BIND_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/bind";
    public static final String USER_VERIFY_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/verify";
    public static final String USER_FORGET_CODE_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/forget_code";
    public static final String USER_FORGET_PWD_URL = "https://mobile.deals.example/thousandsunny/thousandsunny/user/forget_pwd";

}
