/*
 * Adapts a list of Parcelable filter entries (Tag, Region or GroupBy) to list rows showing a
 * title, a hidden count and a selected style. Title, count and id are read through type checks, so
 * other Parcelable types show their toString and a count of 0. One position can be marked
 * selected, either directly or by setData finding the entry whose id equals a given item's, and
 * the list refreshes after each such change. The left and right subclasses reuse these helpers and
 * override only getView.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.filter.entity.GroupBy;
import com.braberel.mobile.thousandsunny.module.filter.entity.Region;
import com.braberel.mobile.thousandsunny.module.filter.entity.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选数据到模型的适配器
 */
public class FilterAdapter extends BaseAdapter {

	protected List<Parcelable> items;
	protected LayoutInflater inflater;
	protected int selectedPosition = -1;
	protected int normalColor;
	protected int selectedColor;

	public FilterAdapter(ArrayList<Parcelable> items, Context context) {

		// A null list leaves items null, which getCount reports as 0 and getItem as null.
		if (items != null) {
			this.items = items;
		}

		this.inflater = LayoutInflater.from(context);

		this.normalColor = context.getResources().getColor(
				R.color.font_body);
		this.selectedColor = context.getResources().getColor(
				R.color.font_black);
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}
	
	protected int getIdOf(Parcelable item) {
		// Any item that is not a Tag, Region or GroupBy, including null, gets id 0.
		int id = 0;
		if (item instanceof Tag) 
			id = ((Tag) item).id;
		else if (item instanceof Region) 
			id = ((Region) item).id;
		else if (item instanceof GroupBy) 
			id = ((GroupBy) item).id;
		
		return id;
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		} else {
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	protected String getTitle(int position) {
		String text = "";
		Parcelable iItem = (Parcelable) getItem(position);
		if (iItem == null) return text;
		
		if (iItem instanceof Tag) 
			text = ((Tag) iItem).tag_name;
		else if (iItem instanceof Region) 
			text = ((Region) iItem).region_name;
		else if (iItem instanceof GroupBy)
			text = ((GroupBy) iItem).by_type;
		else {
			text = iItem.toString();
		}
		
		return text;
	}

	protected String getCountText(int position) {
	    int count = 0;
		Parcelable iItem = (Parcelable) getItem(position);
        // Only Tag and Region carry a count; a GroupBy or any other item shows 0.
        if (iItem instanceof Tag)
            count = ((Tag) iItem).count;
        else if (iItem instanceof Region)
            count = ((Region) iItem).count;
		
		return String.valueOf(count);
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	protected int getLayoutRes() {
		return R.layout.filter_right_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated only when no recycled view is passed; its holder is stored in the
		// tag so reused rows skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(getLayoutRes(), parent, false);
			holder.titleView = (TextView) convertView
					.findViewById(android.R.id.text1);
			holder.countView = (TextView) convertView
					.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(getTitle(position));
		holder.countView.setText(StringUtil.join("(", getCountText(position), ")"));
		// The count is formatted as "(n)" but hidden with INVISIBLE, so it still takes up its
		// space.
		holder.countView.setVisibility(View.INVISIBLE);

		if (selectedPosition == position) {
			holder.titleView.setTextColor(selectedColor);
			convertView.setBackgroundResource(R.drawable.filter_right_item_selected);
			holder.titleView.getPaint().setFakeBoldText(true);
		} else if (normalColor != 0) { // 默认
			holder.titleView.getPaint().setFakeBoldText(false);
			holder.titleView.setTextColor(normalColor);
			convertView.setBackgroundResource(R.drawable.gray_body_bg);
		}

		return convertView;
	}
	
    protected class ViewHolder {
		public TextView titleView;
		public TextView countView;
	}
    

	protected int indexOf(List<Parcelable> items, Parcelable selectedItem) {
		
		// Each list element is cast to the selected item's class, so the list must hold only that
		// type; an empty list, a null or unmatched item all give 0. For a selected Tag with id 7
		// whose match is the third entry, this returns 2.
		if (selectedItem instanceof Tag) {
			final Tag _item = (Tag) selectedItem;
			if(items == null || items.isEmpty()) return 0;
	
			for (int i = 0; i < items.size(); i++) {
				final Tag ti = (Tag)items.get(i);
				if (ti.id == _item.id) {
					return i;
				}
			}
		}else if(selectedItem instanceof Region){
			final Region _item = (Region) selectedItem;
			if(items == null || items.isEmpty()) return 0;
	
			for (int i = 0; i < items.size(); i++) {
				final Region ti = (Region)items.get(i);
				if (ti.id == _item.id) {
					return i;
				}
			}
		}else if(selectedItem instanceof GroupBy){
			final GroupBy _item = (GroupBy) selectedItem;
			if(items == null || items.isEmpty()) return 0;
	
			for (int i = 0; i < items.size(); i++) {
				final GroupBy ti = (GroupBy)items.get(i);
				if (ti.id == _item.id) {
					return i;
				}
			}
		}
		return 0;
	}

	public void setItems(ArrayList<Parcelable> items) {

		// A null list is ignored, and the selection is kept as is.
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}

	}

	public void setData(List<Parcelable> items, Parcelable selectedItem) {
		// A null or empty list returns early, keeping the old items and selection.
		if (items == null || items.isEmpty())
			return;

		this.items = items;
		this.selectedPosition = indexOf(items, selectedItem);
		LogUtils.debugAll("selectedItem = ", selectedPosition);
		notifyDataSetChanged();
	}

	public void setItemTextColor(int normalColor) {
		// Takes effect the next time rows are drawn, since no refresh is triggered here.
		this.normalColor = normalColor;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
}
