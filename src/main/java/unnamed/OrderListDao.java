package unnamed;

import java.util.List;

/**
 * Entries are stored, found and deleted by the id of their DictType, then by key, value, pid or
 * remark.
 */
public interface OrderListDao extends RowMapper<DictDataVo> {
	/**
	 * 保存字典数据到缓存
	 * 
	 * @return 返回是否保存成功
	 */
	public boolean saveData(int tid, List<DictDataVo> dataVos, String sn, String cid);

	public DictDataVo findByKey(DictType type, String key);

	public List<DictDataVo> findByPid(DictType type, String pid);
	
	public DictDataVo findByValueAndCity(DictType type, String value,
			String cityId);
	
	public DictDataVo findByValue(DictType type, String value);
	
	public void deleteByPid(int tid, String pid);
	
	/**
	 * 删除现有的字典数据
	 */
	public void clear();
	public void deleteByRemark(int tid, String remark);
}
