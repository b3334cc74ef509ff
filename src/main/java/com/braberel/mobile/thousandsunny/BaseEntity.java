/*
 * Common base for serialized request and response beans, carrying a server return code and a city
 * id, both held as strings.
 */
package com.braberel.mobile.thousandsunny;

import java.io.Serializable;

/**
 * 请求与返回对象的基类: 返回码 code 与城市ID cityId
 */
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String cityId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
