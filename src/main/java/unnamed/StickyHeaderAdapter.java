package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.braberel.mobile.R;

import java.util.ArrayList;

/**
 * Adapter that puts a header above the first item of each section and a
 * divider above the other items of a section.
 */
public abstract class StickyHeaderAdapter extends BaseAdapter implements
        SectionHeaderProvider {

    private ArrayList<View> recycledHeaders = new ArrayList<>();
    private ArrayList<View> recycledDividers = new ArrayList<>();
    private ArrayList<ViewGroupWrapper> recycledWrappers = new ArrayList<>();
    private Context context;
    private Drawable dividerDrawable;
    private int dividerHeight;

    public StickyHeaderAdapter(Context context) {
        this.context = context;
    }

    private View obtainHeader(int position) {
        View header = null;
        if (recycledHeaders.size() > 0) {
            header = recycledHeaders.remove(0);
        }
        header = getHeaderView(position, header);
        header.setId(R.id.__stickylistheaders_header_view);
        return header;
    }


    private View wrapWithHeader(View header, View listItem) {
        listItem.setId(R.id.__stickylistheaders_list_item_view);
        ViewGroupWrapper wrapper = null;
        if (recycledWrappers.size() > 0) {
            wrapper = recycledWrappers.remove(0);
        }
        if (wrapper == null) {
            wrapper = new ViewGroupWrapper(context);
        }
        header.setClickable(true);
        header.setFocusable(false);
        return wrapper.attachViews(header, listItem);
    }

    private View wrapWithDivider(View listItem) {
        listItem.setId(R.id.__stickylistheaders_list_item_view);
        ViewGroupWrapper wrapper = null;
        if (recycledWrappers.size() > 0) {
            wrapper = recycledWrappers.remove(0);
        }
        if (wrapper == null) {
            wrapper = new ViewGroupWrapper(context);
        }

        View divider = null;
        if (recycledDividers.size() > 0) {
            divider = recycledDividers.remove(0);
        }

        if (divider == null) {
            divider = new View(context);
            divider.setId(R.id.__stickylistheaders_divider_view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    dividerHeight);
            divider.setLayoutParams(params);
        }

        divider.setBackgroundDrawable(dividerDrawable);

        return wrapper.attachViews(divider, listItem);
    }

    private View recycleConvertView(View convertView) {
        if (convertView != null) {
            ViewGroup wrapper = (ViewGroup) convertView;
            View header = wrapper
                    .findViewById(R.id.__stickylistheaders_header_view);
            if (header != null) {
                header.setVisibility(View.VISIBLE);
                recycledHeaders.add(header);
            }
            View divider = wrapper
                    .findViewById(R.id.__stickylistheaders_divider_view);
            if (divider != null) {
                recycledDividers.add(divider);
            }
            View listItem = wrapper
                    .findViewById(R.id.__stickylistheaders_list_item_view);
            wrapper.removeAllViews();
            recycledWrappers.add(new ViewGroupWrapper(convertView));
            return listItem;
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = getItemView(position, recycleConvertView(convertView));
        if (position == 0 || getSectionId(position) != getSectionId(position - 1)) {
            v = wrapWithHeader(obtainHeader(position), v);
            v.setTag(true);
        } else {
            v = wrapWithDivider(v);
            v.setTag(false);
        }
        return v;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setDivider(Drawable divider, int dividerHeight) {
        dividerDrawable = divider;
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void setDivider(Drawable divider) {
        dividerDrawable = divider;
    }

    @Override
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /**
     * Returns an id specific to the group that {@code position} belongs to.
     * Adjacent positions with the same id share one header.
     *
     * @param position the position to get the header id for.
     * @return the id of the group the position belongs to.
     */
    @Override
    public abstract long getSectionId(int position);

    /**
     * Get a View that displays the header data in the specified position in the
     * data set.
     *
     * @param position    the position of the header view to return.
     * @param convertView the previous header view.
     * @return the header view.
     */
    @Override
    public abstract View getHeaderView(int position, View convertView);

    /**
     * Get a View that displays the data at the specified position in the data
     * set.
     *
     * @param position    The position of the item within the adapter's data set of
     *                    the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should check
     *                    that this view is non-null and of an appropriate type before
     *                    using. If it is not possible to convert this view to display
     *                    the correct data, this method can create a new view.
     * @return A View corresponding to the data at the specified position.
     */
    protected abstract View getItemView(int position, View convertView);
}
