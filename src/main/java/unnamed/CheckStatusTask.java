/*
 * Takes a goods id, fetches its CheckStatus from PayApi on the worker thread and, on a success
 * code, opens BuyActivity with the CheckStatus as the goods_detail extra.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.beans.trade.CheckStatus;
import com.braberel.mobile.thousandsunny.module.pay.activitys.BuyActivity;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * 购买前检查商品状态(可购数量、余额、绑定手机), 通过后进入提交订单页面
 */
public class CheckStatusTask extends TimedAsyncTask<String, Object, CheckStatus> {

	@Inject
	private Activity activity;
	@Inject
	private PayApi payService;

	@Override
	protected String getLogTag() {
		return "检查商品状态";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "正在检查商品状态...");
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected CheckStatus doInBackground(String... params) {
		try {
			// params[0] is the goods id. An exception leaves null, and onPostExecute treats null
			// the same way as a failure.
			return payService.getCheckStatus(params[0]);
		} catch (Exception e) {
			LogUtils.logException(e);
			exception = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(CheckStatus result) {
		super.onPostExecute(result);
		// An exception or a missing result share one message, while a non-success code maps
		// through ErrorMessages instead.
		if (exception != null || result == null) {
			ToastUtil2.show(activity, "检查商品状态失败,请稍候重试!");
		} else if (ResultCode.SUCCESS.equals(result.getCode())) {
			// This compiles only because CheckStatus is Serializable or Parcelable; the extra is
			// stored under goods_detail.
			activity.startActivity(new Intent(activity, BuyActivity.class).putExtra("goods_detail", result));
		} else {
			ToastUtil2.show(activity, ErrorMessages.getMessage(result.getCode()));
		}
	}
}
