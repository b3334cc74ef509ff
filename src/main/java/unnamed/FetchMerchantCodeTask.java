/*
 * Background task that asks the injected RefundService to send a merchant code for one order-goods
 * id, then reports the outcome with toasts. onPreExecute shows a loading dialog, and dismissing
 * that dialog cancels the task. doInBackground returns the Boolean from fetchCode, and
 * onPostExecute hands it to showResult, which first checks the exception field that fetchCode may
 * have set.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

public class FetchMerchantCodeTask extends TimedAsyncTask<String, Object, Object> {

	@Inject
	private RefundService merchantService;

	@Inject
	private Activity activity;

	@Override
	protected Object doInBackground(String... params) {
		return fetchCode(params);
	}

	@Override
    protected void onPostExecute(Object t) {
		showResult((Boolean) t);
    }

	@Override
	protected String getLogTag() {
		return "获取商家凭证码的任务";
	}

	/**
	 * Only params[0] is read; any exception is stored in exception and logged, and the result
	 * stays false.
	 */
	protected Boolean fetchCode(String... params) {
		Boolean result = false;
		try {
			String trxorderGoodsId = params[0];
			result = merchantService.sendMerchantCode(trxorderGoodsId);
		} catch (Exception e) {
			exception = e;
			LogUtils.logException(e);
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "正在获取商家消费码...");
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.show();
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);

		if (exception != null) {
			ToastUtil2.show(activity, "获取商家验证码失败！");
		} else {
			if (result) {
				ToastUtil2.show(activity, "获取商家验证码成功！");
			} else {
				ToastUtil2.show(activity, "获取商家验证码失败！");
			}
		}
	}
}
