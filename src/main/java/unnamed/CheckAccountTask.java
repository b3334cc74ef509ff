/*
 * Checks in the background whether an account string is free to register, then shows the Boolean
 * answer in a toast. The string is sent to the user service as a mobile number if it validates as
 * one, and otherwise as an email.
 */
package unnamed;

import android.app.Activity;

import com.google.inject.Inject;

/**
 * 校验邮箱和手机号是否存在
 */
public class CheckAccountTask extends TimedAsyncTask
{

	@Inject
	private Activity activity;

	@Inject
	private UserService accountService;

	@Override
	protected String getLogTag()
	{
		return "检查邮箱、手机号是否存在";
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return checkAccountExists(params);
	}

	protected Boolean checkAccountExists(Object... params)
	{
		String account = (String) params[0];

		// Stays false if isAccountFree throws.
		Boolean result = false;

		try
		{
			String email = null;
			String mobile = null;
			if (InputValidator.isMobile(account))
			{
				mobile = account;
			}
			else if (InputValidator.isEmail(account))
			{
				email = account;
			}
			// If the account is neither a valid mobile number nor an email, both arguments are
			// null.
			result = accountService.isAccountFree(email, mobile);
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
		showCheckResult((Boolean) result);
	}

	protected void showCheckResult(Boolean result)
	{
		super.onPostExecute(result);
		// A null result from the service prints as "null" in the toast.
		ToastUtil2.show(activity, "检查结果：" + result);
	}
}
