/*
 * Requests a new password for a phone number and verification code, passed as params[0] and
 * params[1]. A loading dialog is shown first, and dismissing it cancels the task. On completion a
 * stored exception or a false result shows the code-error toast, true shows the sent toast and
 * closes the activity, and a null result without an exception is only logged.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

/**
 * desc:发送新密码
 */
public class PasswordResetTask extends TimedAsyncTask<String, Void, Boolean> {

  @Inject
  private Activity activity;
  @Inject
  private UserService userService;

  private String phone;

  @Override
  protected String getLogTag() {
    return " 发送新密码 ";
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    progressDialog = LoadingDialogFactory.create(activity, "正在绑定手机...");
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        PasswordResetTask.this.cancel(true);
      }
    });
    progressDialog.show();
  }

  @Override
  protected Boolean doInBackground(String... params) {

    this.phone = params[0];
    String code = params[1];
    Boolean result;

    try {
      result = userService.sendNewPassword(this.phone, code);
    } catch (Exception e) {
      // A null here, paired with a stored exception, lets onPostExecute take the exception branch
      // before it tests result.
      result = null;
      LogUtils.logException(e);
      this.exception = e;
    }

    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if (this.exception != null) {
      ToastUtil2.show(activity, "验证码输入错误");
    } else if (result == null) {
      LogUtils.error("注意 result 为 null");
    } else if (result) {//如果新密码获取成功
      ToastUtil2.show(activity, "恭喜哦，新密码已发送");
      activity.finish();

    } else {
      ToastUtil2.show(activity, "验证码输入错误");
    }
  }
}
