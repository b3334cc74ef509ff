/*
 * Measures how long an AsyncTask runs. onPreExecute records the start time, and onPostExecute
 * dismisses any showing progress dialog and logs the elapsed time under the subclass's log tag. A
 * cancelled task instead logs a close message from onCancelled.
 */
package unnamed;

import android.app.Dialog;
import android.os.AsyncTask;

public abstract class TimedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Dialog progressDialog;
    /**
     * RefreshAsyncTask treats a non-null value as failure.
     */
    protected Exception exception;

    private long startTime = 0;

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Result result) {

        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (!isCancelled()) {
            // Example: a start at 1000 ms and a finish at 1350 ms logs the tag followed by 350 and
            // "ms".
            LogUtils.debugAll(getLogTag(), " 执行时间：", (System.currentTimeMillis() - startTime), "ms");
            startTime = 0;
        }
    }

    @Override
    protected void onCancelled() {

        super.onCancelled();
        LogUtils.debugAll(getLogTag(), "---关闭!");
    }

    protected abstract String getLogTag();
}
