/*
 * Serves nearby-branch search results from a local SQLite cache when it can, and otherwise posts
 * the request to the server and caches any reply whose code is "200". search serializes the
 * request to JSON; unless the refresh is active, it purges expired rows and then looks up a row by
 * that JSON plus longitude and latitude LIKE patterns. All cached rows share one create_date, held
 * in the preference "branch_chche_time": it is set on the first cache write and removed once
 * clearExpiredCache deletes rows more than a day old. The SqliteTemplate maps rows back to entries
 * by calling mapRow on this object.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class BranchDataSource extends BaseDao implements SearchProvider, RowMapper<BranchCacheEntry> {
	private static final String TABLE_NAME = "m_branch_data";
	private SqliteTemplate cacheDb = null;
	private Context context;

	/**
	 * RowMapper callback that queryOneRaw uses, because this object is passed to it; the work is
	 * done by cursorToEntry.
	 */
	@Override
	public BranchCacheEntry mapRow(Cursor cursor, int rowNum) {
		return cursorToEntry(cursor, rowNum);
	}

	@Inject
	public BranchDataSource(Context context) {
		this.context = context;
		this.cacheDb = new SqliteTemplate(DbManager.getDatabase(context,
				TABLE_NAME));
	}

	/**
	 * search_params must equal the request JSON exactly, while the coordinates are LIKE patterns,
	 * so callers pass text that ends in "%".
	 */
	private static final String BRANCH_QUERY = "SELECT * FROM " + TABLE_NAME
			+ " WHERE search_params = ? and longitude like ? and latitude like ?";

	/**
	 * Returns the cached response or a freshly parsed one. It returns null when the HTTP result or
	 * the parsed body is null, and a JSON parse error becomes a RuntimeException. A non-null reply
	 * whose code is not "200" is returned but never cached.
	 */
	@Override
    public BranchListResponse search(SearchRequest sr,boolean isActiveRefresh) throws Exception {
    	/**
		 * 处理 请求 服务器方法， 优先查询本地 .
		 */
		LogUtils.info(" ＊＊＊＊＊＊＊＊＊获得 周边列表 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊  ");
		BranchListResponse result = null;
		/** * HTTP请求返回文本 */
		String body = null;
		/** * GPS 经度 */
		String _longitude = null;
		/** * GPS 纬度 */
		String _latitude = null;
		/** * 查询缓存参数 Request */
		String cache_req = null;
		/** * Http参数请求 */
		String req = null;
		ArrayList<NameValuePair> params = null;
		BranchCacheEntry branchCache = null;
		SearchRequest _brq = null;
		try {
			// netstatus is set before serializing, so it becomes part of req and of the cache key
			// built from the clone.
			if (AppConfig.isWifi) {
				sr.netstatus = "wifi";
			} else {
				sr.netstatus = "3g";
			}
			req = InstanceHolder.getInstance().toJson(sr);
			/** * isActiveRefresh 若是主动刷新，则不读缓存. * */
			if (!isActiveRefresh) {
				// A prefix pattern: if the rounded value reads "121.47", the pattern "121.47%"
				// matches a stored longitude of "121.4737".
				_longitude = StringUtil.join(PriceUtils.round(sr.longitude, 2),"%");
				_latitude =StringUtil.join( PriceUtils.round(sr.latitude, 2),"%");
				_brq = sr.clone();

				cache_req = InstanceHolder.getInstance().toJson(_brq);
				/** * 清空过时数据 */
				clearExpiredCache(App.getPreferences().getLong("branch_chche_time", 0));
				// The purge just above runs first, so a row more than a day old is never served.
				branchCache = cacheDb.queryOneRaw(this, BRANCH_QUERY,
						cache_req, _longitude, _latitude);
			}
			// branchCache is still null both on a cache miss and when an active refresh skipped
			// the lookup, so both cases go to the server.
			if (branchCache != null) {
				result = InstanceHolder.getInstance().fromJson(
						branchCache.json, BranchListResponse.class);
			} else {
				LogUtils.info("*************** 获得 周边列表 参数 ****" + req);
				params = new ArrayList<NameValuePair>();
				// The whole request is sent as a single form field named "json".
				params.add(new BasicNameValuePair("json", req));
				HttpResult httpResult = HttpHelper.post(
						"http://mobile.deals.example/thousandsunny/thousandsunny/branch/search",
						params);
				if (httpResult != null) {
					try {
						body = httpResult.getBody();
						LogUtils.info("服务器返回： " + body);
						result = InstanceHolder.getInstance().fromJson(
								body, BranchListResponse.class);
						if (result != null && "200".equals(result.getCode())) {
							branchCache = new BranchCacheEntry();
							// The cache time is stored only once, and every later row reuses it as
							// create_date, so all cached rows expire together in clearExpiredCache.
							if (App.getPreferences().getLong("branch_chche_time", 0) == 0) {
								App.getPreferences().edit()
										.putLong("branch_chche_time", System.currentTimeMillis())
										.commit();
							}
							// After the write above the preference is always present, so the
							// current-time fallback applies only if that commit did not take
							// effect.
							branchCache.create_date = App.getPreferences().getLong(
									"branch_chche_time", System.currentTimeMillis());
							branchCache.etag = "";
							branchCache.json = body;
							branchCache.latitude = String.valueOf(sr.latitude);
							branchCache.longitude = String.valueOf(sr.longitude);
							// Stored with the same toJson-of-clone form that the lookup uses, so
							// later searches with equal parameters match this row.
							branchCache.search_params = InstanceHolder.getInstance().toJson(sr.clone());
							boolean v = cacheDb.insert(TABLE_NAME, branchCache);
							LogUtils.write("缓存数据:", v);
						}else {
							// A non-null reply whose code is not "200" falls through and is
							// returned without being cached.
							if(result == null){
								return null;
							}
						}
					} catch (JsonException e) {
						LogUtils.logException(e);
						throw new RuntimeException("Json \u00a0转化 Bean 异常 ");
					}
				} else {
					return null;
				}
			}
		} finally {
			// Runs on every exit, including the early null returns and thrown exceptions.
			Sink.release(branchCache, sr, _brq, req, body, result, params,
					cache_req, _longitude, _latitude);
		}
		return result;
	}


	/**
	 * Uses the same key as the cache read in search, after the same purge. It does not set
	 * netstatus first, so it matches only if the caller's request already carries the same value.
	 */
	@Override
	public boolean hasCache(SearchRequest search) throws Exception {
		/** * 清空过时数据 */
		clearExpiredCache(App.getPreferences().getLong("branch_chche_time", 0));
		boolean cached = false;
		/** * GPS 经度 */
		String _longitude = null;
		String _latitude = null;
		/** * 查询缓存参数 Request */
		String cache_req = null;
		SearchRequest _brq = null;
		BranchCacheEntry branchCache = null;
		try {
			_longitude = StringUtil.join(PriceUtils.round(search.longitude, 2),"%");
			_latitude = StringUtil.join(PriceUtils.round(search.latitude,2), "%");
			_brq = search.clone();
			cache_req = InstanceHolder.getInstance().toJson(_brq);
			branchCache = cacheDb.queryOneRaw(this, BRANCH_QUERY, cache_req,_longitude, _latitude);
			cached = (branchCache != null);
		} finally {
			Sink.release(_longitude, _latitude, _brq, cache_req, branchCache);
		}
		return cached;
	}

	/**
	 * Inserts the entry as given; create_date and the other columns are the caller's
	 * responsibility.
	 */
	@Override
	public boolean saveCache(BranchCacheEntry response) {
		return cacheDb.insert(TABLE_NAME, response);
	}

	/**
	 * last == 0 means no period is open, so nothing is done. The limit 24*60*1000*60 is 86,400,000
	 * ms: with last = T, a call at T+86,400,001 deletes every row whose create_date is at or
	 * before T.
	 */
	@Override
	   public void clearExpiredCache(long last) {
		/*
		 * 缓存时间超过一天时，清空该时间及之前的记录.
		 */
		if (last != 0) {
			if (System.currentTimeMillis() - last > 24 * 60 * 1000 * 60) {
				SQLiteDatabase db = cacheDb.getDatabase(true);
				try {
					// The delete is kept only if setTransactionSuccessful is reached; if an
					// exception comes first, endTransaction in the finally rolls it back.
					db.beginTransaction();
					int d = db.delete(TABLE_NAME, " create_date <= ?",new String[] { String.valueOf(last) });
					LogUtils.write("清空过时的周边数据：", d);
					if (d != 0) {
						// The preference is cleared only when rows were actually deleted, so the
						// next cached reply opens a new period.
						App.getPreferences().edit().remove("branch_chche_time").commit();
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Fills a new entry from the current cursor row through the inherited fillRow.
	 */
	public BranchCacheEntry cursorToEntry(Cursor cursor, int rowNum) {
		return fillRow(cursor, rowNum,new BranchCacheEntry());
	}
}
