package unnamed;

import com.braberel.mobile.thousandsunny.module.goods.entity.GoodsSearchResult;

/**
 * 搜索业务的接口, 根据id查询对产品进行搜索,返回商品详情列表
 */
public interface GoodsDetailService {

	/**
	 * 根据ID获取商品详情
	 * @param goodsid 商品的id
	 * 
	 */
	public GoodsSearchResult getGoodsDetail(String goodsid);
}
