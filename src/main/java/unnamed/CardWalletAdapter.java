/*
 * Adapts a list of cards to rows of card_item_view. A ViewHolder is stored in each row view's tag,
 * so findViewById runs only once per inflated row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.card.Card;

import java.util.List;

/**
 * 会员卡包列表适配器: one row per card, brand name and card number.
 */
public class CardWalletAdapter extends ArrayAdapter<Card> {

	private LayoutInflater inflater;

	public CardWalletAdapter(Context c, List<Card> cards) {
		super(c, R.layout.card_item_view, cards);
		inflater = (LayoutInflater) c.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Card card = this.getItem(position);

		if (convertView == null) {
			ViewHolder helper = new ViewHolder();
			// attachToRoot is false because the list adds the row itself; parent only supplies the
			// layout params.
			convertView = inflater.inflate(R.layout.card_item_view, parent, false);
			helper.brandNameView = (TextView) convertView.findViewById(R.id.vip_card_name_tv);
			helper.cardNoView = (TextView) convertView.findViewById(R.id.tv_card_no);
			convertView.setTag(helper);
		}

		// Recycled rows arrive already tagged, so new and reused rows are filled through the same
		// path.
		ViewHolder helper = (ViewHolder) convertView.getTag();
		helper.brandNameView.setText(card.brand_name);
		helper.cardNoView.setText(card.card_no);
		return convertView;
	}

	class ViewHolder {
		TextView brandNameView;
		TextView cardNoView;
	}
}
