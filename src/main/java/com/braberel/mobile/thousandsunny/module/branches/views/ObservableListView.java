/*
 * Extends ListView to report vertical scroll values in row units, SCALE_FACTOR per item, rather
 * than in pixels. onTouchEvent feeds each event to a VelocityTracker and sets scrollDirection from
 * the vertical velocity, and setSelectionFromTop sets it from the target position.
 * computeVerticalScrollOffset then uses that direction to keep the reported offset from moving
 * against it, carrying the last value in lastScrollOffset between calls. Helpers map a screen y to
 * an adapter position and test whether the list sits at its top or bottom.
 */
package com.braberel.mobile.thousandsunny.module.branches.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that tracks its scroll direction and reports a scaled scroll offset.
 */
public class ObservableListView extends ListView  {

    /**
     * One fully visible item counts as 100, so a partly shown row counts in hundredths.
     */
    private static final int SCALE_FACTOR = 100;

    private int scrollDirection;
    private int lastScrollOffset;
    // Collects the samples of one gesture, from its first event until it is lifted or cancelled.
    private VelocityTracker vt;

    // Reused by getItemIndexAtLocation to avoid allocating on every call.
    private final int[] locationBuffer = new int[2];

    public ObservableListView(Context context) {
        super(context);
        resetScrollState();
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetScrollState();
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetScrollState();
    }

    /**
     * Each constructor calls this, so the first offsets are clamped upward from 0.
     */
    private void resetScrollState() {
        scrollDirection = ScrollDirection.DIRECTION_UP;
        lastScrollOffset = 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        int childCount = getChildCount();
        int extent = 0;
        if (childCount > 0) {
            // Example: 5 children with the first at top -30 and height 60 give 500 - 50 = 450; a
            // last child of height 100 ending at 1050 in a 1000-pixel list takes off 50 more,
            // giving 400, four rows' worth.
            extent = SCALE_FACTOR * childCount;
            View first = getChildAt(0);
            int top = first.getTop();

            int firstHeight = first.getHeight();
            // A zero height skips the adjustment, so the division never has a zero divisor.
            if (firstHeight > 0) {
                extent += (SCALE_FACTOR * top) / firstHeight;
            }
            int lastIndex = childCount - 1;
            View last = getChildAt(lastIndex);
            int bottom = last.getBottom();
            int height = last.getHeight();
            if (height > 0) {
                extent -= (SCALE_FACTOR * (bottom - getHeight())) / height;
            }
        }

        return extent;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        int index = getFirstVisiblePosition();
        int childCount = getChildCount();
        if (index < 0 || childCount <= 0) {
            // An empty list resets the stored offset, so clamping starts again from 0.
            lastScrollOffset = 0;
            return lastScrollOffset;
        }
        View first = getChildAt(0);
        int top = first.getTop();
        int firstHeight = first.getHeight();

        if (firstHeight <= 0) {
            lastScrollOffset = 0;
            return lastScrollOffset;
        }
        // Example: first visible position 4 with top -30 and height 60 gives 400 + 50 = 450.
        int scrollOffset = (index * SCALE_FACTOR) - ((top * SCALE_FACTOR) / firstHeight);
        int scrollY = getScrollY();
        float scrollYRatio = ((float) scrollY) / getHeight();

        // Adds getScrollY as a fraction of the list height, scaled by the item count: scrollY 50
        // in a 1000-pixel list of 20 items adds 100.
        int invisibleOffsetRatio = (int) (scrollYRatio * getCount() * SCALE_FACTOR);

        scrollOffset = scrollOffset + invisibleOffsetRatio;
        scrollOffset = Math.max(scrollOffset, 0);

        // While scrolling up the reported offset can only grow from the last value, and while
        // scrolling down it can only shrink; with a last value of 450 and direction up, a computed
        // 430 is reported as 450.
        switch (scrollDirection) {
            case ScrollDirection.DIRECTION_UP:
                scrollOffset = Math.max(scrollOffset, lastScrollOffset);
                break;
            case ScrollDirection.DIRECTION_DOWN:
                scrollOffset = Math.min(scrollOffset, lastScrollOffset);
                break;
        }
        lastScrollOffset = scrollOffset;
        return scrollOffset;
    }

    public float computeVerticalScrollOffsetFactor() {
        // This also updates lastScrollOffset, because it goes through computeVerticalScrollOffset;
        // an offset of 450 over 20 items (range 2000) gives 0.225.
        int offset = computeVerticalScrollOffset();
        int range = computeVerticalScrollRange();
        return (range > 0) ? ((float)offset/(float)range) : (0f);
    }

