package unnamed;

import java.io.Serializable;

/*** 
* 周边搜索缓存对像 * * */

public class BranchCacheEntry implements Serializable {
	private static final long serialVersionUID = -5814045272424911029L;
	/** * json内容 */
	public String json;

	/** * ID */
	public int _id;
	/** * 标签 */
	public String etag;
	/** * 查询参数 */
	public String search_params;

	/**
	 * Millisecond timestamp shared by every row cached in one period. clearExpiredCache deletes rows at or
	 * before it.
	 */
	public long create_date;

	/** * GPS 经度 */
	public String longitude;
	/** * GPS 纬度 */
	public String latitude;

}
