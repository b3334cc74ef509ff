/*
 * Requests a payment SMS code for the number in a given TextView and for a given amount, behind a
 * loading dialog whose dismissal cancels the task. On success the given button is disabled and
 * counts down 60 seconds, one tick per second, then is enabled again. Errors are kept in the
 * inherited exception field and reported in onPostExecute.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.sys.SmsTemplate;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * 获取支付验证码(参数: 手机号视图, 获取按钮, 支付金额), 成功后按钮倒计时60秒
 */
public class PayMobileCodeTask extends TimedAsyncTask {

	@Inject
	private ResourceLoader smsService;
	@Inject
	private Activity activity;

	private Button getCodeButton;

	private CodeCountDownTimer countDownTimer;

	@Override
	protected String getLogTag() {
		return "获取支付验证码";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "正在为您获取验证码...");
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				PayMobileCodeTask.this.cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Parameters are positional: the mobile TextView, then the button, then the amount as a
		// Double.
		TextView mobileView = (TextView) params[0];
		getCodeButton = (Button) params[1];
		double total = (Double) params[2];
		try {
			// The amount goes out with exactly two decimals, so 35.5 is sent as "35.50".
			return smsService.sendSms(mobileView.getText().toString(), SmsTemplate.pay_auth.name(), PriceUtils.format(total));
		} catch (Exception e) {
			LogUtils.logException(e);
			exception = e;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Success needs both no stored exception and a true result from sendSms.
		if (exception == null && (Boolean) result) {
			ToastUtil2.show(activity, "获取验证码成功");
			getCodeButton.setText("60获取验证码");
			getCodeButton.setEnabled(false);
			countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
			countDownTimer.start();
		} else {
			ToastUtil2.show(activity, "获取验证码失败");
		}
	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setText("获取验证码");
			getCodeButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, so 45300 ms shows as "45获取验证码".
			getCodeButton.setText(millisUntilFinished / 1000 + "获取验证码");
		}
	}
}