    @Override
    protected int computeVerticalScrollRange() {
        // An empty adapter gives a range of 0, which computeVerticalScrollOffsetFactor turns into
        // 0.
        int scrollRange = Math.max(getCount() * SCALE_FACTOR, 0);
        return scrollRange;
    }

    public Object getItemAtPosition(int position) {
        return super.getItemAtPosition(position);
    }

    /**
     * y is a screen coordinate, checked against each visible child's screen top and bottom in
     * order. Returns the adapter position, or -1 when the list is empty, when y lies above the
     * child being checked, or when it lies below every visible child. A y exactly on a shared edge
     * belongs to the upper item.
     */
    public int getItemIndexAtLocation(int y) {
        Log.i("clock","getItemIndexAtLocation --> y = "+y);
        int index = -1;
        if (getCount() > 0) {
            int firstPosition = getFirstVisiblePosition();
            int lastPosition = getLastVisiblePosition();
            for (int i = firstPosition; i <= lastPosition; i ++) {
                View child = getChildAt(i - firstPosition);
                child.getLocationOnScreen(locationBuffer);
                if (y < locationBuffer[1]) {
                    break;
                } else if (y <= locationBuffer[1] + child.getHeight()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained at the first event of a gesture and recycled when it ends, so
        // the velocity is computed over all of the gesture's samples.
        if (vt == null) {
            vt = VelocityTracker.obtain();
        }
        vt.addMovement(ev);
        switch(ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                vt.recycle();
                vt = null;
                break;

            default:
                /*
                 * Output velocity in pixels per second.
                 */
                vt.computeCurrentVelocity(1000);
                scrollDirection = ScrollDirection.updateDirection(scrollDirection, vt);
                break;
        }

        return super.onTouchEvent(ev);
    }

    public boolean reachedListBottom() {
        // An empty list counts as at the bottom; otherwise the last adapter item must be laid out
        // with its bottom inside the list height.
        boolean result = true;
        if (getChildCount() != 0) {
            int y = getLastVisiblePosition();
            int h = getHeight();
            int b = getChildAt(getChildCount() - 1).getBottom();
            result = (y == getCount() - 1) && (b <= h);
        }
        return result;
    }

    public boolean reachedListEnds() {
        return reachedListTop() || reachedListBottom();
    }

    public boolean reachedListTop() {
        // An empty list is not at the top; otherwise position 0 must be first and sit exactly at
        // the top padding.
        boolean result = false;
        if (getChildCount() != 0) {
            result = (getFirstVisiblePosition() == 0) &&
                    (getChildAt(0).getTop() == getPaddingTop());
        }
        return result;
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        //get actual scroll offset
        int firstVisPos = getFirstVisiblePosition(); //first visible item
        int firstTop = getChildAt(0) == null ? 0 : getChildAt(0).getTop();
        // With no children, a top of 0 and a height of SCALE_FACTOR keep the row arithmetic below
        // free of a zero divisor.
        int firstHeight = getChildAt(0) == null ? SCALE_FACTOR : getChildAt(0).getHeight();
        float scrollOffset = firstVisPos * SCALE_FACTOR + firstTop * (float) SCALE_FACTOR / firstHeight;
        //get expected scroll offset
        float selectedScrollOffset = position * SCALE_FACTOR + y / (float) SCALE_FACTOR;
        if (selectedScrollOffset < scrollOffset) {
            scrollDirection = ScrollDirection.DIRECTION_DOWN;
        } else {
            scrollDirection = ScrollDirection.DIRECTION_UP;
        }
        // The target (position less y in rows) is compared with the current position in rows, as
        // computeVerticalScrollOffset counts them. Example: first item 4 with top -30 of height 60
        // gives 4.5. This decides the direction passed on to later offset clamping.
        float firstVisiblePosition = (float)firstVisPos - ((float)firstTop / firstHeight);
        if ((float)position - ((float)y / firstHeight) < firstVisiblePosition) {
            scrollDirection = ScrollDirection.DIRECTION_DOWN;
        } else
            scrollDirection = ScrollDirection.DIRECTION_UP;

        super.setSelectionFromTop(position, y);
    }

    public static class ScrollDirection {
        public static final int DIRECTION_UP = 0;
        public static final int DIRECTION_DOWN = 1;

        /**
         * A positive y velocity (finger moving down the screen) gives DIRECTION_DOWN, a negative
         * one gives DIRECTION_UP, and zero keeps the current direction.
         */
        public static int updateDirection(int currentDirection, VelocityTracker vt) {
            float velocity = vt.getYVelocity();
            if (velocity > 0) {
                currentDirection = ScrollDirection.DIRECTION_DOWN;
            } else if (velocity < 0) {
                currentDirection = ScrollDirection.DIRECTION_UP;
            }
            return currentDirection;
        }
    }
}
