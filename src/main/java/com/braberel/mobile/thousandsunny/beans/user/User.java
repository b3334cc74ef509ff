/*
 * Serializable user bean exchanged with the server, inheriting code and cityId from BaseEntity.
 * password, openid, pr, mcode and auth are write-only here and are set only before sending. sum
 * has only a getter, so it can only be filled from a response.
 */
package com.braberel.mobile.thousandsunny.beans.user;

import com.braberel.mobile.thousandsunny.BaseEntity;

/**
 * 与服务端交换的用户对象, email/tel/password/openid/name 为加密后的值
 */
public class User extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String email;
    private String tel;
    private String password;
    private String openid;
    /** 第三方帐号类型, LoginType 的名称 */
    private String pr;
    private String name;
    /** 短信验证码 */
    private String mcode;
    private String auth;
    private String uuid;
    /** 余额 */
    private String sum;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * There is no getter, so the value leaves the app only through serialization of the whole
     * object.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSum() {
        return sum;
    }
}
