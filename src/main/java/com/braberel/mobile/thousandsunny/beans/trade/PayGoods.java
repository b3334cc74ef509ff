/*
 * One goods id with a count, the element type of Pay.payGoods.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import java.io.Serializable;

public class PayGoods implements Serializable {
    private static final long serialVersionUID = 1955301602789371654L;
    public String goodsId;
    public int goodsCount;
}
