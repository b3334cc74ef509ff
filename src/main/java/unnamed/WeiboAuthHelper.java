/*
 * Opens AuthActivity on a token-style authorize URL, passing the login type in the extras. The
 * access-token and user-info constants are templates for later calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.braberel.mobile.thousandsunny.module.user.activitys.AuthActivity;

import java.net.URLEncoder;

public class WeiboAuthHelper {

    public static final  String AUTHORIZE_URL="https://api.weibo.com/oauth2/authorize?display=mobile&response_type=token&client_id=%s&redirect_uri=%s";
    public static final  String ACCESS_TOKEN_URL="https://api.weibo.com/oauth2/access_token";

    public static final String USER_INFO_URL="https://api.weibo.com/2/users/show.json?source=%s&access_token=%s&uid=%s";

    public void authorize(Activity activity){
        try {
            // The redirect address is URL-encoded because it becomes a query value and contains
            // ':' and '/'; the empty first argument fills client_id.
            final String url = String.format(AUTHORIZE_URL, "", URLEncoder.encode("http://www.shop.example/user/getSinaUserinfo.do","UTF-8"));
            LogUtils.info("" + url);
            Intent intent=new Intent(activity,AuthActivity.class);
            intent.putExtra("title","");
            intent.putExtra("url",url);
            intent.putExtra("type", LoginType.sina.name());
            // The outcome arrives in the calling activity's onActivityResult with this request
            // code; an encoding or start failure is only logged.
            activity.startActivityForResult(intent,123460);
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

}
