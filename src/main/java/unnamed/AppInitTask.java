/*
 * Builds one startup request to the init endpoint and caches what comes back. runInit collects
 * name-value pairs from the add*Params helpers in a fixed order. It then polls initDone for up to
 * a minute, because the branch parameter is appended to the shared list by the location callback,
 * not by addLocationParams itself. The response is parsed into InitDataBean: a successful branch
 * part is saved through searchCache with the coordinates and searchParams set by that callback, a
 * successful login or third part stores the session in preferences, and a successful order part is
 * saved through orderCache. Any exception is kept in the inherited exception field and null is
 * returned.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.beans.user.User;
import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;
import com.braberel.mobile.thousandsunny.module.citys.entity.City;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 应用初始化任务
 */
public class AppInitTask extends RefreshAsyncTask<Void, Void, InitDataBean> {

	@Inject
	private Activity activity;
	@Inject
	private UserService loginCache;
	@Inject
	private SearchProvider searchCache;
	@Inject
	private CityRepository cityRepository;
	@Inject
	private RefundService orderCache;
	private com.baidu.location.LocationClient locationClient;
	/**
	 * Written by the location callback on its own thread and read by the polling loop in runInit;
	 * volatile so the loop sees the change.
	 */
	private volatile boolean initDone = false;
	/**
	 * JSON of the search request built in the location callback; it stays null if the callback
	 * does not reach that step, and is then stored as null in the branch cache.
	 */
	private String searchParams;

	/**
	 * Set by addLoginParams; runInit reads its user id when it saves a successful login or third
	 * result.
	 */
	private UserAccount loginUser;
	/**
	 * Loaded from the repository on the first addLocationParams call only; the callback uses it to
	 * map the located city name to an id.
	 */
	private ArrayList<City> cities;


	@Override
	protected InitDataBean doInBackground(Void... params) {
		return runInit(params);
	}


	@Override
	protected String getLogTag() {
		return "";
	}


