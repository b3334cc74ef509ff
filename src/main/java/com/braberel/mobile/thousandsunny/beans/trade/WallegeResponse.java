/*
 * Response with the same rspCode and description pair as TrxorderGoodsResponse plus subAccountLose
 * and balance strings, and no paging or rows.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.io.Serializable;

public class WallegeResponse  extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1231501141027032670L;
    /**
     * 错误码
     */
    public String rspCode;

    /**
     * 错误描述
     */
    public String description;
    
    public String subAccountLose;
    
    public String balance;


}
