/*
 * Backs a sticky-header city list in which each entry is a "|"-separated string: field 0 is the
 * header text, field 1 the name and field 2 the code. An index bar of "#" plus A–Z maps sections
 * to positions. Rows come only from setCities; until it is called, getCount is 0.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.braberel.mobile.R;

public class CityListAdapter extends StickyHeaderAdapter implements
		SectionIndexer {

	public CityListAdapter(final Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Searches from the requested section downward and returns the first item whose first
	 * character KoreanChosungMatcher matches to that section's letter; section 0 tries the digits
	 * 0–9. If no city starts with "B", asking for B falls back to the first "A" item. If nothing
	 * matches at all, it returns 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) { 
						 if (KoreanChosungMatcher.matchChosung(String.valueOf(((String) getItem(j)).charAt(0)), String.valueOf(k))) { 
							 return j; 
						 } 
					}
				} else {
				    if (KoreanChosungMatcher.matchChosung(String.valueOf(((String) getItem(j)).charAt(0)), String.valueOf(indexLetters.charAt(i)))) { 
				    	return j; 
				    }  
				}
			}
		}
		return 0;
	}
	

	@Override
	public Object[] getSections() {
		String[] sections = new String[indexLetters.length()]; 
		for (int i = 0; i < indexLetters.length(); i++) { 
			sections[i] = String.valueOf(indexLetters.charAt(i)); 
		}
	    return sections; 
	}

	@Override
	public int getCount() {
		return (cities != null) ? cities.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return cities[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getHeaderView(int position, View convertView) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.header, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		// For "A|Aname|101" the header reads "A".
		holder.titleView.setText(cities[position].split("\\|")[0]);
		return convertView;
	}

	@Override
	public long getSectionId(int position) {
		// The char code of the first character, so entries with the same first letter share a
		// header; 'A' gives 65.
		return cities[position].subSequence(0, 1).charAt(0);
	}

	@Override
	protected View getItemView(final int position, View convertView) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.test_list_item_layout, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.text);
			holder.codeView = (TextView) convertView.findViewById(R.id.cityCode);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Every entry needs at least three fields, or reading index 2 below throws.
		String[] strCitys = cities[position].split("\\|");
		holder.nameView.setText(strCitys[1]);
		holder.codeView.setText(strCitys[2]);
		return convertView;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// The section of the entry's first letter; anything else, such as a digit, is section 0 ("#").
		return Math.max(0, indexLetters.indexOf(Character.toUpperCase(cities[position].charAt(0))));
	}
	

	/**
	 * A null or empty array is ignored and the previous list stays.
	 */
	public void setCities(final String[] cities) {
		if (cities != null && cities.length > 0) {
			this.cities = cities;
			this.notifyDataSetChanged();
		}
	}

	private LayoutInflater inflater;
	private String[] cities;
	private String indexLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"; 

	class ItemHolder {
		TextView nameView;
		TextView codeView;
	}

	class HeaderHolder {
		TextView titleView;
	}

}
