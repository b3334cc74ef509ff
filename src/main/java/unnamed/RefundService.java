/*
 * Contract for order and refund operations: server calls for refunds, merchant codes, wallet
 * balance and order pages, plus the local order-page cache that loadOrders, hasCachedOrders,
 * saveOrderCache and clearOrderCache work on.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;
import com.braberel.mobile.thousandsunny.beans.trade.WallegeResponse;

public interface RefundService {

	RefundResponse applyRefund(RefundRequest refundBean) throws Exception;

	TrxorderGoodsResponse loadOrders(String rowsOffset) throws Exception;

	void clearOrderCache();

	boolean saveOrderCache(OrderCacheEntry orderCacheBean) throws Exception;

	boolean hasCachedOrders(boolean requireRows) throws Exception;

	WallegeResponse getWalletBalance() throws Exception;

	boolean sendMerchantCode(String trxorderGoodsId) throws Exception;

	TrxorderGoodsResponse loadHistoryOrders(String rowsOffset) throws Exception;
}
