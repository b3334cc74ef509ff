/*
 * Serializable record of one store: its phone, brand details, coordinates, logo, opening time,
 * address, ids and region ids, the goods it sells, plus a card name and privilege ids. Every field
 * is public and there is no logic.
 */
package com.braberel.mobile.thousandsunny.beans.branch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Branch implements Serializable {
	private static final long serialVersionUID = -7685200128227343660L;
	public String branchtel;
	public String brandid;
	public String brandname;
	public String brandtel;
	public String coord;
	public String logourl;
	public String opentime;
	public String storeaddr;
	public String storeid;
	public String storename;
	public String storeregionextid;
	public String storeregionid;
	public ArrayList<String> sellgoods;
	/**
	 * 卡名
	 */
	public String cardName;
	/**
	 * 卡特权定向
	 */
	public List<String> privilege_id_list;
}
