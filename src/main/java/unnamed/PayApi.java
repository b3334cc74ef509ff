package unnamed;

import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;

/**
 * Server calls for checking, buying and paying for goods. Each may throw on network, parsing or
 * server errors.
 */
public interface PayApi {
    CheckStatus getCheckStatus(String goodsId) throws Exception;

    boolean buy(String goodsId, int goodsCount) throws Exception;

    /**
     * 调用服务端,提交支付宝支付请求
     * 
     * @param goodsId
     *            商品id
     * @param goodsCount
     *            商品数量
     */
    boolean payWithAlipay(String goodsId, int goodsCount) throws Exception;

    /**
     * 调用服务端,提交支付宝支付请求(WAP支付方式)
     * 
     * @param goodsId
     *            商品id
     * @param goodsCount
     *            商品数量
     */
    boolean payWithAlipayWap(String goodsId, int goodsCount) throws Exception;

    /**
     * 查询订单支付状态
     */
    boolean queryPayStatus() throws Exception;
}
