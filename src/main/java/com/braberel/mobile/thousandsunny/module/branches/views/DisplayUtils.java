/*
 * Static screen helpers built on the resources' DisplayMetrics. They cover dp-to-pixel rounding,
 * density checks whose answers stay in static fields after the first call, and screen size. They
 * also give a view's screen position shifted by the area outside the activity's content view, and
 * remove a list's empty view from its parent.
 */
package com.braberel.mobile.thousandsunny.module.branches.views;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Helper methods for screen metrics and view positions.
 */
public class DisplayUtils {

    public static final int HALF_ALPHA = 128;
    public static final int FULL_ALPHA = 255;
    public static final int MAX_CHANNEL = 255;       //255

    public static final int TRANSPARENT = 0x00 << 24;
    public static final int WHITE_RGB_MASK = 0xFFFFFF;

    private static Boolean cachedXhdpi = null;
    private static Boolean cachedHdpi = null;

    /**
     * Converts dp (device-independent pixels) to pixels.
     */
    public static int dpToPx(Context context, float dp) {
        // Scales dp by the display density and rounds through roundHalfUp: 10 dp at density 1.5
        // gives 15.0 + 0.5, truncated to 15, and 3 dp at 0.75 gives 2.25 + 0.5, truncated to 2.
        return roundHalfUp(dp * context.getResources().getDisplayMetrics().density);
    }


    public static void bindClickListener(TextView textView,
                                         View.OnClickListener listener) {
    }

    /**
     * Adds 0.5 and truncates toward zero.
     */
    public static int roundHalfUp(float value) {
        return (int)(0.5f + value);
    }

    /**
     * Whether the screen density is above 240 dpi; the result is cached.
     */
    public static boolean isXhdpi(Context context) {
        // The first call's density is kept in the static field, so every later call returns that
        // answer whatever context it passes.
        if (null == cachedXhdpi) {
            cachedXhdpi = context.getResources().getDisplayMetrics().densityDpi
                    > DisplayMetrics.DENSITY_HIGH; // 240
        }
        return cachedXhdpi;
    }
    public static boolean isHdpi(Context context) {
        if (cachedHdpi == null) {
            cachedHdpi = context.getResources().getDisplayMetrics().densityDpi
                    > DisplayMetrics.DENSITY_MEDIUM; // 160
        }
        return cachedHdpi;
    }

    public static int getDefaultPadding(Context context) {
        // Returns a raw value that is not converted with dpToPx: 45 when densityDpi is above 160,
        // else 30.
        return !isHdpi(context) ? 30 : 45;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int[] getViewLocationOnScreen(View view, Activity activity) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenH = DisplayUtils.getScreenHeight(view.getContext());
        // The content view must already be measured; before layout its measured height is 0 and
        // the whole screen height is subtracted.
        int contentH = DisplayUtils.getContentView(activity).getMeasuredHeight();

        // Shift y by the part of the screen not covered by the content view.
        location[1] -= (screenH - contentH);
        // Example: a raw y of 500 on a 1920-pixel screen with an 1800-pixel content view gives
        // 380; x is returned as reported.
        return location;
    }

    /**
     * Returns the first child of the activity's android.R.id.content container.
     */
    public static View getContentView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    public static void removeEmptyView(ListView listView, View emptyView) {
        // A null empty view is ignored; otherwise the list's parent must be a ViewGroup for the
        // cast to hold.
        if (null != emptyView) {
            ((ViewGroup) listView.getParent()).removeView(emptyView);
        }
    }
}
