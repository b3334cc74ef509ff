/*
 * Draws filter rows with the right-column layout and without a count, since the count view is
 * hidden with GONE and takes no space. The selected row uses the left selected background. A
 * non-selected row has its background cleared and bold reset, and its color set only when
 * normalColor is nonzero.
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
public class RightFilterAdapter extends FilterAdapter {

    public RightFilterAdapter(ArrayList<Parcelable> items, Context context) {
        super(items, context);
    }
    
    protected int getRightLayoutRes() {
        return R.layout.filter_right_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates through getRightLayoutRes, so overriding the parent's getLayoutRes does not
            // change this layout.
            convertView = inflater.inflate(getRightLayoutRes(), parent, false);
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            holder.countView = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(getTitle(position));
        holder.countView.setVisibility(View.GONE);

        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.filter_left_item_selected);
            holder.titleView.setTextColor(selectedColor);
            holder.titleView.getPaint().setFakeBoldText(true);
        } else { // 默认
            // A resource id of 0 removes any background, including a selected one left on a
            // recycled view.
            convertView.setBackgroundResource(0);
            holder.titleView.getPaint().setFakeBoldText(false);
            if (normalColor != 0) {
                holder.titleView.setTextColor(normalColor);
            }
        }

        return convertView;
    }
}
