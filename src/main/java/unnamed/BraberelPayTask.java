/*
 * Pays for goods from the balance. onPreExecute shows a non-cancelable dialog, and doInBackground
 * calls PayApi.buy with the goods id and count taken from the CheckStatus. onPostExecute then
 * shows a service-error message, opens PayResultActivity, or shows a generic failure.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.module.pay.activitys.PayResultActivity;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * 余额支付: 提交购买请求, 成功后进入支付成功页面
 */
public class BraberelPayTask extends TimedAsyncTask<CheckStatus, Object, Boolean> {

	@Inject
	private Activity activity;
	@Inject
	private PayApi payService;

	@Override
	protected String getLogTag() {
		return "余额支付任务";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "正在支付...");
		// The back key cannot dismiss this dialog, so the dismiss listener below cancels the task
		// only when the dialog is dismissed some other way.
		progressDialog.setCancelable(false);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(CheckStatus... params) {
		CheckStatus checkStatus = params[0];
		try {
			return payService.buy(checkStatus.goods.goodsid, checkStatus.count);
		} catch (Exception e) {
			LogUtils.logException(e);
			exception = e;
		}
		// Reached only after an exception, so false with exception set means the call failed,
		// while false alone means buy refused.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A ServiceException gets the message for its code; any other exception, or false from
		// buy, falls to the generic text.
		if (exception instanceof ServiceException) {
			ToastUtil2.show(activity, ErrorMessages.getMessage(((ServiceException) exception).getCode()));
		} else if (exception == null && result) {
			activity.startActivity(new Intent(activity, PayResultActivity.class));
		} else {
			ToastUtil2.show(activity, "支付失败");
		}
	}
}
