/*
 * Serializable order-line record whose ids, dates, price and status are all strings. It nests the
 * full Goods, its Branch list, and a list of further TrxorderGoods, so one entry can hold child
 * orders. The nested Goods and Branch types are Serializable as well.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

import java.io.Serializable;
import java.util.List;

public class TrxorderGoods implements Serializable {
	private static final long serialVersionUID = -846907538217944874L;
	public String loseDate;
	public String goodsId;
	public String voucherCode;
	public String goodsPayPrice;
	public String usedDate;
	public String createDate;
	public String merchantName;
	public String goodsTitle;
	public String goodsDTPicUrl;
	public String goodsName;
	public String trxorderGoodsSn;
	public String voucherType;
	public String trxOrderId;
	public String trxorderGoodsId;
	/**
	 * 订单状态
	 */
	public String goodsTrxStatus;
	public String lastUpdateDate;
	public Goods goods;
	public List<Branch> branch_list;
	/**
	 * This field is of the same type as its owner, so serialization walks each child order in
	 * turn.
	 */
	public List<TrxorderGoods> orders;
}
