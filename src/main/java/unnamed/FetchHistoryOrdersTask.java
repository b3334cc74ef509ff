/*
 * Loads the user's history orders and sorts them into lists the caller supplies. The caller passes
 * four arguments: a HashMap that receives the balance under "my_balance", then the active, done
 * and expired lists, which are filled in place. The result is true only when the response has at
 * least one row; an empty or failed load gives false, and a caught error is kept in exception.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 获取历史订单任务。
 *
 */
public class FetchHistoryOrdersTask extends RefreshAsyncTask {
	
	@Override
	protected Object doInBackground(Object... params) {
		return fetchHistoryOrders(params);
	}

	@Override
	protected String getLogTag() {
		return "获取历史订单的任务";
	}

	@Inject
	private Activity activity;

	@Inject
	private RefundService orderService;
	
	private ArrayList<TrxorderGoods> activeGoods = null;
	private ArrayList<TrxorderGoods> doneGoods = null;
	private ArrayList<TrxorderGoods> expiredGoods = null;

	protected Boolean fetchHistoryOrders(Object... obj) {
		
		try {
			// If a cast fails the error is recorded but the load still runs; a list left null then
			// makes its first add throw, and the outer catch turns that into false.
			activeGoods = (ArrayList<TrxorderGoods>) obj[1];
			doneGoods = (ArrayList<TrxorderGoods>) obj[2];
			expiredGoods = (ArrayList<TrxorderGoods>) obj[3];
		} catch (Exception e) {
			exception =e;
			LogUtils.logException(e);
		}
		
		try {
			TrxorderGoodsResponse result = orderService.loadHistoryOrders("0");
			// The balance is stored before the row checks, so it is updated even when the list
			// comes back empty.
			if(result!=null){
				((HashMap)obj[0]).put("my_balance", result.balance);
				
				if("0".equals(result.totalRows)){//如果totalRows==0,说明列表搜索出来为空。可以返回false
					return false;
				}
				
				if (result.rs != null&&!result.rs.isEmpty()) {
					for (TrxorderGoods trxorderGoods : result.rs) {
						
						// Each row is copied field by field into a new object; fields not listed
						// here keep their defaults in the copy.
						TrxorderGoods t = new TrxorderGoods();
						t.goodsDTPicUrl = trxorderGoods.goodsDTPicUrl;
						t.goodsId = trxorderGoods.goodsId;
						t.createDate= trxorderGoods.createDate;
						t.goodsName = trxorderGoods.goodsName;
						t.goodsPayPrice = trxorderGoods.goodsPayPrice;
						t.goodsTitle = trxorderGoods.goodsTitle;
						t.loseDate=trxorderGoods.loseDate;
						t.merchantName=trxorderGoods.merchantName;
						t.trxOrderId=trxorderGoods.trxOrderId;
						t.lastUpdateDate=trxorderGoods.lastUpdateDate;
						t.usedDate = trxorderGoods.usedDate;
						t.voucherCode = trxorderGoods.voucherCode;
						t.voucherType = trxorderGoods.voucherType;
						t.goodsTrxStatus = trxorderGoods.goodsTrxStatus;
						t.trxorderGoodsId = trxorderGoods.trxorderGoodsId;
						t.trxorderGoodsSn = trxorderGoods.trxorderGoodsSn;
						
						
						// "U" and "C" both go to the active list, "E" to expired and "D" to done;
						// any other status is skipped but still lets the method return true.
						if("U".equals(trxorderGoods.goodsTrxStatus)){
							activeGoods.add(t);
						}else if("C".equals(trxorderGoods.goodsTrxStatus)){
							activeGoods.add(t);
						}else if("E".equals(trxorderGoods.goodsTrxStatus)){
							expiredGoods.add(t);
						}else if("D".equals(trxorderGoods.goodsTrxStatus)){
							doneGoods.add(t);
						}
						
					}
					return true;
				}
			}
		} catch (Exception e) {
			exception = e;
			LogUtils.logException(e);
		}
		return false;
	}
}
