/*
 * List adapter that shows one row per order-goods entry, with its serial number and a button that
 * starts a FetchMerchantCodeTask for that entry's id. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class GoodsOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<TrxorderGoods>  orders;

	public Object getItem(int position) {
		return getOrder(position);
	}

	public GoodsOrderAdapter(Context context, ArrayList<TrxorderGoods>  orders) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested and getOrder's null branch is not
		// reached from getView.
		return orders != null ? orders.size(): 0;
	}

	public TrxorderGoods getOrder(int position) {
		return orders !=null ? orders.get(position) : null ;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_order_detail_other_listitem_view, parent, false);

			holder.goodsSnView = (TextView) convertView.findViewById(R.id.trxorder_goods_sn);
			holder.getCodeButton  = (Button) convertView.findViewById(R.id.get_code_btn);

			convertView.setTag(holder);
		}

		// The row label is 1-based: position 2 reads as 订单号3： followed by trxorderGoodsSn.
		final TrxorderGoods trxorderGoods = getOrder(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.goodsSnView.setText(StringUtil.join("订单号", (position + 1), "：", trxorderGoods.trxorderGoodsSn));

		// The listener is replaced on every bind, so a recycled row's button acts on the entry now
		// shown, captured through the final local.
		holder.getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click gets a fresh task from the context's injector, since an AsyncTask
				// instance can be executed only once.
				FetchMerchantCodeTask merchantCodeTask = RoboGuice.getInjector(context).getInstance(FetchMerchantCodeTask.class);
				merchantCodeTask.execute(trxorderGoods.trxorderGoodsId);
			}
		});

		return convertView;
	}

	class ViewHolder  {
		public TextView goodsSnView;
		public Button getCodeButton;
	}
}
