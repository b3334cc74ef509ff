/*
 * Runs a credential login off the UI thread and reports the outcome on the injected Activity.
 * doInBackground expects params in the order identifier, password, LoginType and hands them to
 * UserService.login. onPostExecute then picks one toast by checking, in order, a stored exception,
 * a null account, a success code and any other non-empty code. Only the success path marks
 * App.loggedIn, sets result 664317 and closes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

public class LoginTask extends TimedAsyncTask {

  @Inject
  private UserService userService;
  @Inject
  private Activity activity;

  @Override
  protected Object doInBackground(Object... params) {

    UserAccount account = null;
    try {
      // Wrong counts or types in params throw here and are caught below, so they surface as a
      // stored exception and a failure toast.
      String param = (String) params[0];
      String password = (String) params[1];
      LoginType type = (LoginType) params[2];

      account = userService.login(param, password, type);

    } catch (Exception e) {
      this.exception = e;
      account = null;
    }
    return account;
  }

  @Override
  protected void onPostExecute(Object o) {
    super.onPostExecute(o);

    final UserAccount user = (UserAccount) o;

    if (exception != null) {
      LogUtils.logException(exception);
      ToastUtil2.show(activity,  "登录失败!");
    } else if (user == null) {
      ToastUtil2.show(activity,  "登录失败!");
    } else if (ResultCode.SUCCESS.equals(user.getCode())) {
      ToastUtil2.show(activity,  "恭喜您登录成功");
      App.loggedIn = true;
      activity.setResult(664317);
      activity.finish();

    } else if (!TextUtils.isEmpty(user.getCode())) {
      ToastUtil2.show(activity,  ErrorMessages.getMessage(user.getCode()));
    } else {
      ToastUtil2.show(activity, "登录失败");
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

      this.progressDialog = LoadingDialogFactory.create(activity, activity.getString(R.string.logining));
    this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        LoginTask.this.cancel(true);
      }
    });
    this.progressDialog.show();

  }

  @Override
  protected String getLogTag() {
    return "登录任务";
  }

}
