/*
 * Background task that turns one order-goods entry into a VoucherAdapter, sorting the entry's
 * sub-orders in place by GoodsStatusComparator when it has them.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;
import java.util.Collections;

public class SortOrdersTask extends RefreshAsyncTask<TrxorderGoods, Void, VoucherAdapter> {

	@Inject
	private Activity activity;

	private VoucherAdapter orderAdapter;

	@Override
	protected VoucherAdapter doInBackground(TrxorderGoods... params) {
		return sortOrders(params);
	}

	@Override
	protected String getLogTag() {
		return "跳转过程";
	}

	/**
	 * Only params[0] is used. With sub-orders, the list itself is reordered and handed to the
	 * adapter, and the cast needs it to be an ArrayList. With none, the entry alone becomes a
	 * one-row list. The adapter is kept in orderAdapter and returned.
	 */
	protected VoucherAdapter sortOrders(TrxorderGoods... params) {
		TrxorderGoods trxorderGoods = params[0];

		LogUtils.write("排序前：", InstanceHolder.getInstance().toJson(trxorderGoods.orders));
		if (trxorderGoods.orders != null) {
			Collections.sort(trxorderGoods.orders, new GoodsStatusComparator());
			LogUtils.write("排序后：", InstanceHolder.getInstance().toJson(trxorderGoods.orders));
			orderAdapter = new VoucherAdapter(activity, (ArrayList<TrxorderGoods>) trxorderGoods.orders);
		} else {
			ArrayList<TrxorderGoods> _trxorderGoods = new ArrayList<TrxorderGoods>();
			_trxorderGoods.add(trxorderGoods);
			orderAdapter = new VoucherAdapter(activity, _trxorderGoods);
		}

		return orderAdapter;
	}
}
