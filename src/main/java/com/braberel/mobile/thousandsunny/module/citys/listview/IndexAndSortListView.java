/*
 * Draws a pinned section header over a ListView whose adapter implements SectionHeaderProvider.
 * setAdapter hands the divider to the provider. Each onScroll finds the section of the first
 * visible row, rebuilds the header when that section changes, and computes an upward offset as the
 * next section arrives. dispatchDraw paints the header over the rows at that offset, and the three
 * header fields carry state from onScroll to dispatchDraw.
 */
package com.braberel.mobile.thousandsunny.module.citys.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braberel.mobile.R;

import unnamed.SectionHeaderProvider;

/**
 * 带字母索引的城市列表: 列表的分隔线交给适配器(SectionHeaderProvider)画在每一行里,
 * 当前分组的标题固定显示在列表顶部, 下一个分组的标题到达时把它顶上去
 */
public class IndexAndSortListView extends ListView implements AbsListView.OnScrollListener {

    private boolean areHeadersSticky = true;
    private SectionHeaderProvider provider;
    private View header;
    /**
     * Stays -1 until a header is built and is reset to -1 when a new adapter is set.
     */
    private long headerSectionId = -1;
    /**
     * Either 0 or negative: the number of pixels the header is pushed up.
     */
    private int headerOffset;

    public IndexAndSortListView(Context context) {
        this(context, null);
    }

    public IndexAndSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexAndSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads areHeadersSticky from the layout attributes and defaults to true when the
        // attribute is absent or attrs is null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyListHeadersListView);
        areHeadersSticky = a.getBoolean(R.styleable.StickyListHeadersListView_areHeadersSticky, true);
        a.recycle();
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        provider = null;
        header = null;
        headerSectionId = -1;
        if (adapter instanceof SectionHeaderProvider) {
            provider = (SectionHeaderProvider) adapter;
            // 分隔线由适配器画在行内, 列表本身不再画
            provider.setDivider(getDivider(), getDividerHeight());
            super.setDivider(null);
            super.setDividerHeight(0);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Clearing header here stops dispatchDraw from painting a stale header once there is
        // nothing to pin.
        if (provider == null || !areHeadersSticky || totalItemCount == 0 || visibleItemCount == 0) {
            header = null;
            return;
        }
        long sectionId = provider.getSectionId(firstVisibleItem);
        if (header == null || sectionId != headerSectionId) {
            header = provider.getHeaderView(firstVisibleItem, header);
            headerSectionId = sectionId;
            // The header is never added to the view tree, so it must be measured to the list's
            // exact width with unbounded height and laid out at 0,0 by hand before it can be
            // drawn.
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        // 下一个分组的第一行顶到标题时, 标题随之上移
        headerOffset = 0;
        // Example: with a 40px header and the next section's first row at top 25, the offset is 25
        // - 40 = -15, so the header is drawn 15px higher and slides off as that row rises.
        if (visibleItemCount > 1 && provider.getSectionId(firstVisibleItem + 1) != sectionId) {
            View next = getChildAt(1);
            if (next != null && next.getTop() < header.getHeight()) {
                headerOffset = next.getTop() - header.getHeight();
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && areHeadersSticky) {
            canvas.save();
            canvas.translate(0, headerOffset);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
