/*
 * Shows a single web page: RoboGuice injects the layout, the "url" extra and the views during
 * super.onCreate, then the back button is wired and the page is loaded.
 */
package com.braberel.mobile.thousandsunny.module.ad.activitys;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * 推荐应用: shows the page at the "url" extra (MyMainFragment passes the analytics online
 * parameter recommended_app).
 */
@ContentView(R.layout.recommended_app)
public class RecommendedAppActivity extends BaseActionBarActivity {

	/**
	 * Not optional, so the extra must be present when the activity starts.
	 */
	@InjectExtra("url")
	private String url;

	@InjectView(R.id.title_go_back_btn)
	private Button backButton;

	@InjectView(R.id.recommended_app_web_view)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupBackButton(backButton);
		webView.loadUrl(url);
	}
}
