/*
 * Rounds and formats amounts through BigDecimal.valueOf, which starts from the double's shortest
 * decimal text, so 0.1 stays exactly 0.1; every rounding here is half up.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * 价格(金额)的计算和显示。计算用BigDecimal, 避免double的误差。
 */
public class PriceUtils {

    /**
     * 最多两位小数, 去掉末尾的0, 如 35.50 显示为 35.5, 35.00 显示为 35
     */
    public static String formatPrice(double price) {
        return formatPrice(price, 2);
    }

    public static String formatPrice(String price) {
        if (price == null || price.trim().length() == 0) {
            return "";
        }
        // Text that is not a number throws NumberFormatException; null or blank text gives an
        // empty string.
        return new BigDecimal(price.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 最多scale位小数(四舍五入), 去掉末尾的0
     */
    public static String formatPrice(double price, int scale) {
        // stripTrailingZeros turns 100.00 into 1E+2, and toPlainString prints it back as "100";
        // 2.345 rounds to "2.35".
        return BigDecimal.valueOf(price).setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 固定两位小数, 如 35.5 显示为 35.50
     */
    public static String format(double price) {
        // The scale stays fixed, so 35 shows as "35.00".
        return BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static String subtract(String v1, String v2) {
        // Both arguments must be non-null numeric text; nothing is rounded, so "10.5" minus "0.25"
        // gives "10.25".
        return new BigDecimal(v1.trim()).subtract(new BigDecimal(v2.trim())).toPlainString();
    }

    public static String add(String v1, String v2) {
        return new BigDecimal(v1.trim()).add(new BigDecimal(v2.trim())).toPlainString();
    }
}
