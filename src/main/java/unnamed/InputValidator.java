/*
 * Checks user input strings against fixed regular expressions, and decides whether a payment type
 * is permitted. Each check returns false for null or empty text before matching. matches()
 * requires the whole string to fit, so patterns written without ^ or $ are still fully anchored.
 * Payment types 1 and 2 compare a flag stored in the app's preferences against a value derived
 * from the phone number; type 3 is always allowed and any other type never is.
 */
package unnamed;

import android.text.TextUtils;

import com.braberel.mobile.App;

import java.util.regex.Pattern;

public class InputValidator {

    // 基本数字
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^\\d+$");
    // 手机号
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
    // 验证码
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{6}$");
    // Email
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.(([0-9]{1,3})|([a-zA-Z]{2,}))$");
    // 密码6-20个字符
    private static final Pattern PASSWORD_PATTERN = Pattern.compile(".{6,20}");
    // 1-3位数字
    private static final Pattern SHORT_NUMBER_PATTERN = Pattern.compile("\\d{1,3}");
    // 字母、数字或汉字组成的串
    private static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
    // 基本的小数(最多两位小数)
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("^(-|\\+)?\\d+(\\.\\d{1,2})?$");

    /**
     * 数字验证
     *
     * @param value 需要验证的字符串
     */
    public static boolean isNumeric(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return NUMERIC_PATTERN.matcher(value).matches();
    }
    /**
     * 手机号验证
     *
     * @param mobile 需要验证的手机号码
     */
    public static boolean isMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        return MOBILE_PATTERN.matcher(mobile).matches();
    }
    /**
     * 验证码验证
     *
     * @param code 需要验证的验证码
     */
    public static boolean isCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return CODE_PATTERN.matcher(code).matches();
    }

    /**
     * 邮件验证
     *
     * @param email 需要验证的邮箱
     */
    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * 密码有效性验证.
     *
     * @param pwd 需要验证的密码
     */
    public static boolean isPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        return PASSWORD_PATTERN.matcher(pwd).matches();
    }

    public static boolean isShortNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return SHORT_NUMBER_PATTERN.matcher(number).matches();
    }

    public static boolean isAlphanumeric(String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return false;
        }
        return ALPHANUMERIC_PATTERN.matcher(keyWord).matches();
    }

    public static boolean isDecimal(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        return DECIMAL_PATTERN.matcher(string).matches();
    }

    /**
     * 判断支付类型是否可用
     *
     * @param mobile 用户手机号, 用于校验本地保存的标识位
     * @param pay_type 支付类型
     */
    public static boolean isPayAllowed(String mobile, int pay_type) {
        boolean result = false;
        switch (pay_type) {
            // 类型1、2需要由手机号生成的标识位与本地保存的一致
            case 1:
            case 2:
                // A missing flag leaves the result false.
                String flag = App.getPreferences().getString("flag", null);
                if (flag != null) {
                    String signed = MobileSigner.sign(mobile);
                    // Takes characters 0-2, 9-11 and 18-21 of the signed value and passes them
                    // through StringUtil.join, then StringUtil.reverse. A signed value shorter
                    // than 22 characters makes subSequence throw, and this method does not catch
                    // it.
                    String origin = StringUtil.reverse(StringUtil.join(signed.subSequence(0, 3), signed.subSequence(9, 12), signed.subSequence(18, 22)));

                    if (flag.equals(origin)) {
                        result = true;
                    }
                }
                break;
            case 3:
                result = true;
                break;
        }
        return result;
    }
}
