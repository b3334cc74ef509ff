/*
 * Requests a password-reset code for the phone in the first View param, keeping the second param
 * as the send Button. UserService.sendResetCode returns a result code string. onPostExecute treats
 * the SUCCESS code as success and maps any other code to a message through ErrorMessages. On
 * success the button is disabled while a 60-second ResendTimer relabels it each second and
 * re-enables it on finish.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

public class VerifyCodeTask extends TimedAsyncTask<View, Void, String> {

  @Inject
  private UserService userService;
  @Inject
  private Activity activity;

  private TextView phoneInput;
  private Button sendButton;

  private ResendTimer resendTimer;

  @Override
  protected String getLogTag() {
    return "获取手机验证码";
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
      progressDialog = LoadingDialogFactory.create(activity, "正在为您获取验证码...");
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
         VerifyCodeTask.this.cancel(true);
      }
    });
     progressDialog.show();
  }

  @Override
  protected String doInBackground(View... params) {
    String result = null;

    // If the task is cancelled, no views are read, and result stays null with a ServiceException
    // recorded.
    if(isCancelled()){
      exception = new ServiceException("-1","任务已取消");
    }else{
      this.phoneInput = (TextView) params[0];
      sendButton = (Button) params[1];

      try {
      result =  userService.sendResetCode(phoneInput.getText().toString());
    } catch (Exception e) {
      LogUtils.logException(e);
      exception = e;
    }
    }

    return result;
  }

  @Override
  protected void onPostExecute(String result) {
    super.onPostExecute(result);
    // Any stored exception, including the cancellation one, yields the same fixed toast rather
    // than the exception's message.
    if (exception != null) {
      ToastUtil2.show(activity, "获取验证码失败");
    } else if (ResultCode.SUCCESS.equals(result)) {
      ToastUtil2.show(activity, "获取验证码成功");
      sendButton.setText("60获取验证码");
      sendButton.setEnabled(false);
      resendTimer = new ResendTimer(60000, 1000);
      resendTimer.start();
    } else {
      ToastUtil2.show(activity, ErrorMessages.getMessage(result));
    }
  }

  class ResendTimer extends CountDownTimer {

    public ResendTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      sendButton.setText("获取验证码");
      sendButton.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Integer division drops the remainder, so 45999 ms left shows as 45 before the label text.
      sendButton.setText(millisUntilFinished / 1000 + "获取验证码");
    }
  }

}
