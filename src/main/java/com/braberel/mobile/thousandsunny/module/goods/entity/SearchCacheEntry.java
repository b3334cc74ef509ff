/*
 * Plain serializable record with no behaviour, holding a parameter string, a latitude and
 * longitude, a JSON body, its etag and a long creation time.
 */
package com.braberel.mobile.thousandsunny.module.goods.entity;

import java.io.Serializable;

public class SearchCacheEntry implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 7358058001926207318L;

    public int _id;

    public String search_params;

    public long create_date;

    public String etag;

    public String json;

    public String latitude;

    public String longitude;

}
