package unnamed;

/**
 * Type ids are looked up by the DictType's name.
 */
public interface OrderCountDao extends RowMapper<DictTypeVo> {
	public int findOrInsertTypeId(DictTypeVo dictTypeVo, DictType dictType);

	public int findTypeId(DictType dictType);
	
	/**
	 * 删除现有的数据
	 */
	public void clear();
}
