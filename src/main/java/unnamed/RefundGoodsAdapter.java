/*
 * Adapter of check boxes, one per order-goods voucher code, used to pick items for a refund.
 * Checking or unchecking a box updates the refund total, which is kept both as priceView's text
 * and as its tag, and adds or removes the entry's id in the shared RefundRequest's trxGoodsIds.
 * setPriceView, setGoodsPrice and setRefundBean must all be called before the list draws, since
 * getView reads each of them.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;

public class RefundGoodsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<TrxorderGoods>  goods;
	/**
	 * The tag of priceView holds the running total as a string, which the listeners read back and
	 * replace.
	 */
	private TextView priceView;
	/**
	 * A single price applied to every item, whichever box is toggled.
	 */
	private String goodsPrice;
	private RefundRequest refundBean;

	public Object getItem(int position) {
		return getGoods(position);
	}

	public RefundGoodsAdapter(Context context, ArrayList<TrxorderGoods>  trxorderGoods) {
		this.inflater = LayoutInflater.from(context);
		this.goods = trxorderGoods;
	}

	@Override
	public int getCount() {
		return goods != null ? goods.size(): 0;
	}

	public TrxorderGoods getGoods(int position) {
		return goods !=null ? goods.get(position) : null ;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_order_refund_listitem_view, parent, false);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.refund_voucher_code);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final TrxorderGoods trxorderGoods = getGoods(position);
		holder.checkBox.setText(StringUtil.join("消费码", (position+1), ":", trxorderGoods.voucherCode));
		// A recycled box shows this row's selection, set before its listener so no total changes.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(refundBean.trxGoodsIds.contains(trxorderGoods.trxorderGoodsId));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The new total is the tag value combined with goodsPrice through
					// PriceUtils.add and then formatted. It is written to both the text and the
					// tag, so the next toggle starts from it.
					String price = PriceUtils.add(priceView.getTag().toString(), goodsPrice);
					price = PriceUtils.formatPrice(price);
					priceView.setText(StringUtil.join("退款金额：", price, "元"));
					priceView.setTag(price);

					// The contains check keeps each id in the list at most once, even if the
					// listener fires twice for one entry.
					if (!refundBean.trxGoodsIds.contains(trxorderGoods.trxorderGoodsId)) {
						refundBean.trxGoodsIds.add(trxorderGoods.trxorderGoodsId);
					}
				} else {
					String price = PriceUtils.subtract(priceView.getTag().toString(), goodsPrice);
					price = PriceUtils.formatPrice(price);
					priceView.setText(StringUtil.join("退款金额：", price, "元"));
					priceView.setTag(price);

					refundBean.trxGoodsIds.remove(trxorderGoods.trxorderGoodsId);
				}
			}
		});

		// With one item the box is forced on. If it was off, the listener adds the item's id and
		// price; the lines below then overwrite the text and tag with goodsPrice alone, so the
		// total is one item's price.
		if (getCount() == 1) {
			holder.checkBox.setChecked(true);
			priceView.setText(StringUtil.join("退款金额：", goodsPrice, "元"));
			priceView.setTag(goodsPrice);
		}

		return convertView;
	}

	class ViewHolder  {
		public CheckBox checkBox;
	}

	public void setPriceView(TextView tview) {
		priceView = tview;
	}

	public void setGoodsPrice(String price) {
		goodsPrice = price;
	}

	public void setRefundBean(RefundRequest refundBean) {
		this.refundBean = refundBean;
	}
}
