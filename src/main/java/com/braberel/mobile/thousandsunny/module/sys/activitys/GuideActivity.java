/*
 * Runs a swipe-driven guide whose ViewFlipper pages are treated as indices 0 to 2. onTouchEvent
 * records the x position on press and compares it on release to flip backward or forward. A
 * release on the last page that does not flip back closes the guide. When the guide was launched
 * with guidefrom=welcome, closing also stores first_load=false and opens MainTabActivity.
 */
package com.braberel.mobile.thousandsunny.module.sys.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.module.MainTabActivity;
import com.umeng.analytics.MobclickAgent;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.user_guide_main)
public class GuideActivity extends RoboActivity {
	
	@Inject private Activity activity;
	@InjectView(R.id.guideFlipper) private ViewFlipper guideFlipper = null;
	/**
	 * The x of the last ACTION_DOWN, read by the matching ACTION_UP.
	 */
	private float touchStartX;
	
	@Override
	public void onBackPressed() {
		activity.finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if(guideFlipper != null){
					
					// Moving right (x from 100 to 300) shows the previous page unless page 0 is
					// showing. A leftward move on page 0 or 1 advances.
					if(event.getX() > touchStartX && guideFlipper.getDisplayedChild() != 0){
						guideFlipper.showPrevious();
						
					}else if(event.getX() < touchStartX && guideFlipper.getDisplayedChild() != 2){
						guideFlipper.showNext();
						
					}else if(guideFlipper.getDisplayedChild() == 2){
						 //从欢迎界面来
						if(this.getIntent().getStringExtra("guidefrom") != null && this.getIntent().getStringExtra("guidefrom").equals("welcome")){
							// Reached on page 2 by a leftward swipe or a release at the same x.
							// The welcome flow marks the first load done before opening the main
							// tabs.
							App.getPreferences().edit().putBoolean("first_load", false).commit();
							Intent mainIntent = new Intent(this, MainTabActivity.class);
		        		    activity.startActivity(mainIntent);
		        		    activity.finish();
						}else {				
							activity.finish();
						}
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onError(activity);
        MobclickAgent.onEvent(this, "guide");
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
}
