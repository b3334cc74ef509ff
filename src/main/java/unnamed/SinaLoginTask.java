/*
 * Completes a Weibo login from params holding the uid at index 0 and the access token at index 2.
 * It requests the user profile with an OAuth2 Authorization header. When the JSON reply carries
 * both "id" and "screen_name", it logs in through UserService.loginWithProvider with
 * LoginType.sina. Only a SUCCESS account is returned; onPostExecute then marks App.loggedIn, sets
 * result 664317 and finishes the activity, while a null result or an exception shows the failure
 * toast.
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

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SinaLoginTask extends TimedAsyncTask<String, Void, UserAccount> {

  private static final String TAG = SinaLoginTask.class.getSimpleName();

  @Inject
  private Activity activity;
  @Inject
  private UserService userService;

  @Override
  protected String getLogTag() {
    return "sina第三方登陆 or 注册";
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
      this.progressDialog = LoadingDialogFactory.create(activity, activity.getString(R.string.logining));
    this.progressDialog.setCancelable(false);

    this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        SinaLoginTask.this.cancel(true);
      }
    });
    this.progressDialog.show();
  }

  @Override
  protected UserAccount doInBackground(String... params) {
    // access_token
    final String access_token = params[2];

    final String uid = params[0];
    // response starts empty, so a failed request leaves text that the JSONObject constructor
    // rejects, and the outer catch records that as the exception.
    String response = "";

    ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
    headers.add(new BasicNameValuePair("Accept-Encoding", "gzip"));
    headers.add(new BasicNameValuePair("Authorization", "OAuth2 " + access_token));
    try {
      String uritemp = String.format(WeiboAuthHelper.USER_INFO_URL,
          "YOUR_SINA_APP_KEY", access_token, uid);
      try {
        // Request failures are only printed here, and execution continues with the empty response.
        response = HttpUrlHelper.request(uritemp, headers, null);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
      LogUtils.infoAll(TAG,"@@@@@@@@@@@@@@@@" + response);
      JSONObject json = new JSONObject(response);

      LogUtils.write(TAG,"返回结果："+ json.toString());

      // optString with a null default returns null for a missing key, and TextUtils.isEmpty treats
      // null as empty, so both fields must be present and non-empty.
      if (!TextUtils.isEmpty(json.optString("id", null))
          && !TextUtils.isEmpty(json.optString("screen_name", null))) {
        UserAccount account = userService.loginWithProvider(json.optString("id", null), json.optString("screen_name", null), LoginType.sina);
        // A non-success account becomes null, so the caller shows the generic failure toast.
        if (null != account && ResultCode.SUCCESS.equals(account.getCode())) {
          return account;
        } else {
          return null;
        }
      } else {
        return null;
      }
    } catch (Exception e) {
      this.exception = e;
      LogUtils.logException(e);
    }
    return null;
  }

  @Override
  protected void onPostExecute(UserAccount user) {
    super.onPostExecute(user);
    if (null != exception || null == user) {
       ToastUtil2.show(activity, "第三方账号登陆失败");
    } else if (ResultCode.SUCCESS.equals(user.getCode())) {
       ToastUtil2.show(activity, "恭喜您登录成功");
      App.loggedIn = true;
      activity.setResult(664317);
      activity.finish();
    } else if (!TextUtils.isEmpty(user.getCode())) {
       ToastUtil2.show(activity,  ErrorMessages.getMessage(user.getCode()));
    } else {
       ToastUtil2.show(activity,  "登录失败");
    }

  }

}
