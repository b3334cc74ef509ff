/*
 * Request that adds a single goodsid string to what BaseEntity carries.
 */
package com.braberel.mobile.thousandsunny.beans.goods;

import com.braberel.mobile.thousandsunny.BaseEntity;

public class GoodsDetailRequest extends BaseEntity {
	private static final long serialVersionUID = 7494065509099924394L;
	public String goodsid;
}
