/*
 * Handles the version check result at app launch. A successful result with the force flag and a
 * download link shows a dialog whose buttons either exit the app or start the download, and
 * cancelling it also exits. Otherwise an optional update dialog is shown when a link exists and
 * either no version_tips value is saved or it differs from this version. Every other case,
 * including a failed check or an exception, goes on to the next screen through onUpdateSkipped.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.module.sys.activitys.GuideActivity;

public class StartupUpdateTask extends VersionUpdateTask {

	@Override
	protected void onPostExecute(Object result) {
		handleVersion((VersionDetail) result);		
	}
	
	@Override
	protected String getLogTag() {
		return "启动时的更新任务";
	}
	protected void handleVersion(VersionDetail result) {
		if ((exception == null && result != null)) {
			//获取更新后的内容
			if (ResultCode.SUCCESS.equals(result.getCode())) {
				final String download_url = result.getDownload_url();
				if (ResultCode.TRUE_FLAG.equals(result.getIs_force()) && !TextUtils.isEmpty(download_url)) {
					//版本更新提示
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					StringBuilder buffer = new StringBuilder();
					buffer.append("发现重要版本").append(result.getShow_version()).append("");
					buffer.append("");
					buffer.append(result.getFeatures());
					AlertDialog alertDialog = builder.setMessage(Html.fromHtml(buffer.toString()))
							.setNegativeButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									onForceExit();
								}
							}).setNeutralButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									downloadUpdate(download_url, true);
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									onForceExit();
								}
							}).create();
					alertDialog.show();
				} else {
					// With no version_tips saved the dialog always shows; otherwise the stored
					// value is compared with this version, using this version as the default.
					if (!TextUtils.isEmpty(download_url) && App.getPrefs().getString("version_tips", null) == null) {
						showUpdateDialog(result, download_url);
					} else if (!TextUtils.isEmpty(download_url) && !result.getVersion().equals(App.getPrefs().getString("version_tips", result.getVersion()))) {
						showUpdateDialog(result, download_url);
					} else {
						onUpdateSkipped();
					}
				}
			} else {
				onUpdateSkipped();
			}
		} else {
			onUpdateSkipped();
		}
	}
	@Override
	protected void onUpdateSkipped() {
		// first_load defaults to true, so the guide screen opens until that flag is stored as
		// false; in both branches the current activity is finished.
		if (App.getPrefs().getBoolean("first_load", true)) {
			Intent intent = new Intent(activity, GuideActivity.class);
			intent.putExtra("guidefrom", "welcome");
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.startActivity(new Intent(activity, MainTabActivity.class));
			activity.finish();
		}
	}

	@Override
	protected void onForceExit() {
		// A refused forced update quits the whole app.
		CacheUtils.exitApp();
	}
}
