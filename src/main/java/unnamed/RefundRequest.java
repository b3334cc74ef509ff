/*
 * Refund application body that applyRefund serializes whole; RefundGoodsAdapter fills trxGoodsIds
 * with the selected order-goods ids.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class RefundRequest implements Serializable {

	private static final long serialVersionUID = 5907259978570540239L;

	public String uuid;
	public String trxorderGoodsId;

	public ArrayList<String> trxGoodsIds = new ArrayList<String>();    //子订单ID列表
	public ArrayList<String> refundDesTypes = new ArrayList<String>(); //退款原因

}
