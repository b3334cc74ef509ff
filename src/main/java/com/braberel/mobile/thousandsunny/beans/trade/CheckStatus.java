/*
 * Purchase check data: counts, money amounts as doubles, an int pay_type, a phone string and the
 * Goods being bought. Goods is Serializable, so the nested field does not block serialization of
 * this class.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

import java.io.Serializable;

public class CheckStatus extends BaseEntity implements Serializable{
    private static final long serialVersionUID = 8110423648026605668L;
    public int count;
    public int allowBuyCount;
    public double total;
    public double balance;
    public double pay_prices;
    public int pay_type;
    public String tel;
    public Goods goods;
}