	protected InitDataBean runInit(Void... params) {
		try {
			// When initialization is disabled in config, the method returns null and sends no
			// request.
			if (!AppConfig.initEnabled) {
				return null;
			}

			ArrayList<NameValuePair> initParamsList = new ArrayList<NameValuePair>();

			//1.添加版本检测信息
			addVersionParams(initParamsList);
			//2.添加登录信息
			addLoginParams(initParamsList);
			//3.添加其它信息
			addExtraParams(initParamsList);
			//4.添加定位信息, 初始化时的配送站也需要定位信息
			addLocationParams(initParamsList);
			//5.预留
			addReservedParams(initParamsList);
			//6.添加订单信息
			addOrderParams(initParamsList);


			// A non-empty uuid saved by an earlier successful login or third result is sent along.
			String uuid = App.getPrefs().getString("uuid", "");
			if (uuid != null && !"".equals(uuid)) {
				initParamsList.add(new BasicNameValuePair("uuid", uuid));
			}

			// Polls every 50 ms until the callback sets initDone or 60 000 ms pass; after a
			// timeout the request goes out without the branch parameter unless the callback has
			// already added it.
			long waitUntil = System.currentTimeMillis() + 60 * 1000;
			while (!initDone && System.currentTimeMillis() < waitUntil) {
				// 等待定位回调完成参数填充, 至多一分钟
				Thread.sleep(50);
			}
			HttpResult result = HttpHelper.post("https://mobile.example/app/sys/init", initParamsList);
			// A null result or an empty body returns null without setting the exception field.
			if (result == null) {
				return null;
			}
			LogUtils.debug(result.getBody());

			if (TextUtils.isEmpty(result.getBody())) {
				return null;
			}


			InitDataBean initDataBean = InstanceHolder.getInstance().fromJson(result.getBody(), InitDataBean.class);
			if (initDataBean != null) {
				if ((null != initDataBean.branch)&&(ResultCode.SUCCESS.equals(initDataBean.branch.getCode()))) {
					BranchCacheEntry branchCache = new BranchCacheEntry();

					// The first cached branch stores the current time under branch_chche_time, and
					// every later cache reuses that first timestamp as create_date instead of the
					// current time.
					if (App.getPrefs().getLong("branch_chche_time", 0) == 0) {
						App.getPrefs().edit().putLong("branch_chche_time", System.currentTimeMillis()).commit();
					}
					branchCache.create_date = App.getPrefs().getLong("branch_chche_time", System.currentTimeMillis());
					branchCache.etag = "";
					branchCache.json = InstanceHolder.getInstance().toJson(initDataBean.branch);
					branchCache.latitude = String.valueOf(AppConfig.latitude);
					branchCache.longitude = String.valueOf(AppConfig.longitude);
					branchCache.search_params = searchParams;

					boolean saveCacheResult = searchCache.saveCache(branchCache);
					LogUtils.write("初始化数据时，周边的缓存保存", saveCacheResult);
				}
				// A successful login result takes precedence; the third result is used only when
				// login is absent or not successful, and either one overwrites uuid and
				// last_login_time.
				if ((initDataBean.login != null) || (initDataBean.third != null)) {
					if (initDataBean.login != null && ResultCode.SUCCESS.equals(initDataBean.login.getCode())) {

						App.getPrefs().edit().putString("uuid", initDataBean.login.getUuid()).putLong("last_login_time", System.currentTimeMillis()).putInt(PrefKeys.USER_ID, loginUser.getUserId()).commit();
					} else if (initDataBean.third != null && ResultCode.SUCCESS.equals(initDataBean.third.getCode())) {

						App.getPrefs().edit().putString("uuid", initDataBean.third.getUuid()).putLong("last_login_time", System.currentTimeMillis()).putInt(PrefKeys.USER_ID, loginUser.getUserId()).commit();
					}
				}
				//7.添加订单信息返回
				if ((null != initDataBean.order) && (ResultCode.SUCCESS.equals(initDataBean.order.getCode())) && (0 != App.getPrefs().getInt(PrefKeys.USER_ID, 0))) {
					// 缓存列表数据
					OrderCacheEntry entity = new OrderCacheEntry();
					// Reached only when the order part succeeded and a non-zero user id is stored;
					// the entry is saved with that id and row offset 0.
					entity.etag = null;
					entity.rowsOffset = 0;
					entity.json = InstanceHolder.getInstance().toJson(initDataBean.order);
					entity.user_id = App.getPrefs().getInt(PrefKeys.USER_ID, 0);
					boolean cache_result = orderCache.saveOrderCache(entity);
					LogUtils.write("", cache_result);
					// my_show_order is set true only when the save succeeds; addOrderParams sets
					// it false when cached orders already exist.
					if (cache_result) {
						App.getPrefs().edit().putBoolean("my_show_order", true).commit();
					}
					return initDataBean;
				}
			}

			return initDataBean;
		} catch (Exception e) {
			// The exception is kept in the inherited field so the caller can inspect it after the
			// null result.
			exception = e;
			LogUtils.logException(e);
		}
		return null;
	}

	/**
	 * 预留, 可添加其它需要的字段
	 */
	private void addReservedParams(ArrayList<NameValuePair> initParamsList) throws Exception {

	}

	/**
	 * 添加订单信息查询参数
	 */
	private void addOrderParams(ArrayList<NameValuePair> initParamsList) throws Exception {

		// Orders are requested only when orderCache reports none cached for the argument true;
		// otherwise no order parameter is sent and my_show_order is cleared.
		if (!orderCache.hasCachedOrders(true)) {
			initParamsList.add(new BasicNameValuePair("order", "{\"load\":\"1\"}"));
		} else {
			App.getPrefs().edit().putBoolean("my_show_order", false).commit();
		}
	}

	/**
	 * 预留, 可添加其它需要发送的信息
	 */
	private void addExtraParams(ArrayList<NameValuePair> initParamsList) throws Exception {

	}


