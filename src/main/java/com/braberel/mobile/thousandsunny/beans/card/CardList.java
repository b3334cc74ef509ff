/*
 * Groups Card objects under one tag id and name, with total_num stored separately.
 */
package com.braberel.mobile.thousandsunny.beans.card;

import java.util.List;

public class CardList {
	public String tag_id;
	public String tag_name;
	public int total_num;
	public String code;
	public List<Card> card_list;
}
