/*
 * Reply bean for the city list: a return code plus the cities, with public fields filled by
 * deserialization.
 */
package com.braberel.mobile.thousandsunny.module.citys.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市列表接口的返回
 */
public class CityListResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public ArrayList<City> citys;
}
