/*
 * Names two SMS template kinds; the constants carry no values.
 */
package com.braberel.mobile.thousandsunny.beans.sys;

public enum SmsTemplate {
    /**
     * 手机验证
     */
    pay_auth,
    /**
     * 手机注册验证
     */
    mobile_reg_auth
}
