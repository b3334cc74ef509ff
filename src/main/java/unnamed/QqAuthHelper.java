/*
 * Starts a token-style login by filling the authorize URL template and passing it to AuthActivity,
 * which the calling activity starts for a result. The other two templates are formats for
 * follow-up calls that take the access token.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.braberel.mobile.thousandsunny.module.user.activitys.AuthActivity;

public class QqAuthHelper {

	private static final String TAG = QqAuthHelper.class.getSimpleName();

    public static final String OPENID_URL = "https://graph.qq.com/oauth2.0/me?access_token=%s";
    public static final String USER_INFO_URL = "https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s";

    /**
     * Eight %s slots, filled in order by authorize: client id, scope, redirect URI, encoded local
     * IP, OS release, encoded device model, SDK level, and the current time in milliseconds after
     * '#'.
     */
    public static String AUTHORIZE_URL="https://graph.qq.com/oauth2.0/authorize?response_type=token&display=mobile&client_id=%s&scope=%s&redirect_uri=%s&status_userip=%s&status_os=%s&status_machine=%s&status_version=%s#%s";


    private String SCOPE="get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album";

    public void authorize(Activity activity){
        try {
            // The IP and model are URL-encoded because they sit in query values and may contain
            // spaces or reserved characters; the SDK level is an int, which %s prints in decimal.
            final String url= String.format(AUTHORIZE_URL, "",SCOPE,"auth://tauth.qq.com/", java.net.URLEncoder.encode(String.valueOf(NetworkInfoUtil.getLocalIp()), "UTF-8"),Build.VERSION.RELEASE, java.net.URLEncoder.encode(Build.MODEL, "UTF-8"),Build.VERSION.SDK_INT,System.currentTimeMillis());
            LogUtils.write(TAG,"用腾讯QQ帐号登录 第一步：请求 url = " + url);

            Intent intent=new Intent(activity,AuthActivity.class);
            intent.putExtra("title","");
            intent.putExtra("url",url);
            intent.putExtra("type", LoginType.qq.name());
            // The result comes back to the calling activity's onActivityResult with this request
            // code.
            activity.startActivityForResult(intent,123458);
        } catch (Exception e){
            // An encoding failure or a failed start is logged, and the login simply does not
            // begin.
            LogUtils.logException(e);
        }
    }

}
