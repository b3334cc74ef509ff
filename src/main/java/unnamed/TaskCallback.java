/*
 * Receives a RefreshAsyncTask's start, progress, success and error events.
 */
package unnamed;

public interface TaskCallback<Params, Progress, Result> {

    void onSuccess(Result resultData);

    void onError(Result resultData, Exception e);

    void onProgress(Progress... progresses);

    void onTaskStart();
}
