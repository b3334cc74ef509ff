/*
 * Fetches the details of one goods item from the server. The id is wrapped in an otherwise empty
 * Goods, serialised to JSON and posted as the single form field "json". The reply is parsed into a
 * GoodsSearchResult. Nothing is cached, so each call makes a request.
 */
package unnamed;

import android.content.Context;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.goods.entity.GoodsSearchResult;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class GoodsDetailRepository implements GoodsDetailService {

    private Context context;

    /**
     * 构造方法
     */
    @Inject
    public GoodsDetailRepository(Context context) {
        this.context = context;
    }

    @Override
    public GoodsSearchResult getGoodsDetail(String goodsid) {

    	LogUtils.info("\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a \u83b7\u5f97 \u56e2\u8d2d \u8be6\u60c5\u5217\u8868 *\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a\uff0a");
        String req = null;
        String res = null;
        Goods grp = new Goods();
        // Only goodsid is set, so the server receives just the id in the Goods JSON shape.
        grp.goodsid = goodsid;
        GoodsSearchResult goodListResponse = null;
        ArrayList<NameValuePair> pairs = null;
        try {

            req = InstanceHolder.getInstance().toJson(grp);
            LogUtils.info("********* 获得 团购 详情列表******" + req);
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("json", req));
            final HttpResult httpResult = HttpHelper.post(
                    "http://mobile.shop.example/thousandsunny/thousandsunny/goods/detail", pairs);

            // A null HTTP result makes the method return null instead of throwing.
            if (httpResult != null) {

                try {

                    res = httpResult.getContent();
                    goodListResponse = InstanceHolder.getInstance().fromJson(res,
                            GoodsSearchResult.class);

                } catch (JsonException e) {

                    e.printStackTrace();
                    // A reply that cannot be parsed surfaces as an unchecked exception, so callers
                    // never get a partial result.
                    throw new RuntimeException("Json  转化 Bean 异常");
                }

            }

        }finally {
        	// Runs on every exit path, including the parse exception.
        	Sink.release(grp, req, res, goodListResponse, pairs);
		}

        return goodListResponse;
    }
}
