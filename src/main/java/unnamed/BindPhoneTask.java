/*
 * Binds a phone number to the account in the background. onPreExecute shows a loading dialog, and
 * dismissing that dialog cancels the task. bindPhone calls the user service with the phone and the
 * verification code. showBindResult then reports the outcome on the UI thread. The phone is kept
 * in a field between the two phases, so a successful bind can hand it back to the calling activity
 * as the "mobile" extra before finishing it.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

public class BindPhoneTask extends TimedAsyncTask
{
	@Inject
	private Activity activity;

	@Inject
	private UserService accountService;

	private String phone;

	@Override
	protected String getLogTag()
	{
		return "绑定手机";
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = LoadingDialogFactory.create(activity, "正在绑定手机...");
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Dismissing the dialog, whether by the user or by code, cancels the task with
				// interruption.
				BindPhoneTask.this.cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// The params array must really be a String[] at runtime; an Object[] that merely holds
		// strings throws ClassCastException here.
		return bindPhone((String[]) params);
	}

	protected BaseEntity bindPhone(String... params)
	{
		// params[0] is the phone and params[1] the verification code; an array with fewer than two
		// elements throws ArrayIndexOutOfBoundsException.
		phone = params[0];
		String code = params[1];
		BaseEntity result = null;
		try
		{
			result = accountService.bindMobile(phone, code);
		}
		catch (Exception e)
		{
			LogUtils.logException(e);
			exception = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showBindResult((BaseEntity) result);
	}

	protected void showBindResult(BaseEntity result)
	{
		super.onPostExecute(result);

		// A thrown exception and a non-success code show the same toast, while a null result with
		// no exception is only logged.
		if (exception != null)
		{
			ToastUtil2.show(activity, "验证码输入错误");

		}
		else if (result == null)
		{
			LogUtils.error("注意 result 为 null");
		}
		else if (ResultCode.SUCCESS.equals(result.getCode()))
		{
			ToastUtil2.show(activity, "恭喜哦，绑定成功了");
			activity.setResult(664321,
					new Intent().putExtra("mobile", phone));
			activity.finish();
		}
		else
		{
			ToastUtil2.show(activity, "验证码输入错误");
		}
	}
}
