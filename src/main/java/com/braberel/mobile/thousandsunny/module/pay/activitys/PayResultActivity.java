/*
 * Shows the payment success screen. On creation it records an analytics event and clears the order
 * cache through RefundService. Its button sends the MAINTAB broadcast asking for the my_order tab,
 * then opens MainTabActivity and closes this screen.
 */
package com.braberel.mobile.thousandsunny.module.pay.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.braberel.mobile.thousandsunny.ui.BaseActionBarActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.RefundService;

@ContentView(R.layout.pay_success)
public class PayResultActivity extends BaseActionBarActivity {

	@InjectView(R.id.go_to_tuan_btn) private Button goToTuanButton;
	@InjectView(R.id.title_go_back_btn) private Button backButton;
	
	@Inject private RefundService refundService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(activity);
		MobclickAgent.onEvent(activity, "pay_rest_detail");
		setupBackButton(backButton);	
		// This runs once each time the screen is created, before the user can press any button.
		this.refundService.clearOrderCache();
		
		goToTuanButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "pay_ok");
				Intent intent = new Intent(activity, MainTabActivity.class);
				// The broadcast carries show=my_order and is sent before MainTabActivity is
				// started. It reaches only receivers already registered for that action.
				showMyOrderTab();
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume and pause calls are paired so the analytics library can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void showMyOrderTab(){
		Intent intent = new Intent("mobile.braberel.com.MAINTAB");
		intent.putExtra("show", "my_order");
		sendBroadcast(intent);
	}
}
