package unnamed;

/**
 * Lookups are by type and version, and deletes are by user id.
 */
public interface GoodsDao extends RowMapper<DictSignVo> {
	/**
	 * 保存对象数据到缓存。
	 */
	public boolean saveGoods(DictSignVo typeVo);

	/**
	 * 查找商品数据。
	 */
	public DictSignVo findGoods(DictType goodsType, String version);

	public void deleteGoods(int userId);
	
	public int countByStatus(String status);
	
	/**
	 * 删除现有的商品数据
	 */
	public void clear();
}
