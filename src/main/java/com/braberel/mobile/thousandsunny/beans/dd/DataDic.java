/*
 * A read-only serializable bean with no setters and no constructor arguments, so its fields can
 * only be set through reflection, and an unset id or boost stays 0.
 */
package com.braberel.mobile.thousandsunny.beans.dd;

import java.io.Serializable;

/**
 * 数据字典的一项(商品标签或商业区域)
 */
public class DataDic implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String parentid;
    private String tag_name;
    private String region_name;
    private int boost;

    public int getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getRegion_name() {
        return region_name;
    }

    public int getBoost() {
        return boost;
    }
}
