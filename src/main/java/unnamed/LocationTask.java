/*
 * Requests the device location through the Baidu location client and turns the fix into app-wide
 * state in AppConfig and shared preferences. doInBackground registers this task as the listener
 * and starts the client; onPostExecute then starts a one-minute timer that reports failure if the
 * bound view still shows the locating message. onReceiveLocation stores coordinates and the
 * located city and falls back to saved values when the fix is missing or too small. It then asks
 * the user to pick a city, stores the located one, or offers to switch to it. Results reach the
 * caller through LocationCallback and the optional city and address views.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.module.citys.entity.City;

import java.util.ArrayList;

public class LocationTask extends TimedAsyncTask<TextView, Void, Object> implements com.baidu.location.BDLocationListener {
	
	@Override
	protected Object doInBackground(TextView... params) {
		return requestLocation(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		// requestLocation always returns null, so this cast cannot fail.
		startTimeout((Void)result);
	}

	@Override
	protected String getLogTag() {
		return "请求定位经纬度的任务";
	}
	
	@Inject
	private Activity activity;

	protected Void requestLocation(TextView... views) {
		// Cities are read from the repository cache once and reused on later runs;
		// onReceiveLocation matches the located city name against them.
		if (cities == null)
			cities = cityService.getCachedCities();
		if (locationClient == null)
			locationClient = App.getLocationClient();

		locationClient.setLocOption(buildLocationOption());
		// The fix arrives in onReceiveLocation, not as a return value; the int from
		// requestLocation() is only logged.
		locationClient.registerLocationListener(this);
		locationClient.start();
		int result = locationClient.requestLocation();
		LogUtils.debugAll("请求定位返回:", result);
		return null;
	}
	
	protected void startTimeout(Void result) {
		super.onPostExecute(result);

		// onTick does nothing, so only onFinish, one minute after the start, has any effect.
		timeoutTimer = new LocationTimeoutTimer(60 * 1000, 1000);// 1分钟后停止读秒
		timeoutTimer.start();
	}

	private com.baidu.location.LocationClient locationClient;
	@Inject
	private CityRepository cityService;
	private ArrayList<City> cities;
	
	private LocationTimeoutTimer timeoutTimer;
	private boolean timedOut = false;
	
	private TextView cityView;
	private TextView addressView;

	/**
	 * Cleared after onLocationFailed or onCityResolved so those fire at most once; onLocationDone
	 * leaves it set.
	 */
	private LocationCallback callback;

	private com.baidu.location.LocationClientOption buildLocationOption() {
		com.baidu.location.LocationClientOption option = new com.baidu.location.LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		return option;
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public void setCityView(TextView cityName) {
		cityView = cityName;
	}

	public void setAddressView(TextView address) {
		this.addressView = address;
	}

	@Override
	public void onReceiveLocation(com.baidu.location.BDLocation location) {

		if (location != null) {

			AppConfig.latitude = location.getLatitude();
			AppConfig.longitude = location.getLongitude();

			// Values of 5.0 or less are not saved, for example 0,0. Each value goes under its own
			// key, as AppInitTask saves and reads them, and the reads below take them back.
			if(AppConfig.longitude>5.0&&AppConfig.latitude>5.0){//有效数值
				App.getPreferences().edit().putString("last_longitude", AppConfig.longitude+"").putString("last_latitude", AppConfig.latitude+"").commit();
			}
			

			AppConfig.hasValidLocation();
			LogUtils.debugAll("当前经纬度：", AppConfig.latitude, " , ", AppConfig.longitude);
			// Only location type 161 fills the city name, address and views; other non-null fixes
			// still update the coordinates and run the city matching with whatever name is already
			// set.
			if (location.getLocType() == 161) {
				if(!TextUtils.isEmpty(location.getCity())){
					// The regex drops one trailing 市, so "杭州市" becomes "杭州", the form compared
					// with city_name below.
					AppConfig.locatedCityName = location.getCity().replaceAll("市$", "");
				}
				
				if(AppConfig.hasValidLocation()){
					ToastUtil2.showMessage(activity, StringUtil.join("当前定位城市：", AppConfig.locatedCityName));
				}
				
				
				AppConfig.locatedAddress = location.getAddrStr();
				LogUtils.debugAll("当前定位的地址：", AppConfig.locatedAddress);
				
				if (addressView != null) {
					addressView.setText(AppConfig.locatedAddress);// 显示所在位置的地址
				}
				if (cityView != null) {
					cityView.setText(AppConfig.locatedCityName);
				}

			}
			
			// The first exact match sets the city id. With no match, locatedCityId keeps whatever it
			// already held.
			if (AppConfig.locatedCityName != null && cities != null) {
				for (int i = 0; i < cities.size(); i++) {
					City city = cities.get(i);
					String cityName = city.city_name;
					if (cityName.equals(AppConfig.locatedCityName)) {
						AppConfig.locatedCityId = String.valueOf(city.id);
						break;
					}
				}
			}
			
			locationClient.stop();

		} else {
			LogUtils.debug("location == null !!!!!!!!!!!无网定位失败时");
			if (cityView != null) {
				cityView.setText("定位失败！");
			}
			if (addressView != null) {
				addressView.setText("定位失败！");
			}
			
			// Clearing the callback keeps the later branches and the timer from also reporting in
			// this run.
			if (callback != null) {
				callback.onLocationFailed();
				callback = null;
			}

		}
		
		// Both coordinates are saved together, so a stored last_longitude means last_latitude is
		// stored too. A value under 5.0, such as 0.0 after a failed fix, is replaced by the saved
		// one, so "30.25" gives 30.25. With nothing saved, the "-1" default leaves the value
		// unchanged.
		if(AppConfig.latitude<5.0&&!"-1".equals(App.getPreferences().getString("last_longitude", "-1"))){//如果定位失败 
			AppConfig.latitude = Double.parseDouble(App.getPreferences().getString("last_latitude", "-1"));
		}
		if(AppConfig.longitude<5.0&&!"-1".equals(App.getPreferences().getString("last_longitude", "-1"))){//如果定位失败 
			AppConfig.longitude = Double.parseDouble(App.getPreferences().getString("last_longitude", "-1"));
		}
		
		// Without a matched city the stored id is used; its default is the current null, so it
		// stays null when nothing is stored.
		if (AppConfig.locatedCityId == null) {
			AppConfig.locatedCityId = App.getPreferences().getString(PrefKeys.CITY_ID_KEY, AppConfig.locatedCityId);
		}
		
		// Both null means no city is known at all. The "jump_select_city" session value limits
		// this dialog to the first time until that value is removed, and its OK button opens city
		// selection.
		if (AppConfig.locatedCityId == null && App.getPreferences().getString(PrefKeys.CITY_ID_KEY, null) == null) {
			
			if(App.sessionValues.get("jump_select_city")==null){
				App.sessionValues.put("jump_select_city", "true");
				
				AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);
				tDialog.setIcon(com.braberel.mobile.R.drawable.info);
				tDialog.setTitle("温馨提示");
				if(!TextUtils.isEmpty(AppConfig.locatedCityName)){
					tDialog.setMessage(StringUtil.join("您当前的城市", AppConfig.locatedCityName, "站正在治谈中,您可在城市列表页面切换其它城市进行体验"));
				}else{
					tDialog.setMessage(StringUtil.join("无法定位到您当前的城市,赶紧去选择就近的城市吧"));
				}
				tDialog.setPositiveButton(com.braberel.mobile.R.string.Ensure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IntentNavigator.openCitySelect(activity);
							}
						});
				tDialog.show();
			}
			
		} else {

			if (AppConfig.locatedCityId != null) {

				// No stored city yet, so the located city becomes the stored id and name without
				// asking.
				if (App.getPreferences().getString(PrefKeys.CITY_ID_KEY, null) == null) {
					// 如果选不到当前城市默认显示当前
					SharedPreferences.Editor edit = App.getPreferences().edit();
					edit.putString(PrefKeys.CITY_ID_KEY, AppConfig.locatedCityId);
					edit.putString(PrefKeys.CITY_NAME_KEY, AppConfig.locatedCityName);
					edit.commit();
					if (callback != null) {
						callback.onLocationDone();
					}
				} else {
					// A stored city already exists, so it is not overwritten; the views are
					// refreshed and the user may be offered a switch instead.
					if (callback != null) {
						callback.onLocationDone();
					}
					if (addressView != null) {
						addressView.setText(AppConfig.locatedAddress);// 显示所在位置的地址
					}
					if (cityView != null) {
						cityView.setText(AppConfig.locatedCityName);
					}

					// After the fallback above, locatedCityId differs from the stored id only when
					// the location matched a city. cityChangePromptEnabled limits this prompt to
					// once per process.
					if (!App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "").equals(AppConfig.locatedCityId)&&App.cityChangePromptEnabled) {
						App.cityChangePromptEnabled=false;
						
						AlertDialog.Builder tDialog = new AlertDialog.Builder(activity);
						tDialog.setIcon(com.braberel.mobile.R.drawable.info);
						tDialog.setTitle("温馨提示");
						tDialog.setMessage(StringUtil.join("您当前定位的城市是", AppConfig.locatedCityName, ", 是否要切换城市？"));
						tDialog.setPositiveButton(com.braberel.mobile.R.string.Ensure,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										// Accepting writes the located city as the stored one;
										// Cancel only dismisses and leaves the stored city as it
										// was.
										App.getPreferences()
										.edit()
										.putString(PrefKeys.CITY_NAME_KEY, AppConfig.locatedCityName)
										.putString(PrefKeys.CITY_ID_KEY, AppConfig.locatedCityId)
										.commit();
									}
								});
						tDialog.setNegativeButton(com.braberel.mobile.R.string.Cancel,
								new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						                dialog.dismiss();
						            }
						});
						tDialog.show();
					}

				}

			} else {

				if (AppConfig.locatedCityId == null && App.getPreferences().getString(PrefKeys.CITY_ID_KEY, null) != null) {
					if (callback != null) {
						callback.onCityResolved(AppConfig.locatedCityName);
						callback = null;
					}
				}

			}

		}
	}
	
	@Override
	public void onReceivePoi(com.baidu.location.BDLocation location) {
		
	}

	/**
	 * onLocationDone fires when a city id is available, onLocationFailed on a null location or
	 * timeout, and onCityResolved with the located name.
	 */
	public interface LocationCallback {
		public void onLocationDone();

		public void onLocationFailed();

		public void onCityResolved(String cityName);
	}

	class LocationTimeoutTimer extends CountDownTimer {

		public LocationTimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			LogUtils.debug("定位超时时间已到...");
			timedOut = true;
			
			// When a city view is set only its text is checked; the address view is checked only
			// without one. Text other than LOCATING_MESSAGE means a result has already arrived, so
			// nothing is reported.
			if (cityView != null) {
				
				if(CommonConstants.LOCATING_MESSAGE.equals(cityView.getText().toString())){
					cityView.setText("定位失败");
					if (callback != null) {
						callback.onLocationFailed();
						callback = null;
					}
				}
				
			} else if (addressView != null&&CommonConstants.LOCATING_MESSAGE.equals(addressView.getText().toString())) {
				
				addressView.setText("定位失败");
				if (callback != null) {
					callback.onLocationFailed();
					callback = null;
				}
				
			}
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
		}

	}
	
}
