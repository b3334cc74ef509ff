package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;
import java.util.Collections;

public class SortOrdersTask extends RefreshAsyncTask {

	@Inject
	private Activity activity;

	private VoucherAdapter orderAdapter;

	@Override
	protected Object doInBackground(Object... params) {
		return sortOrders((TrxorderGoods[]) params);
	}

	@Override
	protected String getLogTag() {
		return "跳转过程";
	}

	protected VoucherAdapter sortOrders(TrxorderGoods... params) {
		TrxorderGoods trxorderGoods = params[0];

		LogUtils.write("排序前：", JacksonFactory.getInstance().toJson(trxorderGoods.orders));
		if (trxorderGoods.orders != null) {
			Collections.sort(trxorderGoods.orders, new GoodsStatusComparator());
			LogUtils.write("排序后：", JacksonFactory.getInstance().toJson(trxorderGoods.orders));
			orderAdapter = new VoucherAdapter(activity, (ArrayList<TrxorderGoods>) trxorderGoods.orders);
		} else {
			ArrayList<TrxorderGoods> _trxorderGoods = new ArrayList<TrxorderGoods>();
			_trxorderGoods.add(trxorderGoods);
			orderAdapter = new VoucherAdapter(activity, _trxorderGoods);
		}

		return orderAdapter;
	}
}
