/*
 * Shows a short toast; showMessage and showError do exactly what show does.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示提示信息
 */
public class ToastUtil2 {

    public static void show(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showError(Context context, String msg) {
        show(context, msg);
    }
}
