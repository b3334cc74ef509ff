/*
 * Registers an account by mobile number from three EditText views passed as params in the order
 * phone, code, password. Their text is read on the background thread and handed to
 * UserService.registerByMobile in the order phone, password, code. onPostExecute shows a
 * ServiceException's own message, and a generic failure toast for other exceptions or a false
 * result. On success it sets result 664318 and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

public class RegisterTask extends TimedAsyncTask<Object, Void, Boolean> {

  @Inject
  private UserService userService;
  @Inject
  private Activity activity;

  private EditText phoneInput;
  private EditText codeInput;
  private EditText passwordInput;

  @Override
  protected Boolean doInBackground(Object... params) {
    this.phoneInput = (EditText) params[0];
    codeInput = (EditText) params[1];
    passwordInput = (EditText) params[2];

    // result is a non-null Boolean on every path, so unboxing it in onPostExecute's result test
    // cannot throw.
    Boolean result = false;

    try {
      if (userService.registerByMobile(phoneInput.getText().toString(),
              passwordInput.getText().toString(),
          codeInput.getText().toString())) {
        result = true;
      } else {
        result = false;
      }
    } catch (Exception e) {
      this.exception = e;
      LogUtils.logException(e);
      result = false;
    }

    return result;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    if (exception != null) {
      // ServiceException messages are shown as they are; the text of any other exception is
      // replaced by a fixed message.
      if(exception instanceof ServiceException){
        ToastUtil2.show(activity, exception.getMessage());
      }else{
        ToastUtil2.show(activity, "注册失败");
      }
    } else if (result) {
       ToastUtil2.show(activity, "恭喜您，注册成功");

      activity.setResult(664318);
      activity.finish();
    } else {
       ToastUtil2.show(activity, "注册失败");
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    this.progressDialog = LoadingDialogFactory.create(activity, "正在提交注册信息...");
    this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        RegisterTask.this.cancel(true);
      }
    });
    this.progressDialog.show();
  }

  @Override
  protected String getLogTag() {
    return "注册任务";
  }

}
