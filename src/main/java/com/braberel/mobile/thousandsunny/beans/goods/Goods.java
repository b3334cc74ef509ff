/*
 * Serializable goods record holding brand and category strings, a double currentprice, and price,
 * discount, count and time fields kept as strings. It has both branchid and branch_id as
 * independent fields, and it does not extend QRBase even though it declares the same forward and
 * branch_id pair.
 */
package com.braberel.mobile.thousandsunny.beans.goods;

import com.braberel.mobile.thousandsunny.beans.branch.Branch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods implements Serializable {
	private static final long serialVersionUID = -7685200128227343668L;
	public String brandcatfir;
	public String brandcatsec;
	public String brandname;
	public String brandphone;
	public String branchid;
	public double currentprice;
	public String discount;
	public String endtime;
	public String goodsid;
	public String goodsname;
	public String imgurl;
	public String isavailable;
	/**
	 * 供转发使用的MSGID（消息ID）
	 */
	public String forward;
	/**
	 * 供转发使用的SOURCEID（来源ID）
	 */
	public String branch_id;
	public int max;
	public String refund;
	public String salescount;
	public String sourceprice;
	public List<String> storelist;
	public String tip;
	public String title;
	public String updatetime;
	/**
	 * Both ArrayList and Branch are Serializable, so a Goods object with a populated list can
	 * still be serialized.
	 */
	public ArrayList<Branch> branchesList;
}
