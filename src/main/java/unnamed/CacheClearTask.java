/*
 * Clears the app's internal cache directory and then its external one in the background, then
 * refreshes the summary of the PreferenceScreen passed as the first execute argument with the new
 * cache size. A loading dialog is created before the work starts. The external directory is
 * cleared only if the internal one existed and was cleared, so the result is false when either
 * step fails or the internal directory is missing.
 */
package unnamed;

import android.app.Activity;
import android.preference.PreferenceScreen;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

import java.io.File;

public class CacheClearTask extends TimedAsyncTask {
	@Inject
	private Activity activity;
	private PreferenceScreen screen;
	@Override
	protected Object doInBackground(Object... params) {
		return clearCache(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean) result);
	}

	@Override
	protected String getLogTag() {
		return "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "");
	}


	protected Boolean clearCache(Object... params) {
		// The screen is taken from params only once; later runs keep the first screen.
		if (screen == null) {
			screen = (PreferenceScreen)params[0];
		}
		boolean success = false;
		File firstFile = new File(activity.getCacheDir().getPath());
		if (firstFile.exists()) {
			success = FileUtils.deleteDir(firstFile, false);
		}
		File secFile = activity.getExternalCacheDir();
		if (success && secFile != null && secFile.exists()) {
			success = FileUtils.deleteDir(secFile, false);
		}
		return success;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		// The summary is refreshed even when clearing failed; the toast appears only on success.
		screen.setSummary(CacheUtils.getCacheSize(activity)+"");
		if (result) {
			ToastUtil2.showMessage(activity, "");
		}
	}

}
