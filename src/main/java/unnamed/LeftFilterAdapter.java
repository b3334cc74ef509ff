/*
 * Draws filter rows with the left-column layout, using the parent's title and count helpers and
 * its selection state. Unlike the parent, a non-selected row always has its bold and background
 * reset, and only its text color depends on normalColor being nonzero.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberel.mobile.R;

import java.util.ArrayList;

/**
 * 筛选数据到模型的适配器
 */
public class LeftFilterAdapter extends FilterAdapter {

    public LeftFilterAdapter(ArrayList<Parcelable> items, Context context) {
        super(items, context);
    }
    
    protected int getLeftLayoutRes() {
        return R.layout.filter_left_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Uses getLeftLayoutRes instead of the parent's getLayoutRes, so overriding
            // getLayoutRes does not change this layout.
            convertView = inflater.inflate(getLeftLayoutRes(), parent, false);
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.countView = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(getTitle(position));
        holder.countView.setText(StringUtil.join("(", getCountText(position), ")"));
        // As in the parent, the count text is set but kept invisible, still holding its space.
        holder.countView.setVisibility(View.INVISIBLE);

        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.filter_left_item_selected);
            holder.titleView.setTextColor(selectedColor);
            holder.titleView.getPaint().setFakeBoldText(true);
        } else { // 默认
            holder.titleView.getPaint().setFakeBoldText(false);
            convertView.setBackgroundResource(R.drawable.white_body_bg);
            if (normalColor != 0) {
                holder.titleView.setTextColor(normalColor);
            }
        }

        return convertView;
    }
}
