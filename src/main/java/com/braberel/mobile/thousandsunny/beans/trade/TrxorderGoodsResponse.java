/*
 * Paged response holding rspCode and description, the paging values pageSize, rowsOffset and
 * totalRows as strings that callers must parse, the rs rows and a balance string.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class TrxorderGoodsResponse extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1231501141027032670L;
    /**
     * 错误码
     */
    public String rspCode;

    /**
     * 错误描述
     */
    public String description;
    public String pageSize;
    public String rowsOffset;
    public String totalRows;
    public List<TrxorderGoods> rs;
    public String balance;
}
