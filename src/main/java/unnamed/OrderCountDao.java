package unnamed;

/**
 * Counts are filtered by the given DictType.
 */
public interface OrderCountDao extends RowMapper<DictTypeVo> {
	public int countOrders(DictTypeVo dictTypeVo, DictType cacheType);

	public int countOrdersByUser(DictType cacheType);
	
	/**
	 * 删除现有的数据
	 */
	public void clear();
}
