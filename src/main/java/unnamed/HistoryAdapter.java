/*
 * Lists search-history keywords, one goods_search_history_item row each, showing History.keyword
 * in the row's text1 view. The list starts as whatever the constructor received. setHistories
 * swaps it and refreshes the view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.goods.entity.History;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	private ArrayList<History> histories;
	protected LayoutInflater inflater;

	@Override
	public Object getItem(int i) {
		return getHistory(i);
	}

	public HistoryAdapter(ArrayList<History> arraylist, Context context) {
		this.inflater = LayoutInflater.from(context);
		// A null list leaves histories null, which getCount reports as zero rows.
		if (arraylist != null) {
			histories = arraylist;
		}
	}

	public int getCount() {
		int i = 0;
		if (histories != null) {
			i = histories.size();
		}
		return i;
	}

	public History getHistory(int position) {
		History history = null;

		if (histories != null) {
			history = histories.get(position);
		}
		return history;
	}

	public long getItemId(int position) {
		// Item ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.goods_search_history_item,
					parent, false);

			HistoryViewHolder holder = new HistoryViewHolder();
			holder.text = ((TextView) convertView
					.findViewById(android.R.id.text1));

			convertView.setTag(holder);
		}

		HistoryViewHolder holder = (HistoryViewHolder) convertView.getTag();
		// getHistory returns null only when histories is null, and then getCount is zero, so no
		// row is requested.
		holder.text.setText(getHistory(position).keyword);

		return convertView;
	}

	public void setHistories(ArrayList<History> hisory) {
		// A null list is ignored, so the adapter keeps its current rows.
		if (hisory != null) {
			this.histories = hisory;
			notifyDataSetChanged();
		}

	}

	class HistoryViewHolder {
		public TextView text;
	}
}
