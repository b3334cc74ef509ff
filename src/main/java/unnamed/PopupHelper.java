/*
 * Keeps a popup window, its content view and a context in static fields, and wires the popup's two
 * buttons and its dismissal. getInstance must run before bindButtons, because bindButtons reads
 * only those statics. getInstance replaces the held instance whenever it is given a different
 * popup or content view. The two dialog methods build AlertDialogs directly and need no prior
 * setup.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braberel.mobile.R;

public class PopupHelper {

    public static PopupHelper instance = null;

    public static Context context;

    static PopupWindow popupWindow;

    public static View contentView;

    private static TextView informationButton, quoteButton;// 封装组件的button

    public static PopupHelper getInstance(Activity context, PopupWindow popupWindow, View contentView) {
        // The check compares object identity: passing a different window or view rebuilds the
        // instance and overwrites the shared statics.
        if (instance == null || PopupHelper.popupWindow != popupWindow || PopupHelper.contentView != contentView) {
            instance = new PopupHelper(context, popupWindow, contentView);
        }
        return instance;
    }

    private PopupHelper(Activity context, PopupWindow popupWindow, View contentView) {
        // These lines write static fields through this, so every caller sees whichever values were
        // set last.
        this.context = context;
        this.popupWindow = popupWindow;
        this.contentView = contentView;
    }

    public static void bindButtons(View.OnClickListener informationListener, View.OnClickListener quoteListener) {
        informationButton = (TextView) contentView.findViewById(R.id.btn_popup_information);
        quoteButton = (TextView) contentView.findViewById(R.id.btn_popup_quote);

        // Giving PopupWindow a background drawable lets it handle outside touches, so together
        // with setOutsideTouchable a tap outside closes the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // A tap on the content view that no button consumes also dismisses the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        informationButton.setOnClickListener(informationListener);
        quoteButton.setOnClickListener(quoteListener);
    }

    public static boolean showShareDialog(Activity activity, DialogInterface.OnClickListener listenter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.share_way);

        final CharSequence[] items = { activity.getString(R.string.goodsdetail_sina_title), activity.getString(R.string.goodsdetail_tencent_title) };

        // The listener receives index 0 for the first title and 1 for the second; the method
        // always returns true.
        builder.setItems(items, listenter);

        builder.create();
        builder.show();
        return true;
    }

    @SuppressWarnings("static-access")
    public static boolean showUseTipsDialog(Activity activity, DialogInterface.OnClickListener listenter, String use_tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.privielege_use_tip));
        builder.setMessage(use_tips);
        // A null listener means this button only dismisses the dialog.
        builder.setNegativeButton(activity.getResources().getString(R.string.privielege_use_behind), null);
        builder.setPositiveButton(activity.getResources().getString(R.string.privielege_use_right), listenter);

        builder.create();
        builder.show();
        return true;
    }
}
