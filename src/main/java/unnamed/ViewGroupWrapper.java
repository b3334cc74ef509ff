/*
 * Holds a vertical LinearLayout that is either created new or reused from an existing view.
 * attachViews clears it and adds the given views top to bottom, so the first argument sits above
 * the second.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.braberel.mobile.R;

public class ViewGroupWrapper {

    private LinearLayout layout;

    public ViewGroupWrapper(Context context) {
        layout = new LinearLayout(context);
        layout.setId(R.id.__stickylistheaders_wrapper_view);
        layout.setOrientation(LinearLayout.VERTICAL);
    }

    public ViewGroupWrapper(View view) {
        this.layout = (LinearLayout) view;
    }

    public View attachViews(View... views) {
        layout.removeAllViews();
        for (View child : views) {
            layout.addView(child);
        }
        return layout;
    }

}