	/**
	 * Starts one location request and registers a callback that does the real work: it updates the
	 * AppConfig coordinates and city, falls back to the last saved coordinates, and may append the
	 * branch parameter to initParamsList. The method returns before the callback runs, which is
	 * why runInit waits on initDone. Each call registers a new listener on the shared client.
	 */
	private void addLocationParams(final ArrayList<NameValuePair> initParamsList) throws Exception {
		if (cities == null) {
			cities = cityRepository.getCachedCities();
		}
		if (locationClient == null) {
			locationClient = App.getLocationClient();
		}
		locationClient.setLocOption(buildLocationOption());
		locationClient.registerLocationListener(new com.baidu.location.BDLocationListener() {
			@Override
			public void onReceivePoi(com.baidu.location.BDLocation location) {
			}
			@Override
			public void onReceiveLocation(com.baidu.location.BDLocation location) {
				try {
					if (location != null) {
						AppConfig.longitude = location.getLongitude();
						AppConfig.latitude = location.getLatitude();
						// Coordinates are saved as the last known position only when both exceed
						// 5.0.
						if (AppConfig.latitude > 5.0 && AppConfig.longitude > 5.0)
							App.getPrefs().edit().putString("last_longitude", String.valueOf(AppConfig.longitude))
							.putString("last_latitude", String.valueOf(AppConfig.latitude)).commit();
						// City name and address are taken from the fix only for location type 161.
						if (location.getLocType() == 161) {
							if (!TextUtils.isEmpty(location.getCity()))
								AppConfig.locatedCityName = location.getCity().replaceAll("", "");

							AppConfig.locatedAddress = location.getAddrStr();

						}
						// Linear search of the cached cities by exact name; the first match sets
						// locatedCityId, and with no match the previous id is kept.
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
						// The client is stopped after the first fix.
						locationClient.stop();
						// City id and name are written only when no city id is saved yet, so a
						// later location never replaces a stored city.
						String savedCityId = App.getPrefs().getString(PrefKeys.CITY_ID, null);

						//和定位有关, 只有第一次才能储存cityId, cityName
						if (savedCityId == null) {
							SharedPreferences.Editor edit = App.getPrefs().edit();
							edit.putString(PrefKeys.CITY_ID, AppConfig.locatedCityId);
							edit.putString(PrefKeys.CITY_NAME, AppConfig.locatedCityName);
							edit.commit();
						}
					}
					// A coordinate below 5.0 is replaced by the last saved value, provided a
					// longitude was saved.
					if (AppConfig.longitude < 5.0 && !"-1".equals(App.getPrefs().getString("last_longitude", "-1")))
						AppConfig.longitude = Double.parseDouble(App.getPrefs().getString("last_longitude", "-1"));
					if (AppConfig.latitude < 5.0 && !"-1".equals(App.getPrefs().getString("last_longitude", "-1")))
						AppConfig.latitude = Double.parseDouble(App.getPrefs().getString("last_latitude", "-1"));


					// The branch lookup needs both coordinates above 5.0 and a saved city id; the
					// request index and the saved branch_index are both reset to 0.
					if (AppConfig.longitude > 5.0 && AppConfig.latitude > 5.0 && App.getPrefs().getString(PrefKeys.CITY_ID, null) != null) {

						SearchRequest sr = new SearchRequest();
						sr.index = 0;
						sr.latitude = AppConfig.latitude;
						sr.longitude = AppConfig.longitude;
						App.getPrefs().edit().putInt("branch_index", 0).commit();
						sr.setCityId(AppConfig.locatedCityId);
						SearchRequest _brq;
						try {
							// The cloned request is serialised into searchParams, which runInit
							// stores with the branch cache even when no branch parameter is sent.
							_brq = sr.clone();
							searchParams = InstanceHolder.getInstance().toJson(_brq);
							// The branch parameter is added only when searchCache has no entry for
							// this request.
							if (!searchCache.hasCache(sr)) {
								HashMap<String, Object> reqMap = new HashMap<String, Object>();
								reqMap.put("cityId", AppConfig.locatedCityId);
								reqMap.put("longitude", AppConfig.longitude);
								reqMap.put("latitude", AppConfig.latitude);
								if (AppConfig.isWifi) {
									reqMap.put("netstatus", "wifi");
								} else {
									reqMap.put("netstatus", "");
								}
								String branch = InstanceHolder.getInstance().toJson(reqMap);
								initParamsList.add(new BasicNameValuePair("branch", branch));
							}
						} catch (Exception e) {
							LogUtils.logException(e);
							AppInitTask.this.exception = e;
						}
					}
				} finally {
					// Set in finally so runInit stops waiting even if the callback throws.
					initDone = true;
				}
			}
		});


		// The return code of requestLocation is only logged.
		locationClient.start();
		int result = locationClient.requestLocation();
		LogUtils.write("", result);
	}


