/*
 * Calls the system endpoints for the version check, for sending SMS codes and for checking them.
 * Each request is one form field named "json" that holds a Gson-serialized object, sent with
 * HttpHelper.post. The reply body is parsed back with the same Gson instance. Sending and checking
 * share postAuth and differ only in the URL and in whether the value goes under "extra" or "auth".
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResourceLoaderImpl implements ResourceLoader {

	private Context context;

	@Inject
	public ResourceLoaderImpl(Context context) {
		this.context = context;
	}

	@Override
	public VersionDetail loadVersionDetail() throws Exception {
		VersionDetail request = new VersionDetail();
		// Only the installed version name is sent.
		request.setVersion(CacheUtils.getVersionName(context));
		String json = InstanceHolder.getInstance().toJson(request);
		LogUtils.debug("请求版本检测：" + json);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("json", json));

		HttpResult result = HttpHelper.post(ApiUrls.SYS_UPDATE_URL, pairs);
		if (result == null) {
			// A null post result gives null rather than an exception.
			return null;
		}
		LogUtils.debug("版本检测返回：" + result.getBody());
		return InstanceHolder.getInstance().fromJson(result.getBody(), VersionDetail.class);
	}

	@Override
	public boolean sendSms(String mobile, String template, String extra) throws Exception {
		return postAuth(ApiUrls.SYS_MOBILE_AUTH_URL, mobile, template, "extra", extra);
	}

	@Override
	public boolean checkAuthCode(String mobile, String template, String code) throws Exception {
		return postAuth(ApiUrls.SYS_CHECK_AUTH_CODE_URL, mobile, template, "auth", code);
	}

	private boolean postAuth(String url, String mobile, String template, String key, String value) throws Exception {
		Map<String, String> param = new HashMap<String, String>();
		param.put("tel", mobile);
		param.put("template", template);
		param.put(key, value);
		String json = InstanceHolder.getInstance().toJson(param);
		LogUtils.debug("请求验证码接口：" + json);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("json", json));

		HttpResult result = HttpHelper.post(url, pairs);
		// With no result the call reports false, the same as a rejected code.
		if (result == null) {
			return false;
		}
		LogUtils.debug("验证码接口返回：" + result.getBody());
		BaseEntity entity = InstanceHolder.getInstance().fromJson(result.getBody(), BaseEntity.class);
		// True only when the reply parses and its code is the string "200"; any other code, such
		// as "401", gives false.
		return entity != null && "200".equals(entity.getCode());
	}
}
