package unnamed;

import java.util.List;

/**
 * The cache is keyed per user and order type for updates and deletes. Lookups are by DictType and
 * version.
 */
public interface OrderListDao extends RowMapper<DictDataVo> {
	/**
	 * 保存订单数据到缓存
	 * 
	 * @return 返回是否保存成功
	 */
	public boolean saveOrders(int userId, List<DictDataVo> dataVos, String type, String version);

	public DictDataVo findOrder(DictType activeType, String version);

	public List<DictDataVo> findOrders(DictType activeType, String version);
	
	public DictDataVo findOrderByIds(DictType dictType, String orderType,
			String userId);
	
	public DictDataVo findLatestOrder(DictType activeType, String version);
	
	public void updateStatus(int userId, String orderType);
	
	/**
	 * 删除现有的订单数据
	 */
	public void clear();
	public void deleteOrder(int userId, String orderType);
}
