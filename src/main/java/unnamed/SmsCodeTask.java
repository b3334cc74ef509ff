/*
 * Sends a registration SMS code for the phone typed into a TextView, with the send Button as the
 * second param. The background step first checks that the task was not cancelled. It then asks
 * UserService whether the number is still free, and only then sends the mobile_reg_auth template
 * through the injected ResourceLoader. On success the button is disabled while a ResendTimer
 * counts down 60 seconds, relabelling it each second and re-enabling it when done.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.sys.SmsTemplate;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

public class SmsCodeTask extends TimedAsyncTask<View, Void, Boolean> {

  @Inject
  private ResourceLoader smsService;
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
        SmsCodeTask.this.cancel(true);
      }
    });
    progressDialog.show();
  }

  @Override
  protected Boolean doInBackground(View... params) {
    Boolean result = false;

    // A cancelled task stops before it touches the views or the network, and records a
    // ServiceException.
    if(isCancelled()){
      exception = new ServiceException("-1","任务已取消");
      return false; }else{
      phoneInput = (TextView) params[0];
      sendButton = (Button) params[1];
      try {
        // A number already in use is reported as a ServiceException, whose message onPostExecute
        // shows as it is, and no SMS is sent.
        if (!userService.isAccountFree(null, phoneInput.getText().toString())) {
          exception = new ServiceException("003", "您输入的手机号码已经注册过，请您去登录");
          result = false;
        } else {
          result = smsService.sendSms(phoneInput.getText().toString(), SmsTemplate.mobile_reg_auth.name(), "");
        }
      } catch (Exception e) {
        LogUtils.logException(e);
        this.exception = e;
        result = false;
      }
    }

    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    if (exception != null) {
      if (exception instanceof ServiceException) {
        ToastUtil2.show(activity, exception.getMessage());
      } else {
        ToastUtil2.show(activity, "获取验证码失败");
      }
    } else if (result) {
      ToastUtil2.show(activity, "获取验证码成功");
      sendButton.setText("60获取验证码");
      sendButton.setEnabled(false);
      // 60000 ms with a 1000 ms interval relabels the button about once a second; for example,
      // 45000 ms left shows 45 before the label text, until onFinish re-enables it.
      resendTimer = new ResendTimer(60000, 1000);
      resendTimer.start();
    } else {
      ToastUtil2.show(activity, "获取验证码失败");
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
      sendButton.setText(millisUntilFinished / 1000 + "获取验证码");
    }

  }

}
