/*
 * A serializable city record whose public fields are all set by its one constructor.
 */
package com.braberel.mobile.thousandsunny.module.citys.entity;

import java.io.Serializable;

/**
 * 城市
 */
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String city_name;
    public int boost;
    /** 拼音, 首字母用于索引 */
    public String spell;

    public City(int id, String city_name, int boost, String spell) {
        this.id = id;
        this.city_name = city_name;
        this.boost = boost;
        this.spell = spell;
    }
}
