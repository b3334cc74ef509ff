package unnamed;

import com.braberel.mobile.thousandsunny.beans.search.SearchRequest;
import com.braberel.mobile.thousandsunny.module.goods.entity.GoodsSearchResult;

/**
 * 搜索业务的接口, 负责对产品进行搜索
 */
public interface GoodsSearchService {
    
    /**
     * 根据查询参数对产品进行搜索，返回查询的结果。 更多关于请求参数帮助请参照 {@link SearchRequest}
     * 
     * @param goodsRequest
     *            搜索的请求参数
     * @param isActiveFresh
     *            是否主动刷新, 为 false 时先查询缓存
     */
    public GoodsSearchResult searchGoods(final SearchRequest goodsRequest ,boolean isActiveFresh) throws Exception;
}
