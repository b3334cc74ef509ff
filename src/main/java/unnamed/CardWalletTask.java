/*
 * Fetches the user's card wallet. It serializes a CardRequest to JSON, adds the stored uuid, posts
 * it as the form field json, and parses the reply into CardListResponse.
 */
package unnamed;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.search.CardRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 获取我的会员卡包任务。
 * 
 */
public class CardWalletTask extends RefreshAsyncTask<Void, Void, CardListResponse> {

	@Inject
	private UserService userService;

	@Override
	protected String getLogTag() {
		return "获取会员卡包的任务";
	}

	/**
	 * The response is returned only for code "200". "401" logs out; it and every other code or
	 * failure leave exception set.
	 */
	@Override
	protected CardListResponse doInBackground(Void... params) {
		try {
			CardRequest cardRequest = new CardRequest();
			JSONObject jsonObj = new JSONObject(InstanceHolder.getInstance().toJson(cardRequest));
			// A missing uuid preference sends an empty string rather than leaving the key out.
			jsonObj.put("uuid", App.getPreferences().getString("uuid", ""));

			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("json", jsonObj.toString()));

			// Waits up to 30000 ms, the timeout passed to HttpHelper.
			HttpResult result = HttpHelper.postForResult(ApiUrls.CARD_WALLET_URL, 30000, formparams, null);
			if (result != null && result.getBody() != null) {
				LogUtils.write("会员卡包返回：", result.getBody());
				CardListResponse response = InstanceHolder.getInstance().fromJson(result.getBody(), CardListResponse.class);
				// Codes are compared as strings with the literal first, so a reply with no code
				// falls through to the generic error.
				if ("200".equals(response.getCode())) {
					return response;
				} else if ("401".equals(response.getCode())) {
					// Logout happens here on the worker thread, before the expiry is reported, so
					// it takes place even if the caller ignores the exception.
					userService.logout();
					exception = new AuthExpiredException("401", "用户超时，需要重新登录");
					return null;
				}
			}
			// Reached for a null result, an empty body, or any code other than 200 and 401.
			exception = new ServiceException(null, "获取数据错误，请稍后再试");
		} catch (Exception e) {
			LogUtils.logException(e);
			exception = e;
		}
		return null;
	}
}
