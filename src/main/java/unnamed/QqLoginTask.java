/*
 * Completes a QQ login from the redirect URL given as params[0]. The URL is stripped of '#' and
 * parsed, the access token is exchanged for an openid through a JSONP-style call, and the openid
 * is used to fetch the profile nickname. Openid and name then go to UserService.loginWithProvider.
 * Each step returns null early on failure. Only a successful account reaches onPostExecute's
 * success branch, which marks App.loggedIn, sets result 664317 and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.ui.LoadingDialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginTask extends TimedAsyncTask<String, Void, UserAccount> {

  @Inject
  private UserService userService;
  @Inject
  private Activity activity;

  @Override
  protected String getLogTag() {
    return "QQ第三方登陆or注册";
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    this.progressDialog = LoadingDialogFactory.create(activity, activity.getString(R.string.logining));
    // The back key cannot dismiss this dialog, so the listener below that cancels the task fires
    // only when code dismisses it.
    this.progressDialog.setCancelable(false);
    this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        QqLoginTask.this.cancel(true);
      }
    });
    this.progressDialog.show();
  }

  @Override
  protected UserAccount doInBackground(String... params) {
    String url = params[0];
    Uri uri = null;
    try {
      // Every '#' is removed before parsing; a parse failure is only logged and leaves uri null.
      String mAuthResult = url.replaceAll("#", "");
      uri = Uri.parse(mAuthResult);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    if (uri == null) {
      LogUtils.error( "解释返回的URL错误!!");
      return null;
    }
    String error_ret = uri.getQueryParameter("error");
    String error_description = uri.getQueryParameter("error_description");
    // An error parameter in the redirect is logged with its description, and no network call is
    // made.
    if (error_ret != null) {
      LogUtils.error( ("错误码：" + error_ret + "；错误描述：" + error_description));
      return null;
    }

    final String access_token = uri.getQueryParameter("access_token");
    if (access_token == null) {
      return null;
    }

    String _url = String.format(QqAuthHelper.OPENID_URL, access_token);
    String openid = null;
    try {
      String str = HttpHelper.get(_url);
      if (!str.startsWith("callback(")) {
        LogUtils.error("数据返回不正确...");
        return null;
      }
      // The regex unwraps the JSONP reply: callback( {"openid":"X"} ); becomes the bare
      // {"openid":"X"} text that sat between the parentheses.
      str = str.replaceAll("([a-z]*)\\(([^\\)]*)\\);", "$2").trim();
      JSONObject json = new JSONObject(str);
      try {
        openid = json.getString("openid");
        LogUtils.debug("openid : " + openid);
      } catch (JSONException e) {
        LogUtils.logException(e);
        LogUtils.error( "获取openid失败");
        return null;
      }
      _url = String.format(QqAuthHelper.USER_INFO_URL, access_token,
          "YOUR_QQ_APP_ID", openid);
      str = HttpHelper.get(_url);
      json = new JSONObject(str);

      LogUtils.debugAll("获取QQ个人信息：",json);
      String name;
      // An empty or absent nickname falls back to a fixed default name, so name is never empty at
      // the check below.
      if (TextUtils.isEmpty(json.optString("nickname"))) {
        name = "示例用户";
      } else {
        name = json.optString("nickname");
      }

      if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(name)) {
        UserAccount account = userService.loginWithProvider(openid, name, LoginType.qq);
        // Any non-success account is turned into null, so the caller shows the generic failure
        // toast rather than an error-code message.
        if (null != account && ResultCode.SUCCESS.equals(account.getCode())) {
          return account;
        } else {
          return null;
        }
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
