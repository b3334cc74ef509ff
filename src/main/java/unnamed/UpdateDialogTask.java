/*
 * Runs a version check behind a loading dialog and reports the result. Dismissing the loading
 * dialog cancels the task. When the code check passes and a download link exists, it shows either
 * a forced dialog, whose buttons exit through onForceExit or start the download, or a plain update
 * dialog; a failure, a missing link or any other code shows an error toast. onUpdateSkipped does
 * nothing here, and onForceExit finishes the activity with result code 9999 instead of quitting
 * the app.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * 弹出是否更新的效果
 */
public class UpdateDialogTask extends VersionUpdateTask {

	@Override
	protected void onPostExecute(Object result) {
		showUpdateResult((VersionDetail) result);		
	}

	@Override
	protected String getLogTag() {
		return "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "");
		// Any dismissal of the loading dialog cancels the task, allowing interruption of the
		// background work.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancel(true);
				dialog.dismiss();
			}
		});
		progressDialog.show();
	}

	protected void showUpdateResult(VersionDetail result) {
		super.onPostExecute(result);
		if ((exception == null && result != null)) {
			//获取更新后的内容

			if ("".equals(result.getCode())) {
				final String download_url = result.getDownload_url();
				if ("".equals(result.getIs_force()) && !TextUtils.isEmpty(download_url)) {
					//版本更新提示
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					StringBuilder buffer = new StringBuilder();
					buffer.append("").append(result.getShow_version()).append("");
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
									// Cancelling the forced dialog counts as refusing it and also
									// ends through onForceExit.
									onForceExit();
								}
							}).create();
					alertDialog.show();
				} else {
					if (!TextUtils.isEmpty(download_url)) {
						showUpdateDialog(result, download_url);
					} else {
						ToastUtil2.showError(activity, "");
					}
				}
			} else {
				ToastUtil2.showError(activity, "");
			}
		} else {
			ToastUtil2.showError(activity, "");
		}
	}

	@Override
	protected void onUpdateSkipped() {

	}

	@Override
	protected void onForceExit() {
		// Only this activity is closed, with result 9999 for the caller to handle.
		activity.setResult(9999);
		activity.finish();
	}
}
