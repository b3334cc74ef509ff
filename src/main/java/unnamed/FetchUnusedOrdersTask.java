/*
 * Loads unused orders for params[0] and returns the response only when it reports code "200" with
 * at least one row; otherwise it returns null.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;

/**
 * 
 * 获取未使用订单任务。
 * 
 */
public class FetchUnusedOrdersTask extends RefreshAsyncTask<String, Void, TrxorderGoodsResponse> {
	
	@Override
	protected TrxorderGoodsResponse doInBackground(String... params) {
		return fetchUnusedOrders(params);
	}

	@Override
	protected String getLogTag() {
		return "获取未使用订单列表数据的任务";
	}

	@Inject
	private Activity activity;

	@Inject
	private RefundService orderService;

	protected TrxorderGoodsResponse fetchUnusedOrders(String... params) {
		TrxorderGoodsResponse result = null;
		try {
			
			if (RefreshMode.HeaderRefresh == this.refreshType){
				orderService.clearOrderCache();//下拉刷新时先删除原来的缓存数据
			}
			
			result = orderService.loadOrders(params[0]);
			
			
			if(result!=null){
				
				String code = result.getCode();
				
				// A "200" with no rows returns null and leaves exception unset, so an empty list
				// can be told apart from a failure; "401" and any other code set an
				// AuthExpiredException, the latter with an empty code.
				if ("200".equals(code)) {
					
					if (result.rs != null && result.rs.size() > 0) {
						return result;
					}
					
				} else if ("401".equals(code)) {
					
					exception = new AuthExpiredException("401","用户超时，需要重新登录");
					
				}else {
					exception = new AuthExpiredException("","获取数据错误，请稍后再试");
				}
				
			}
			
		} catch (Exception e) {
			LogUtils.logException(e);
			exception = e;
		}
		return null;
	}
}
