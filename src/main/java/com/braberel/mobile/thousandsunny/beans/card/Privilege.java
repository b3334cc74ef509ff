/*
 * Serializable privilege record. Flags such as is_marked, is_org and is_last are kept as strings,
 * not booleans, while image width and height are ints. branch_id_list holds plain string ids.
 */
package com.braberel.mobile.thousandsunny.beans.card;

import java.io.Serializable;
import java.util.List;

public class Privilege implements Serializable {
	private static final long serialVersionUID = 1L;
	public String online_date;
	public String type;
	public int img_h;
	public String is_marked;
	public String tips;
	public String type_url;
	public String image;
	public String is_org;
	public List<String> branch_id_list;
	public String is_last;
	public String privilege_name;
	public String privilege_id;
	public int img_w;
	public String desc;
	public String use_tips;
}
