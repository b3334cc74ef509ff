/*
 * Shows a payment page in a WebView and reports success back to the launching activity. onCreate
 * wires a progress bar through a WebChromeClient and URL checks through PayWebViewClient, then
 * loads the gateway URL with postData appended after "?". When a started or redirected URL
 * contains result=success, the client sets paySuccess, sets result code 664312 with a boolean
 * "result" extra, and finishes. The back key goes through finishWithResult, which sets that result
 * only when paySuccess is already true and otherwise just finishes.
 */
package com.braberel.mobile.thousandsunny.module.pay.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import unnamed.LogUtils;
import unnamed.StringUtil;
import unnamed.WebEnvironment;

@ContentView(R.layout.pay_alipay_for_wap)
public class PayForWebView extends BaseActionBarActivity {

	@InjectView(R.id.WebView01) private WebView webView;
	@InjectView(R.id.loadingBar) private ProgressBar progressBar;
	
	@Inject private Activity injectedActivity;
	/**
	 * The query string placed after the "?" of the gateway URL, read from the extra keyed
	 * "postDate".
	 */
	@InjectExtra("postDate") private String postData;
	@InjectView(R.id.title_go_back_btn) private Button backButton;
	private boolean paySuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(injectedActivity);
		this.setupBackButton(backButton);
		
		// With a maximum of 100, the newProgress percentage from the chrome client can go straight
		// to setProgress.
		progressBar.setMax(100);
		WebView.enablePlatformNotifications();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value, such as 40 when a later load begins,
				// shows the bar again at that value.
				if (newProgress == 100) {
					LogUtils.debug("加载完毕");
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
					LogUtils.debug(StringUtil.join(new Object[]{"加载中...", newProgress}));
				}
			}
		});
		WebEnvironment.prepare();
		
		try {
			this.webView.loadUrl(StringUtil.join(new Object[]{"https://wappaygw.alipay.com/service/rest.htm", "?", this.postData}));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(injectedActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(injectedActivity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back always closes the screen instead of going back in the WebView history. Other keys
		// are returned unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finishWithResult();
			return true;
		}else{
			
			return false;
		}
	}
	
	private void finishWithResult(){
		if(paySuccess){
			Intent intent = new Intent();
			intent.putExtra("result", paySuccess);
			this.setResult(664312, intent);
			finish();
		}else{
			finish();
		}
	}
	

	public class PayWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.debug("开启 URL: "+url);
			if(url != null){
				// The return value is ignored here. With atPageStarted true, a non-success URL is
				// not reloaded, so only the success check has an effect.
				handleUrl(view, url, true);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url != null){
				LogUtils.debug("重定向："+url);
				return this.handleUrl(view, url, false);
			}else{
				return false;
			}
		}	
		
		private boolean handleUrl(WebView view, String url, boolean atPageStarted){
			// This is a plain substring test, so "x?a=1&result=success" matches. The result code
			// and extra are the same ones finishWithResult sets.
			if (url.contains("result=success")) { //支付成功
				Intent intent = new Intent();
				PayForWebView.this.paySuccess = true;
				intent.putExtra("result", PayForWebView.this.paySuccess);
				PayForWebView.this.setResult(664312, intent);
				PayForWebView.this.finish();
			} else {
				// Only the redirect path loads the URL itself and returns true, which keeps
				// navigation inside this WebView. From onPageStarted the page is already loading.
				if(!atPageStarted){
					view.loadUrl(url);
				}
				return true;
			}
			
			return false;
		}
	}
}
