/*
 * Adds a callback to the timed task. Execute stores a TaskCallback and starts the task, and the
 * lifecycle hooks forward start, progress and either success or error to it. Error is chosen when
 * the inherited exception field is set.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;

public abstract class RefreshAsyncTask<Params, Progress, Result> extends TimedAsyncTask<Params, Progress, Result> {

    private TaskCallback<Params, Progress, Result> taskHandler;
    /**
     * Stays NormalRefresh until setRefreshType changes it.
     */
    protected RefreshMode refreshType = RefreshMode.NormalRefresh;

    /**
     * The callback must be set before executing, because onPreExecute calls onTaskStart().
     */
    public AsyncTask<Params, Progress, Result> execute(TaskCallback<Params, Progress, Result> taskHandler,
            Params... params) {

        // Stored before starting because onPreExecute reads it.
        this.taskHandler = taskHandler;
        // Above API 11 the task runs on the cached pool executor from NetworkConfig; otherwise the
        // default AsyncTask execute is used.
        return Build.VERSION.SDK_INT > 11 ? super.executeOnExecutor(NetworkConfig.CACHED_POOL_EXECUTOR, params) : super
                .execute(params);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        if (taskHandler != null) {
            taskHandler.onTaskStart();
        }
    }

    @Override
    protected void onPostExecute(Result result) {

        super.onPostExecute(result);

        // Error is reported only when the exception field is non-null, and the result is passed
        // along in both branches.
        if ((exception != null) && (taskHandler != null)) {
            taskHandler.onError(result, exception);
        } else if (taskHandler != null) {
            taskHandler.onSuccess(result);
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {

        super.onProgressUpdate(values);
        if (taskHandler != null) {
            taskHandler.onProgress(values);
        }
    }

    public void setRefreshType(RefreshMode type) {

        this.refreshType = type;
    }
}
