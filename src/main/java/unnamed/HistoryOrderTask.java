/*
 * Runs on a background thread, asks the injected RefundService for a WallegeResponse and returns
 * it as the task result, with null standing both for no data and for a failure.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.WallegeResponse;

public class HistoryOrderTask extends RefreshAsyncTask {

    @Inject
    private Activity activity;

    @Inject
    private RefundService orderService;

    @Override
    protected Object doInBackground(Object... params) {
        return fetchWalletBalance(params);
    }

    @Override
    protected String getLogTag() {
        return "获取历史订单的任务";
    }

    protected WallegeResponse fetchWalletBalance(Object... params) {
        WallegeResponse resp = null;
        try {
            resp = orderService.getWalletBalance();
            if (resp == null) {
                return null;
            }
        } catch (Exception e) {
            // Keeps the error in the inherited exception field so a thrown failure can be told
            // apart from an empty reply, since both return null.
            exception = e;
            LogUtils.logException(e);
            resp = null;
        }
        return resp;
    }

}
