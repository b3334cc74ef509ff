/*
 * Builds a ProgressDialog holding the given message; callers attach listeners and call show()
 * themselves.
 */
package com.braberel.mobile.thousandsunny.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 创建显示提示文字的等待对话框(未显示)
 */
public class LoadingDialogFactory {

    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }
}
