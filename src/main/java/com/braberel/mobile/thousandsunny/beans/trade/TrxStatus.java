/*
 * Maps longer status names onto one-letter codes held in constants, grouping several refund names
 * into a single code.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

public class TrxStatus {
    public static final String SUCCESS = "S";// 成功
    public static final String EXPIRED = "E";// 过期
    public static final String USED = "U";// 使用
    public static final String COMMENTED = "C";// 点评
    public static final String REFUNDING = "R";// 退款
    public static final String REFUNDED = "D";// 退款成功

    /**
     * Matches the input exactly and case-sensitively, checking each name in turn. Any input that
     * matches none of them, including null, falls back to SUCCESS; calling equals on the literal
     * keeps null from throwing. For example, "REFUNDACCEPT" gives "R", "RECHECK" gives "D", and
     * "used" gives "S".
     */
    public static String getTrxStatus(String orgTrxStatus) {
        if ("SUCCESS".equals(orgTrxStatus)) {
            return SUCCESS;
        } else if ("USED".equals(orgTrxStatus)) {
            return USED;
        } else if ("COMMENTED".equals(orgTrxStatus)) {
            return COMMENTED;
        } else if ("EXPIRED".equals(orgTrxStatus)) {
            return EXPIRED;
        } else if ("REFUNDACCEPT".equals(orgTrxStatus)) {
            return REFUNDING;
        } else if ("REFUNDTOACT".equals(orgTrxStatus)
                || "RECHECK".equals(orgTrxStatus)
                || "REFUNDTOBANK".equals(orgTrxStatus)) {
            return REFUNDED;
        }
        return SUCCESS;
    }
}
