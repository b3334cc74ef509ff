/*
 * Shares an image link and text to Sina Weibo or Tencent Weibo. The shareTo methods check the
 * stored credentials. When either one is missing they start authorization and return without
 * sharing; otherwise they open ShareActivity with the channel, image url, text and both credential
 * strings as extras. post then sends the share from a background thread, as a percent-encoded form
 * for Sina or as an OAuth-signed request for Tencent, and judges success from the JSON reply.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.braberel.mobile.thousandsunny.module.user.activitys.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 分享到新浪微博/腾讯微博: 还没有授权时先去授权(AuthActivity), 已授权时打开分享编辑页(ShareActivity),
 * 编辑页用post发出这条微博
 */
public class ShareUtil {

    public static final String SINA_SHARE_URL = "https://api.weibo.com/2/statuses/upload_url_text.json";
    public static final String TENCENT_SHARE_URL = "http://open.t.qq.com/api/t/add_pic_url";

    public static void shareToWeibo(Activity activity, String channel, String imageUrl, String text,
            String accessToken, String expiresIn) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(expiresIn)) {
            // Returns right after authorize; sharing is not resumed here.
            new WeiboAuthHelper().authorize(activity);
            return;
        }
        openShare(activity, channel, imageUrl, text, accessToken, expiresIn);
    }

    public static void shareToTencent(Activity activity, String channel, String imageUrl, String text,
            String oauthToken, String oauthTokenSecret) {
        if (TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthTokenSecret)) {
            // Only the helper is constructed here; the share page is not opened.
            new TencentAuthHelper(activity);
            return;
        }
        openShare(activity, channel, imageUrl, text, oauthToken, oauthTokenSecret);
    }

    private static void openShare(Activity activity, String channel, String imageUrl, String text, String token,
            String tokenSecret) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("type", channel);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("text", text);
        intent.putExtra("token", token);
        // For Sina this extra carries expiresIn; for Tencent it carries the OAuth token secret.
        intent.putExtra("token_secret", tokenSecret);
        activity.startActivity(intent);
    }

    /**
     * 发出一条带图片链接的微博, 在后台线程调用; 返回是否发送成功, 网络错误时抛出
     */
    public static boolean post(String channel, String imageUrl, String text, String token, String tokenSecret)
            throws Exception {
        ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        // The channel is compared with the LoginType enum names; any other channel returns false
        // without a request.
        if (LoginType.sina.name().equals(channel)) {
            // Each value is RFC 3986 encoded, so a space in the text becomes %20.
            String body = StringUtil.join("access_token=", PercentEncoder.encode(token), "&status=",
                    PercentEncoder.encode(text), "&url=", PercentEncoder.encode(imageUrl));
            JSONObject json = new JSONObject(HttpUrlHelper.request(SINA_SHARE_URL, headers, body));
            // A created status is recognized by an "id" field in the reply; a reply that is not
            // JSON throws JSONException.
            return json.has("id");
        } else if (LoginType.tencent.name().equals(channel)) {
            OAuthClient oauth = new OAuthClient();
            oauth.setOauthToken(token);
            oauth.setOauthTokenSecret(tokenSecret);
            List<RequestParameter> params = oauth.getTokenParameters();
            params.add(new RequestParameter("format", "json"));
            params.add(new RequestParameter("content", text));
            params.add(new RequestParameter("pic_url", imageUrl));
            params.add(new RequestParameter("clientip", "127.0.0.1"));
            // Signed with the consumer secret and the token secret over the token parameters plus
            // the four added ones; the returned string is used as the request body.
            String body = oauth.signRequest(TENCENT_SHARE_URL, "POST", oauth.getOauthConsumerSecret(), tokenSecret,
                    params);
            JSONObject json = new JSONObject(HttpUrlHelper.request(TENCENT_SHARE_URL, headers, body));
            // Tencent reports success as ret 0; a missing ret counts as -1, a failure.
            return json.optInt("ret", -1) == 0;
        }
        return false;
    }
}
