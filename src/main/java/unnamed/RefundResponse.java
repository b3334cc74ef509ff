/*
 * Refund reply typed as a HashMap, with two declared fields: a code string and an order list
 * response.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;

import java.io.Serializable;
import java.util.HashMap;

public class RefundResponse extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = -3596502522858070343L;

	public String code;
	public TrxorderGoodsResponse orderList;
}
