/*
 * Each constant wraps a sort string of the form key:direction. default0 and sales both yield
 * "quantityorder:desc".
 */
package com.braberel.mobile.thousandsunny.beans.search;

public enum GoodsSort {
	default0("quantityorder:desc"), price("porder:asc"), sales(
			"quantityorder:desc"), release("torder:desc"), distance(
			"dorder:asc");

	private String st = null;

	GoodsSort(String st) {
		this.st = st;
	}

	public String getSt() {
		return st;
	}
}
