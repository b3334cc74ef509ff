/*
 * Search parameters: keyword, radius, sort, two tag levels, two region levels, coordinates, page
 * index and network status. A copy without location and network state can be made through clone,
 * and the fields can be printed through toString.
 */
package com.braberel.mobile.thousandsunny.beans.search;

import com.braberel.mobile.thousandsunny.BaseEntity;

public class SearchRequest extends BaseEntity {
	private static final long serialVersionUID = -8086715358856840845L;
	/**
	 * 搜索关键字
	 */
	public String q;
	/**
	 * 半径搜索
	 */
	public String radius;
	/**
	 * 商品排序
	 */
	public String sort;
	/**
	 * 大类（卡券、宝贝）
	 */
	public String tag1;
	/**
	 * 小类（美食、衣服）
	 */
	public String tag2;
	/**
	 * 地理位置大类（工北、深圳等）
	 */
	public String region1;
	/**
	 * 地理位置小类（南山区等）
	 */
	public String region2;
	/**
	 * 经度
	 */
	public double longitude;
	/**
	 * 纬度
	 */
	public double latitude;
	/**
	 * 当前分页索引
	 */
	public int index;
	/**
	 * 网络状态
	 */
	public String netstatus;

	/**
	 * Builds a fresh instance field by field rather than calling super.clone, so the declared
	 * exception is never thrown here. Longitude and latitude are reset to 0, netstatus is set to
	 * null, and of BaseEntity's state only the city id is carried over explicitly.
	 */
	@Override
	public SearchRequest clone() throws CloneNotSupportedException {
		SearchRequest temp = new SearchRequest();
		temp.q = q;
		temp.radius = radius;
		temp.sort = sort;
		temp.tag1 = tag1;
		temp.tag2 = tag2;
		temp.region1 = region1;
		temp.region2 = region2;
		temp.longitude = 0.000000;
		temp.latitude = 0.000000;
		temp.index = index;
		temp.netstatus = null;
		temp.setCityId(getCityId());
		return temp;
	}

	/**
	 * Emits key:value pairs in a fixed order separated by tabs, with no tab after the last pair,
	 * and null strings print as "null". For example, with q "tea", index 2 and nothing else set,
	 * the output starts "q:tea\tradius:null\t" and ends "index:2\tnetstatus:null".
	 */
	@Override
	public String toString() {
		StringBuilder tmp = new StringBuilder();
		tmp.append("q:").append(q).append("\t");
		tmp.append("radius:").append(radius).append("\t");
		tmp.append("sort:").append(sort).append("\t");
		tmp.append("tag1:").append(tag1).append("\t");
		tmp.append("tag2:").append(tag2).append("\t");
		tmp.append("region1:").append(region1).append("\t");
		tmp.append("region2:").append(region2).append("\t");
		tmp.append("longitude:").append(longitude).append("\t");
		tmp.append("latitude:").append(latitude).append("\t");
		tmp.append("index:").append(index).append("\t");
		tmp.append("netstatus:").append(netstatus);
		return tmp.toString();
	}
}
