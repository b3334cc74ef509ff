/*
 * Checks the code the user typed against the pay_auth SMS template. The worker thread reads both
 * text views and calls ResourceLoader.checkAuthCode. The UI thread then either closes the activity
 * with a result code or shows an error. mobile is stored in doInBackground so that onPostExecute
 * can sign it.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.sys.SmsTemplate;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * 校验支付手机的验证码(参数: 手机号视图, 验证码输入框)。通过后保存该手机的支付标识位并返回 664310, 未通过返回 664309
 */
public class CheckMobileTask extends TimedAsyncTask<View, Object, Boolean> {

	@Inject
	private ResourceLoader resourceLoader;
	@Inject
	private Activity activity;

	private String mobile;

	@Override
	protected String getLogTag() {
		return "校验支付手机";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "正在校验验证码...");
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CheckMobileTask.this.cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(View... params) {
		// The views are read on the worker thread; params[0] and params[1] must be TextViews in
		// that order.
		mobile = ((TextView) params[0]).getText().toString();
		String code = ((TextView) params[1]).getText().toString();
		try {
			return resourceLoader.checkAuthCode(mobile, SmsTemplate.pay_auth.name(), code);
		} catch (Exception e) {
			LogUtils.logException(e);
			exception = e;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// On an exception the activity stays open so the user can retry, whereas a wrong code
		// closes it.
		if (exception != null) {
			ToastUtil2.show(activity, "校验验证码失败,请稍候重试!");
		} else if (result) {
			// InputValidator.isPayAllowed 读取的标识位
			String signed = MobileSigner.sign(mobile);
			// Characters 0-2, 9-11 and 18-21 of the signed value are passed to StringUtil.join and
			// then StringUtil.reverse, so the signature must be at least 22 characters long.
			// commit writes synchronously, so the flag is saved before finish.
			App.getPreferences().edit().putString("flag",
					StringUtil.reverse(StringUtil.join(signed.subSequence(0, 3), signed.subSequence(9, 12), signed.subSequence(18, 22)))).commit();
			activity.setResult(664310);
			activity.finish();
		} else {
			ToastUtil2.show(activity, "验证码输入错误");
			activity.setResult(664309);
			activity.finish();
		}
	}
}
