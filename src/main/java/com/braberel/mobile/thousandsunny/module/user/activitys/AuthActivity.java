/*
 * Runs a third-party sign-in inside a WebView. onCreate loads the "url" extra, and
 * AuthWebViewClient passes each new address to handleCallback. handleCallback compares the address
 * with the callback prefix for the "type" extra and, on a match, pulls out the token values and
 * starts the matching injected task. callbackHandled starts that task only once, even though
 * onPageStarted and shouldOverrideUrlLoading can both see the same callback address.
 */
package com.braberel.mobile.thousandsunny.module.user.activitys;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.LogUtils;
import unnamed.LoginType;
import unnamed.QqLoginTask;
import unnamed.SinaLoginTask;
import unnamed.TencentOauthTask;

/**
 * 第三方授权页: 在WebView中打开授权地址(extra "url"), 授权服务重定向到回调地址时从地址中取出令牌,
 * 交给对应任务(QQ: QqLoginTask, 新浪: SinaLoginTask, 腾讯微博: TencentOauthTask), 任务结束时设置结果并关闭本页.
 */
@ContentView(R.layout.auth_webview)
public class AuthActivity extends BaseActionBarActivity {

	/** QqAuthHelper的redirect_uri */
	private static final String QQ_CALLBACK = "auth://tauth.qq.com/";
	/** WeiboAuthHelper的redirect_uri */
	private static final String SINA_CALLBACK = "http://www.shop.example/user/getSinaUserinfo.do";
	/** TencentAuthHelper/TencentOauthTask的oauth_callback */
	private static final String TENCENT_CALLBACK = "oauthresult://OAuthActivity";

	@InjectView(R.id.title_go_back_btn) private Button backButton;
	@InjectView(R.id.title_tv) private TextView titleText;
	@InjectView(R.id.WebView01) private WebView webView;
	@InjectView(R.id.loadingBar) private ProgressBar progressBar;

	@InjectExtra(value = "title", optional = true) private String title;
	@InjectExtra("url") private String url;
	@InjectExtra("type") private String type;
	/**
	 * Only the tencent flow uses it, as the first task argument; for other types it may be null.
	 */
	@InjectExtra(value = "oauth_token_secret", optional = true) private String oauthTokenSecret;

	private boolean callbackHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(activity);
		setupBackButton(backButton);
		// title is optional, so this may pass null, which leaves the title text empty.
		titleText.setText(title);

		// onProgressChanged reports 0 to 100; the bar hides at 100 and shows again when the next
		// page starts loading.
		progressBar.setMax(100);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(activity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	/**
	 * 是本授权类型(extra "type")的回调地址时取出令牌并启动对应任务, 返回true
	 */
	private boolean handleCallback(String url) {
		// Both the type and the prefix must match, so a callback for a different provider passes
		// through and loads like any other page.
		if (LoginType.qq.name().equals(type) && url.startsWith(QQ_CALLBACK)) {
			if (!callbackHandled) {
				callbackHandled = true;
				RoboGuice.getInjector(activity).getInstance(QqLoginTask.class).execute(url);
			}
			return true;
		} else if (LoginType.sina.name().equals(type) && url.startsWith(SINA_CALLBACK)) {
			if (!callbackHandled) {
				callbackHandled = true;
				// 令牌在#之后: #access_token=..&expires_in=..&uid=..
				Uri uri = Uri.parse(url.replaceFirst("#", "?"));
				String accessToken = uri.getQueryParameter("access_token");
				String expiresIn = uri.getQueryParameter("expires_in");
				String uid = uri.getQueryParameter("uid");
				// A missing token closes the page without calling setResult, so the caller sees
				// the default cancelled result.
				if (TextUtils.isEmpty(accessToken)) {
					LogUtils.error("新浪授权失败：" + uri.getQueryParameter("error"));
					finish();
				} else {
					// 分享时(ShareUtil.shareToWeibo)读取这两项
					App.getPreferences().edit().putString("sina_acces_token", accessToken)
							.putString("sina_expires_in", expiresIn).commit();
					RoboGuice.getInjector(activity).getInstance(SinaLoginTask.class).execute(uid, expiresIn, accessToken);
				}
			}
			return true;
		} else if (LoginType.tencent.name().equals(type) && url.startsWith(TENCENT_CALLBACK)) {
			if (!callbackHandled) {
				callbackHandled = true;
				// The tencent callback carries its values in a normal query string, so no rewrite
				// is needed.
				Uri uri = Uri.parse(url);
				RoboGuice.getInjector(activity).getInstance(TencentOauthTask.class).execute(oauthTokenSecret,
						uri.getQueryParameter("oauth_token"), uri.getQueryParameter("oauth_verifier"));
			}
			return true;
		}
		return false;
	}

	private class AuthWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Catches callback addresses that reach onPageStarted without going through
			// shouldOverrideUrlLoading; stopLoading keeps the callback address from being fetched
			// or shown.
			if (url != null && handleCallback(url)) {
				view.stopLoading();
				return;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the callback address, and false lets
			// every other address load normally.
			return url != null && handleCallback(url);
		}
	}
}
