/*
 * Card record that extends QRBase, so it also carries the inherited branch_id and forward fields.
 * Note that brand_id here is a separate field from branch_id. It holds brand, code and date
 * strings plus nested lists of Branch and Privilege objects.
 */
package com.braberel.mobile.thousandsunny.beans.card;

import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.braberel.mobile.thousandsunny.beans.qr.QRBase;

import java.util.List;

public class Card extends QRBase {
	private static final long serialVersionUID = 1595262279487329246L;
	public String brand_logo;
	public String brand_name;
	public String voucher_code;
	public String brand_id;
	public String city_id;
	public String get_date;
	public String card_no;
	public String code;
	public String tag_id;
	public String branch_names;
	public List<Branch> branch_list;
	public List<Privilege> privilege_list;
}
