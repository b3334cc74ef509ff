/*
 * Gives a Baidu map screen the same RoboGuice lifecycle that a RoboActivity has. onCreate builds
 * the injector, takes its EventManager and injects the non-view members. Each later lifecycle
 * callback calls the superclass and fires the matching event. onContentChanged injects the views
 * once a layout has been set. scopedObjects is the per-activity map handed to RoboGuice through
 * getScopedObjectMap.
 */
package com.braberel.mobile.thousandsunny.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.MapActivity;
import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnConfigurationChangedEvent;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.activity.event.OnDestroyEvent;
import roboguice.activity.event.OnNewIntentEvent;
import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnRestartEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Base of the map screens: a Baidu MapActivity with RoboGuice's activity plumbing (as
 * RoboActivity does it), so @ContentView, @InjectView, @InjectExtra and @Inject work, plus the
 * title-bar helpers of the other screens.
 */
public class BaseMapActionBarActivity extends MapActivity implements RoboContext {

	/**
	 * Null until onCreate assigns it, and every lifecycle method below dereferences it.
	 */
	protected EventManager eventManager;

	protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	/** Sets the @ContentView layout when onCreate fires. */
	@Inject
	ContentViewListener ignored;

	@Inject
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RoboInjector injector = RoboGuice.getInjector(this);
		eventManager = injector.getInstance(EventManager.class);
		// Non-view members are injected before super.onCreate; views wait for onContentChanged
		// because no layout exists yet.
		injector.injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
		// Fired last. The injected ContentViewListener reacts by setting the layout, and
		// setContentView then triggers onContentChanged, which injects the views.
		eventManager.fire(new OnCreateEvent(savedInstanceState));
	}

	/** Makes button close this screen. */
	protected void setupTitleButton(Button button) {
		// The button must not be null, because there is no null check here, unlike setupBackButton
		// in BaseActionBarActivity.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		eventManager.fire(new OnRestartEvent());
	}

	@Override
	protected void onStart() {
		super.onStart();
		eventManager.fire(new OnStartEvent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventManager.fire(new OnResumeEvent());
	}

	@Override
	protected void onPause() {
		super.onPause();
		eventManager.fire(new OnPauseEvent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		eventManager.fire(new OnNewIntentEvent());
	}

	@Override
	protected void onStop() {
		// Stop and destroy fire the event first and call the superclass in finally, the reverse of
		// the start-up callbacks. Listeners therefore run while the activity is intact, and the
		// superclass still runs if a listener throws.
		try {
			eventManager.fire(new OnStopEvent());
		} finally {
			super.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			eventManager.fire(new OnDestroyEvent());
		} finally {
			try {
				// The injector is released after the destroy event and before super.onDestroy; the
				// nested finally still reaches the superclass if this call throws.
				RoboGuice.destroyInjector(this);
			} finally {
				super.onDestroy();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Read before the superclass call, so the event carries this configuration together with
		// newConfig.
		Configuration currentConfig = getResources().getConfiguration();
		super.onConfigurationChanged(newConfig);
		eventManager.fire(new OnConfigurationChangedEvent(currentConfig, newConfig));
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Views are injected after every content change and before OnContentChangedEvent, so its
		// listeners find the @InjectView fields already filled.
		RoboGuice.getInjector(this).injectViewMembers(this);
		eventManager.fire(new OnContentChangedEvent());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		eventManager.fire(new OnActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
