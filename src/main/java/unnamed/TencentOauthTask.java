/*
 * Finishes a Tencent OAuth flow from the token secret, token and verifier passed as params 0 to 2.
 * It stores the verifier in App preferences and signs a GET to the access-token URL with an
 * OAuthClient. It fetches that URL and keeps the reply only if TencentAuthHelper.parseAndSaveToken
 * accepts it. onPostExecute always finishes the activity, and sets result 664316 with the reply
 * under "tencent_acces_token" only when the reply is non-null.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.braberel.mobile.App;

public class TencentOauthTask extends TimedAsyncTask<String, Void, String> {

  private static final String TAG = TencentOauthTask.class.getSimpleName();

  private String accessToken;

  @Inject
  private Activity activity;

  @Override
  protected String getLogTag() {
    return null;
  }

  @Override
  protected String doInBackground(String... params) {
    String oauth_token_secret = params[0];
    String oauth_token = params[1];
    String oauth_verifier = params[2];

    OAuthClient oauth = new OAuthClient("oauthresult://OAuthActivity?type=tencent");
    // A missing token returns null before anything is saved, which makes onPostExecute finish
    // without setting a result.
    if (null == oauth_token) {
      return null;
    }

    SharedPreferences.Editor editor = App.getPreferences().edit();
    editor.putString("oauth_verifier", oauth_verifier);
    editor.commit();

    // 最后一次请求获得accesstoken
    oauth.setOauthVerifier(oauth_verifier);
    oauth.setOauthToken(oauth_token);
    oauth.setOauthTokenSecret(oauth_token_secret);

    String queryString = oauth.signRequest(TencentAuthHelper.ACCESS_TOKEN_URL, "GET", oauth.getOauthConsumerSecret(), oauth.getOauthTokenSecret(),
        oauth.getAccessParameters());
    String str = null;
    try {

      // 签名参数与返回的令牌不写入日志
      Log.i("tencent 3 request url : ", "**************************https://open.t.qq.com/cgi-bin/access_token");
      str = HttpUrlHelper.get(TencentAuthHelper.ACCESS_TOKEN_URL + "?" + queryString.trim());
      // Only the reply's length is logged, 0 for null, so the token text stays out of the log.
      Log.i("tencent 3 request: ", "**************************" + (str == null ? 0 : str.length()));
      // A reply the helper rejects is dropped to null, the same outcome as a request that throws.
      if (!TencentAuthHelper.parseAndSaveToken(str, oauth, true)) {
        str = null;
      }
    } catch (Exception e) {
      LogUtils.logException(e);
    }

    /** 完成授权 */
    return str;
  }

  @Override
  protected void onPostExecute(String tencent_acces_token) {
    super.onPostExecute(tencent_acces_token);

    Intent data = new Intent();
    Bundle b = new Bundle();
    b.putString("tencent_acces_token", tencent_acces_token);

    data.putExtras(b);
    if (tencent_acces_token != null) {
      activity.setResult(664316, data);
    }
    activity.finish();

  }

}
