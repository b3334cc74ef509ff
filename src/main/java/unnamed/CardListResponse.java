/*
 * Serializable response holder pairing a result code string with a list of Card objects; the
 * accessors are named getCardList and setCardList while the stored field stays card_list.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.card.Card;

import java.io.Serializable;
import java.util.ArrayList;

public class CardListResponse implements Serializable {
	private static final long serialVersionUID = 4600256755128869002L;
	private String code;
	private ArrayList<Card> card_list;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<Card> getCardList() {
		return this.card_list;
	}
	public void setCardList(ArrayList<Card> cardlist) {
		this.card_list = cardlist;
	}
}