	/**
	 * Reads the saved account and adds either a login or a third parameter; with no saved account
	 * neither is sent. Type 99 sends an encrypted email, or else the mobile number if it
	 * validates, plus the stored password; any other type sends the encrypted uniqueness value as
	 * openid, a provider name for sina and qq, and the saved city id, defaulting to "101".
	 */
	private void addLoginParams(ArrayList<NameValuePair> initParamsList) throws Exception {

		LogUtils.debug("1. 查找本地是否有自动登录的用户信息 ");
		loginUser = loginCache.getSavedUser();

		if (loginUser == null) {
			LogUtils.debug(" >> 不需要‘自动登录’");
			return;
		}
		LogUtils.debug(" >> 存在 自动登录 的用户....");
		try {
			User reqUser =null;
			String login = null;
			String third = null;
			switch (loginUser.getAccountType()) {
				case 99:
					reqUser = new User();
					if (InputValidator.isEmail(loginUser.getEmail())) {
						reqUser.setEmail(Crypto.encrypt(AppConfig.encryptKey, loginUser.getEmail()));

					} else if (InputValidator.isMobile(loginUser.getMobile())) {
						reqUser.setTel(Crypto.encrypt(AppConfig.encryptKey, loginUser.getMobile()));
					}
					reqUser.setPassword(loginUser.getPassword());
					login = InstanceHolder.getInstance().toJson(reqUser);
					initParamsList.add(new BasicNameValuePair("login", login));
					break;
				default:
					reqUser = new User();
					reqUser.setOpenid(Crypto.encrypt(AppConfig.encryptKey, loginUser.getUniqueness()));
					if (loginUser.getAccountType() == LoginType.sina.getType()) {
						reqUser.setPr(LoginType.sina.name());
					} else if (loginUser.getAccountType() == LoginType.qq.getType()) {
						reqUser.setPr(LoginType.qq.name());
					}
					reqUser.setCityId(App.getPrefs().getString(PrefKeys.CITY_ID, "101"));
					third = InstanceHolder.getInstance().toJson(reqUser);
					initParamsList.add(new BasicNameValuePair("third", third));
					break;
			}
		} catch (Exception e) {
			// Failures are recorded in exception rather than thrown, so runInit still sends the
			// request.
			LogUtils.logException(e);
			exception = e;
		}
	}


	/**
	 * Sends the app version name, read through the injected activity, as the update parameter.
	 */
	private void addVersionParams(ArrayList<NameValuePair> initParamsList) throws Exception {
		VersionDetail obj = new VersionDetail();
		obj.setVersion(CacheUtils.getVersionName(activity));
		obj.setSystem("");

		String update = InstanceHolder.getInstance().toJson(obj);
		initParamsList.add(new BasicNameValuePair("update", update));
	}

	/**
	 * Option with GPS off and a scan span of 0.
	 */
	private com.baidu.location.LocationClientOption buildLocationOption() {
		com.baidu.location.LocationClientOption option = new com.baidu.location.LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("");
		option.setScanSpan(0);

		return option;
	}
}
