/*
 * Fetches the wallet balance for the stored uuid in the background and returns the response's
 * "sum" only when its "code" is "200"; every other outcome returns null, with the inherited
 * exception field set when no uuid is stored or a call throws.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.braberel.mobile.App;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BalanceTask extends TimedAsyncTask<Void, Void, String> {

  private Context context;

  @Inject
  public BalanceTask(Context context) {
    this.context = context;
  }

  @Override
  protected String getLogTag() {
    return "获取示例余额的任务";
  }

  @Override
  protected String doInBackground(Void... params) {
    final String uuid = App.getPreferences().getString("uuid", null);
    if (null == uuid) {
      exception = new RuntimeException("用户未登录");

      return null;
    }
    try {
      LogUtils.write("请求余额接口时的uuid : ", uuid);
      ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
      // The uuid is spliced straight into the JSON text, so uuid abc yields the form field
      // json={"uuid":"abc"}.
      formparams.add(new BasicNameValuePair("json", StringUtil.join("{\"uuid\":\"", uuid, "\"}")));
      String res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/wallet/balance", formparams).getBody();
      if (null != res) {
        HashMap<String, String> resMap = InstanceHolder.getInstance().fromJson(res, HashMap.class);
        LogUtils.debugAll("返回余额：", resMap);
        // A null map or any code other than the string "200" falls through to the null return.
        if (null != resMap && "200".equals(resMap.get("code"))) {
          return resMap.get("sum");
        }
      }

    } catch (Exception e) {
      this.exception = e;
      LogUtils.logException(e);
    }
    return null;
  }

}
