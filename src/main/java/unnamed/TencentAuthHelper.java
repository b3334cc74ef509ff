/*
 * Runs the first step of an OAuth 1.0 login. Constructing a helper signs a request-token query
 * with a new OAuthClient and fetches it on a background task. If the response parses, it opens
 * AuthActivity on the authorize URL carrying the new token. The client sits in a static field that
 * all instances share and each construction replaces. The static parsers split a form-encoded
 * token response into token and secret, and parseAndSaveToken also stores both in preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.module.user.activitys.AuthActivity;

public class TencentAuthHelper {

    public static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=%s";
    public static final String ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";
    public static final String USER_INFO_URL = "http://open.t.qq.com/api/user/info";

    public static OAuthClient oauthClient;
    /**
     * Prefix of the request-token endpoint; the signed query is appended after "?".
     */
    public static String requestBaseUrl="";

    /**
     * The signed query string returned by signRequest, without the base URL.
     */
    private String requestUrl;
    private Activity activity;

    /**
     * Network work starts in the constructor, so creating an instance is enough to begin the
     * login.
     */
    public TencentAuthHelper(Activity activity){
        this.activity = activity;
        requestToken();
        Log.i("tencent "," onEvent  ");
    }

    private void requestToken(){
        // Only the callback is set here; the key and secret keep the class defaults.
        oauthClient = new OAuthClient("oauthresult://OAuthActivity?type=tencent");

        try {
            // The token secret is empty because no token exists yet; the base parameters supply
            // timestamp, nonce and callback.
            requestUrl = oauthClient.signRequest(requestBaseUrl,"",oauthClient.getOauthConsumerSecret(), "",oauthClient.getBaseParameters());
            Log.i("onEvent --> url ",requestUrl);
            LogUtils.info("腾讯微博第一步请求的URL :  " + requestBaseUrl + "?" + requestUrl);

            TimedAsyncTask<Void,Void,Boolean> requestTokenTask=new TimedAsyncTask<Void, Void, Boolean>() {
                @Override
                protected String getLogTag() {
                    return "";
                }

                protected Boolean fetchRequestToken(Void... params){
                    boolean result = false;

                    try {
                        // Runs off the main thread via doInBackground; a network or parse
                        // exception is logged and leaves the result false.
                        final String response=HttpUrlHelper.get(requestBaseUrl+"?"+requestUrl);
                        if (TencentAuthHelper.parseToken(response, oauthClient)){
                            // Status 1 marks that a request token was obtained.
                            oauthClient.setStatus(1);
                            result=true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    return result;
                }

                // Runs on the main thread via onPostExecute; on failure nothing happens, so no
                // login screen opens.
                protected void handleResult(Boolean result){
                    super.onPostExecute(result);

                    if (result){
                        LogUtils.info("" + String.format(AUTHORIZE_URL, oauthClient.getOauthToken()));
                        Intent intent=new Intent(activity,AuthActivity.class);
                        intent.putExtra("title","");
                        // The token set by parseToken fills the single %s of the authorize
                        // template.
                        intent.putExtra("url",String.format(AUTHORIZE_URL, oauthClient.getOauthToken()));
                        intent.putExtra("type", LoginType.tencent.name());
                        // The token secret travels in the intent extras, alongside the token in
                        // the URL.
                        intent.putExtra("oauth_token_secret", oauthClient.getOauthTokenSecret());
                        activity.startActivityForResult(intent, 123461);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return fetchRequestToken(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    handleResult(result);
                }
            };
            requestTokenTask.execute();
        } catch(Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Reads fields by position, not by key name: the first '&' part supplies the token and the
     * second the secret, each taken from the text after the first '='. For example,
     * "oauth_token=abc&oauth_token_secret=def&x=1" sets token abc and secret def and returns true.
     * If the token parses but the secret part has no '=', the token is already set, yet false is
     * returned.
     */
    public static boolean parseToken(String toResponseString ,OAuthClient oauthClient){
        boolean flag = false;
        if(toResponseString!=null && ! "".equals(toResponseString)){
            // The response carries the token secret, so it is not logged
            Log.i("tencent ", "******** parseToken : ************** ");
            // The raw response is kept in msg even when parsing later fails.
            oauthClient.setMsg(toResponseString);
            String[] tokenArray = toResponseString.split("&");
            if(tokenArray.length>=2){
                String strTokenKey = tokenArray[0];
                String strTokenSecrect = tokenArray[1];
                String[] token = strTokenKey.split("=");
                if(token.length>=2){
                    // A value that contains '=' keeps only the text up to its next '=', because
                    // split puts later pieces in separate slots.
                    oauthClient.setOauthToken(token[1]);
                    String[] tokenSecrect = strTokenSecrect.split("=");
                    if(tokenSecrect.length>=2){
                        oauthClient.setOauthTokenSecret(tokenSecrect[1]);
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Uses the same positional parsing as parseToken and, on full success, also saves token and
     * secret to the app preferences.
     */
    public static boolean parseAndSaveToken(String toResponseString ,OAuthClient oauthClient,boolean flag){
        boolean flag_value = false;
        if(toResponseString!=null && ! "".equals(toResponseString)){
            // The response carries the token secret, so it is not logged
            Log.i("tencent ", "******** parseToken falg : ************** ");
            oauthClient.setMsg(toResponseString);
            String[] tokenArray = toResponseString.split("&");
            if(tokenArray.length>=2){
                String strTokenKey = tokenArray[0];
                String strTokenSecrect = tokenArray[1];
                String[] token = strTokenKey.split("=");
                if(token.length>=2){

                    oauthClient.setOauthToken(token[1]);
                    String[] tokenSecrect = strTokenSecrect.split("=");
                    if(tokenSecrect.length>=2){
                        oauthClient.setOauthTokenSecret(tokenSecrect[1]);

                        // Both values are written in one commit, which writes synchronously before
                        // returning.
                        SharedPreferences.Editor editor=App.getPreferences().edit();
                        editor.putString("tencent_oauth_token", token[1]);
                        editor.putString("tencent_oauth_token_secret", tokenSecrect[1]);
                        editor.commit();
                        flag_value = true;
                    }
                }
            }
        }
        return flag_value;
    }
}
