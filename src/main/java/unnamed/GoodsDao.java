package unnamed;

/**
 * Signs are looked up by type and city id.
 */
public interface GoodsDao extends RowMapper<DictSignVo> {
	/**
	 * 保存对象数据到缓存。
	 */
	public boolean saveSign(DictSignVo sign);

	/**
	 * 查找字典签名数据。
	 */
	public DictSignVo findSign(DictType type, String cityId);

	public void updateSyncTime(int id);
	
	public int countByStatus(String status);
	
	/**
	 * 删除现有的签名数据
	 */
	public void clear();
}
