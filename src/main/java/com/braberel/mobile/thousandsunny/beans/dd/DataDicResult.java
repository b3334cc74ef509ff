/*
 * Holds three lists of DataDic entries (citys, regions, tags) behind plain getters and setters.
 * Each setter stores the caller's list reference without copying it, so later changes to that list
 * show through the getter. Each getter returns null until its setter has been called.
 */
package com.braberel.mobile.thousandsunny.beans.dd;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.util.List;

public class DataDicResult extends BaseEntity {

    private static final long serialVersionUID = -4438114311984598346L;

    private List<DataDic> citys;
    private List<DataDic> regions;
    private List<DataDic> tags;

    public List<DataDic> getCitys() {
        return citys;
    }

    public void setCitys(List<DataDic> citys) {
        this.citys = citys;
    }

    public List<DataDic> getRegions() {
        return regions;
    }

    public void setRegions(List<DataDic> regions) {
        this.regions = regions;
    }

    public List<DataDic> getTags() {
        return tags;
    }

    public void setTags(List<DataDic> tags) {
        this.tags = tags;
    }
}
