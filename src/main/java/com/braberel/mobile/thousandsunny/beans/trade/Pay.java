/*
 * Payment request holding a uuid, a random value string and a list of PayGoods entries.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.util.List;

public class Pay extends BaseEntity {
    private static final long serialVersionUID = -4207170354414185733L;
    public String uuid;
    public String randomValue;
    public List<PayGoods> payGoods;
    
}
