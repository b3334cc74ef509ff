/*
 * Per-context data access for orders and refunds: it caches pages of the unused-order list in the
 * m_order_data SQLite table and calls the server over HTTP POST for everything else. Every request
 * sends a single form field named json carrying a JSON object, usually with the uuid from
 * preferences. Each response body is parsed with InstanceHolder's mapper. Cache rows are scoped by
 * the LOCAL_USER_ID_KEY preference and are read back through this class's own mapRow. The injected
 * UserService is used only to log out when the list endpoint answers 401.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;
import com.braberel.mobile.thousandsunny.beans.trade.WallegeResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class OrderRepository extends BaseDao implements RefundService, RowMapper<OrderCacheEntry> {

	public static final String TABLE_NAME = "m_order_data";

	/**
	 * Both placeholders are bound as strings: rowsOffset first, then user_id.
	 */
	private static final String SQL_QUERY_ORDERS = "SELECT * FROM " + TABLE_NAME + " WHERE rowsOffset = ? and user_id = ?";

	@Inject
	private UserService authService;

	private SqliteTemplate dbTemplate = null;

	private Context context;

	@Inject
    public OrderRepository(Context context) {
    	dbTemplate = new SqliteTemplate(DbManager.getDatabase(context, TABLE_NAME));
    	this.context = context;
    }

	/**
	 * Reports whether page 0 is cached for the current user. With requireRows, the cached JSON
	 * must also report totalRows above zero: "5" keeps the result true and "0" gives false. A
	 * stored user id of 0 returns false without a query, and a failed query counts as no cache. An
	 * empty cached JSON leaves the result true.
	 */
	public boolean hasCachedOrders(boolean requireRows) throws Exception {
    	boolean result = false;
    	TrxorderGoodsResponse trxorderGoodsResponse = null;
    	int user_id     = App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0);
		if ( user_id == 0) return result;

    	OrderCacheEntry orderCacheBean = null;
    	try {
    		orderCacheBean = dbTemplate.queryOneRaw(this, SQL_QUERY_ORDERS, "0", String.valueOf(user_id));
    	} catch (Exception e) {
    		LogUtils.logException(e);
    	}

    	if (orderCacheBean != null) result = true;

    	if (result && requireRows && !TextUtils.isEmpty(orderCacheBean.json)) {
    		trxorderGoodsResponse = InstanceHolder.getInstance().fromJson(orderCacheBean.json, TrxorderGoodsResponse.class);
    		result = trxorderGoodsResponse.totalRows != null && Integer.parseInt(trxorderGoodsResponse.totalRows) > 0;
    	}

    	return result;
    }

	/**
	 * Returns one page of unused orders. It serves the page from the cache when a row exists for
	 * this rowsOffset and user; otherwise it fetches the page and caches it only when the server
	 * code is 200. A page whose totalRows is missing or not above zero comes back as null from
	 * either path.
	 */
	@Override
	public TrxorderGoodsResponse loadOrders(String rowsOffset) throws Exception {
		TrxorderGoodsResponse trxorderGoodsResponse = null;
		int user_id     = App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0);

		OrderCacheEntry cacheBean = null;

		try {
			// A query failure is logged and falls through to the network path as if nothing were
			// cached.
			cacheBean = dbTemplate.queryOneRaw(this, SQL_QUERY_ORDERS, rowsOffset, String.valueOf(user_id));
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		// a page without rows is reported as no result
		boolean noRows = false;

		if (cacheBean == null) {
			String uuid = null;
	    	String etag = null;
	    	JSONObject jsonObj = null;
	    	List<NameValuePair> formparams = null;
			try {
				uuid = App.getPreferences().getString("uuid", "");

				jsonObj = new JSONObject();
				jsonObj.put("uuid", uuid);
				jsonObj.put("rowsOffset", rowsOffset);

				formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("json", jsonObj.toString()));

				HttpResult result = HttpHelper.postForResult("http://mobile.shop.example/thousandsunny/thousandsunny/order/listV2", 30000, formparams, etag);

				if (result != null && !TextUtils.isEmpty(result.getBody())) {
					LogUtils.write("未使用订单返回：", result.getBody());
					trxorderGoodsResponse = InstanceHolder.getInstance().fromJson(result.getBody(), TrxorderGoodsResponse.class);

					// A 200 response is cached before its row count is checked, so an empty page
					// is stored too and later served from the cache as null.
					if (trxorderGoodsResponse != null && "200".equals(trxorderGoodsResponse.getCode())) {
						OrderCacheEntry entity = new OrderCacheEntry();
						entity.etag = null;
						// rowsOffset must parse as a decimal integer; otherwise this throws after
						// the response has arrived, and nothing is cached.
						entity.rowsOffset = Integer.parseInt(rowsOffset);
						entity.json = result.getBody();
						entity.user_id = user_id;

						boolean cache_result = dbTemplate.insert(TABLE_NAME, entity);
						LogUtils.write("缓存订单数据：", cache_result);

						if (trxorderGoodsResponse.totalRows != null && Integer.parseInt(trxorderGoodsResponse.totalRows) > 0) {
							// A page with rows sets my_show_order to true; nothing here sets it
							// back to false.
							App.getPreferences().edit().putBoolean("my_show_order", true).commit();
						} else {
							noRows = true;
						}
					} else if (trxorderGoodsResponse != null && "401".equals(trxorderGoodsResponse.getCode())) {
						authService.logout();
						throw new ServiceException("401", "用户超时,需要重新登录");
					}
				}
			} finally {
				Sink.release(formparams, etag, trxorderGoodsResponse, jsonObj, uuid);
			}
		} else {
			try {
				trxorderGoodsResponse = InstanceHolder.getInstance().fromJson(cacheBean.json, TrxorderGoodsResponse.class);
				// Cached pages are parsed again on each call: totalRows "3" returns the response,
				// while "0" yields null.
				noRows = !(trxorderGoodsResponse.totalRows != null && Integer.parseInt(trxorderGoodsResponse.totalRows) > 0);
			} finally {
				Sink.release(trxorderGoodsResponse);
			}
		}

		if (noRows) {
			trxorderGoodsResponse = null;
		}

		return trxorderGoodsResponse;
	}

	/**
	 * Returns true only when the body parses to an entity whose code is "200"; an absent or empty
	 * body gives false. Exceptions are not caught here and reach the caller, where
	 * FetchMerchantCodeTask records them.
	 */
	@Override
	public boolean sendMerchantCode(String trxorderGoodsId) throws Exception {
		boolean result = false;
		BaseEntity entity = null;

		String uuid = null;
    	String etag = null;
    	JSONObject jsonObj = null;
    	List<NameValuePair> formparams = null;

		try {
			uuid = App.getPreferences().getString("uuid", "");

			jsonObj = new JSONObject();
			jsonObj.put("uuid", uuid);
			jsonObj.put("trxorderGoodsId", trxorderGoodsId);

			formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("json", jsonObj.toString()));

			HttpResult responseResult = HttpHelper.postForResult("http://mobile.shop.example/thousandsunny/thousandsunny/order/send", 30000, formparams, etag);

			if (responseResult != null && !TextUtils.isEmpty(responseResult.getBody())) {
				LogUtils.write("请求商家凭证码返回：", responseResult.getBody());
				entity = InstanceHolder.getInstance().fromJson(responseResult.getBody(), BaseEntity.class);

				if ("200".equals(entity.getCode())) result = true;
			}
		} finally {
			Sink.release(formparams, etag, entity, jsonObj, uuid);
		}

		return result;
	}

	/**
	 * Fetches a page of used orders, sending trxStatus "1" with the offset, without caching. The
	 * parsed response is returned whatever its code, or null for an empty body, so callers must
	 * check getCode themselves.
	 */
	@Override
	public TrxorderGoodsResponse loadHistoryOrders(String rowsOffset) throws Exception {

		TrxorderGoodsResponse trxorderGoodsResponse = null;

		String uuid = null;
    	String etag = null;
    	JSONObject jsonObj = null;
    	List<NameValuePair> formparams = null;

		try {
			uuid = App.getPreferences().getString("uuid", "");

			jsonObj = new JSONObject();
			jsonObj.put("uuid", uuid);
			jsonObj.put("trxStatus", "1");
			jsonObj.put("rowsOffset", rowsOffset);

			formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("json", jsonObj.toString()));

			HttpResult result = HttpHelper.postForResult("http://mobile.shop.example/thousandsunny/thousandsunny/order/history", 30000, formparams, etag);

			if (result != null && !TextUtils.isEmpty(result.getBody())) {
				LogUtils.write("已使用订单返回：", result.getBody());
				trxorderGoodsResponse = InstanceHolder.getInstance().fromJson(result.getBody(), TrxorderGoodsResponse.class);
			}

			if (trxorderGoodsResponse == null) return trxorderGoodsResponse;

			if (!"200".equals(trxorderGoodsResponse.getCode())) return trxorderGoodsResponse;

		} finally {
			Sink.release(formparams, etag, trxorderGoodsResponse, jsonObj, uuid);
		}

		return trxorderGoodsResponse;
	}

	/**
	 * Fills a fresh OrderCacheEntry from each cursor row through the inherited fillRow.
	 */
	@Override
	public OrderCacheEntry mapRow(Cursor c, int i) {
		return fillRow(c, i, new OrderCacheEntry());
	}

	/**
	 * Deletes every cached page for the current user inside one transaction; endTransaction in
	 * finally rolls back if the delete throws before setTransactionSuccessful. With no stored user
	 * id, it deletes the rows with user_id 0.
	 */
	@Override
	public void clearOrderCache() {
		SQLiteDatabase trx = dbTemplate.getDatabase(true);
		try {
			int user_id = App.getPreferences().getInt(PrefKeys.LOCAL_USER_ID_KEY, 0);
			trx.beginTransaction();
			int id = trx.delete(TABLE_NAME, " 1 = 1 and user_id = ?", new String[]{String.valueOf(user_id)});
			LogUtils.debug("清空未使用订单数据：" + id);
			trx.setTransactionSuccessful();
		} finally {
			trx.endTransaction();
		}
	}

	/**
	 * Inserts the entry as given, with no check for an existing row at the same offset and user,
	 * so a duplicate can be stored.
	 */
	@Override
	public boolean saveOrderCache(OrderCacheEntry orderCacheBean) throws Exception {
		return dbTemplate.insert(TABLE_NAME, orderCacheBean);
	}

	/**
	 * Serializes the whole RefundRequest as the json field, so the caller must already have filled
	 * its uuid. A non-null HTTP result is parsed even when its body is empty; only a null result
	 * returns null.
	 */
	@Override
	public RefundResponse applyRefund(RefundRequest refundBean) throws Exception {
		String etag = null;
		List<NameValuePair> formparams = null;

		try {
			formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("json", InstanceHolder.getInstance().toJson(refundBean)));

			HttpResult result = HttpHelper.postForResult("http://mobile.shop.example/thousandsunny/thousandsunny/order/refund_apply", 30000, formparams, etag);

			if (result != null) {
				LogUtils.write("退款返回：", result.getBody());
				return InstanceHolder.getInstance().fromJson(result.getBody(), RefundResponse.class);
			}
		} finally {
			Sink.release(etag, formparams);
		}

		return null;
	}

	/**
	 * Posts the uuid with trxStatus "1" and returns the parsed balance response regardless of its
	 * code, or null when the body is empty.
	 */
	@Override
	public WallegeResponse getWalletBalance() throws Exception {

		WallegeResponse wallegeResponse = null;

		String uuid = null;
    	String etag = null;
    	JSONObject jsonObj = null;
    	List<NameValuePair> formparams = null;

		try {
			uuid = App.getPreferences().getString("uuid", "");

			jsonObj = new JSONObject();
			jsonObj.put("uuid", uuid);
			jsonObj.put("trxStatus", "1");

			formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("json", jsonObj.toString()));

			HttpResult result = HttpHelper.postForResult("http://mobile.shop.example/thousandsunny/thousandsunny/wallet/balance", 30000, formparams, etag);

			if (result != null && !TextUtils.isEmpty(result.getBody())) {
				LogUtils.write("已使用订单返回：", result.getBody());
				wallegeResponse = InstanceHolder.getInstance().fromJson(result.getBody(), WallegeResponse.class);
			}

			if (wallegeResponse == null) return wallegeResponse;

			if (!"200".equals(wallegeResponse.getCode())) return wallegeResponse;

		} finally {
			Sink.release(formparams, etag, wallegeResponse, jsonObj, uuid);
		}

		return wallegeResponse;
	}
}
