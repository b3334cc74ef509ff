/*
 * Searches goods on the server and caches successful replies in the local table m_goods_data.
 * searchGoods encodes the keyword and stamps the network type. Unless a refresh is forced, it
 * purges expired rows and looks for a row whose search_params equals the serialised request,
 * narrowed by coordinates when both are positive. A hit returns the cached JSON. Otherwise the
 * request is posted: a "200" reply is stored and returned, a "601" reply throws ServiceException,
 * and any other outcome returns null. Cache age lives in the GOODS_CHCHE_TIME preference, which
 * searchGoods and clearExpiredCache share.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.module.goods.entity.GoodsSearchResult;
import com.braberel.mobile.thousandsunny.module.goods.entity.SearchCacheEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class GoodsSearchRepository extends BaseDao implements GoodsSearchService, RowMapper<SearchCacheEntry> {

    private final static String TABLE_NAME = "m_goods_data";

    private SqliteTemplate database = null;
    
    /**
     * Exact match on the serialised request, used when either coordinate is missing.
     */
    private static final String SQL_SEARCH =
    		"SELECT * FROM "+ TABLE_NAME +" WHERE search_params = ? ";
    /**
     * The LIKE patterns let a stored coordinate match on its formatted prefix.
     */
    private static final String SQL_SEARCH_LOCATION =
    		"SELECT * FROM "+ TABLE_NAME +" WHERE search_params = ? and longitude like ? and latitude like ?";
    private Context context;
    
    @Override
	public SearchCacheEntry mapRow(Cursor cursor, int rowNum)
	{
		return this.readCache(cursor, rowNum);
	}
    /**
     * 构造方法
     */
    @Inject
    public GoodsSearchRepository(Context context) {
        this.context = context;
    	database = new SqliteTemplate(DbManager.getDatabase(context, TABLE_NAME));
    }

	@Override
    public GoodsSearchResult searchGoods(final SearchRequest grp,boolean isActiveFresh) throws Exception {

        GoodsSearchResult goodListResponse = null;
        ArrayList<NameValuePair> pairs = null;

        SearchCacheEntry goodsCache = null;
        String req = null;
        String res = null;
        String _longitude = null;
        String _latitude = null;
        String cache_req = null;
        try {
        	if(grp.q != null){
        		// Encodes the caller's request object in place, so the encoded keyword appears in
        		// both the posted JSON and the cache key.
        		grp.q = URLEncoder.encode(grp.q, "UTF-8");
        	}
        	/**网络环境**/
        	if(AppConfig.isWifi){
        		grp.netstatus="wifi";
        	}else{
        		grp.netstatus="3g";
        	}
            req = InstanceHolder.getInstance().toJson(grp);
            
            if (!isActiveFresh) {
            	//获取缓存经纬度
            	if (grp.longitude>0) {
            		// The pattern is the two-decimal formatted coordinate followed by %; for
            		// example, a formatted 116.40 gives 116.40%, which matches stored values
            		// starting with it.
            		_longitude = StringUtil.join(
            				new Object[] {
            	                        PriceUtils.formatPrice(grp.longitude,2), "%" });
            	}
            	if (grp.latitude>0) {
            		_latitude = StringUtil.join(
            				new Object[] {
            	                        PriceUtils.formatPrice(grp.latitude, 2), "%" });
				}
            	//清除过期的的团购数据
            	SearchRequest _grp = grp.clone();
            	cache_req = InstanceHolder.getInstance().toJson(_grp);
            	// The purge runs before the lookup, so an expired row is not returned.
            	clearExpiredCache(App.getPreferences().getLong("GOODS_CHCHE_TIME", 0));
            	if (TextUtils.isEmpty(_longitude)||TextUtils.isEmpty(_latitude)) {
            		//无经纬度
            		goodsCache = database.queryOneRaw(this,SQL_SEARCH,cache_req);
				}else{
            		//有经纬度
            		goodsCache = database.queryOneRaw(this,SQL_SEARCH_LOCATION,cache_req,_longitude,_latitude);
				}
			}
            // A hit is only possible when isActiveFresh is false; a forced refresh always goes to
            // the server.
            if (goodsCache!=null) {
            	return InstanceHolder.getInstance().fromJson(goodsCache.json, GoodsSearchResult.class);
			}
            LogUtils.info("*********获得 团购列表 参数******" + req);
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("json", req));
            final HttpResult httpResult = HttpHelper.post(
                    "http://mobile.shop.example/thousandsunny/thousandsunny/goods/search", pairs);

            if (httpResult != null) {

                try {

                    res = httpResult.getContent();
                    
                    goodListResponse = InstanceHolder.getInstance().fromJson(res,
                            GoodsSearchResult.class);
     
                    if ((goodListResponse != null) && "200".equals(goodListResponse.getCode())) {
                    	
                    	//交易数据缓存日期 需要保存 下SharePerferences
                    	//保存缓存数据到DB中
                    	SearchCacheEntry cache = new SearchCacheEntry();
                    	// The timestamp is written only when none exists, so every row saved until
                    	// the next purge shares the first save's time, and one purge removes that
                    	// whole batch.
                    	if (App.getPreferences().getLong("GOODS_CHCHE_TIME",0)==0) {
                    		App.getPreferences().edit().putLong("GOODS_CHCHE_TIME", System.currentTimeMillis()).commit();
						}
                		cache.create_date = App.getPreferences().getLong("GOODS_CHCHE_TIME", System.currentTimeMillis());
    					cache.etag = "";
    					cache.json = res;
    					cache.latitude = String.valueOf(grp.latitude);
    					cache.longitude = String.valueOf(grp.longitude);
    					// Stored with the same serialisation used for the lookup key, so the next
    					// identical search finds this row.
    					cache.search_params = InstanceHolder.getInstance().toJson(grp.clone());
    					boolean result = database.insert(TABLE_NAME, cache);
    					LogUtils.debugAll("缓存团购数据:", result);
                        // Returning from inside try still runs the finally block.
                        return goodListResponse;

                    } else if ((goodListResponse != null) && "601".equals(goodListResponse.getCode())) {
                        throw new ServiceException("601", "抱歉，没有找到你所需要的商品");
                    }

                } catch (JsonException e) {

                    LogUtils.logException(e);
                    throw new ServiceException("601", "抱歉，没有找到你所需要的商品");
                }

            }
        } catch (UnsupportedEncodingException e) {
        	
        	LogUtils.logException(e);
            throw new ServiceException("601", "抱歉，没有找到你所需要的商品");
            
        }finally {
        	Sink.release(grp, req, res, goodListResponse, pairs);
		}

        // Reached when the HTTP result is null, or the reply parses to null or carries a code
        // other than 200 or 601.
        return null;
    }
    
	/**
     * 清除过期的团购缓存数据
     * 
     * @param lastData
     */
    private void clearExpiredCache(long lastData)
	{
		// Zero means no cache timestamp has been saved yet.
		if (lastData == 0)
		{
			// 首次没有任何数据，所以不删除
			return;
		}

		// 缓存时间 大于 一天清除
		if ((System.currentTimeMillis() - lastData) > (1000 * 3600 * 24))
		{
			SQLiteDatabase db = database.getDatabase(true);
			try
			{
				// The delete is committed only if setTransactionSuccessful is reached;
				// endTransaction in finally closes the transaction on every path.
				db.beginTransaction();
				int affectedRowCount = db.delete(TABLE_NAME, " create_date <= ?", new String[] { String.valueOf(lastData) });
				LogUtils.debugAll("清空过时的团购数据：", affectedRowCount);
				// Removing the stamp lets the next successful search start a new one-day window.
				// If nothing was deleted, the old stamp stays and the check repeats on each
				// search.
				if (affectedRowCount != 0)
				{
					App.getPreferences().edit().remove("GOODS_CHCHE_TIME").commit();
				}
				db.setTransactionSuccessful();
			}

			finally
			{
				db.endTransaction();
			}

		}

	}
    
    public SearchCacheEntry readCache(Cursor cursor, int cursorPosition)
	{
	 return super.fillRow(cursor, cursorPosition, new SearchCacheEntry());
	}
}
