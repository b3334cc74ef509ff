/*
 * ArrayAdapter that renders each WalletItem as an amount and a lose date, reusing row views
 * through a ViewHolder kept in the tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braberel.mobile.R;

import java.util.List;

public class LoseWalletAdapter extends ArrayAdapter<WalletItem> {

	public int selectedPosition = 0;

	private Context context;
	private LayoutInflater inflater;

	public LoseWalletAdapter(Context c, List<WalletItem> cards) {
		super(c, R.layout.wallege_item_view, cards);
		context = c;
		inflater = (LayoutInflater) c.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs every bind with its position, so scrolling writes one log line per row shown.
		LogUtils.info( "CardWalletAdapter **** getView **********" + position);

		WalletItem item = this.getItem(position);

		if (convertView == null) {
			ViewHolder helper = new ViewHolder();
			// With a null root, the item layout's own root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.wallege_item_view, null);
			helper.sumView = (TextView) convertView.findViewById(R.id.wallege_sum);
			helper.loseDateView = (TextView) convertView.findViewById(R.id.wallege_losedate);
			convertView.setTag(helper);
		}

		ViewHolder helper = (ViewHolder) convertView.getTag();

		// A null item leaves the recycled row showing the previous item's text.
		if (item != null) {
			// The sum is shown as its text plus " 元"; for example, sum 12.5 becomes "12.5 元".
			helper.sumView.setText(new StringBuilder(String.valueOf(item.sum)).append(" 元").toString());
			helper.loseDateView.setText(item.loseDate);
		}
		return convertView;
	}

	class ViewHolder {
		TextView sumView;
		TextView loseDateView;
	}
}
