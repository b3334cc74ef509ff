/*
 * Contract for saving search keywords and reading them back; implementers must also map cursor
 * rows to History.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.module.goods.entity.History;

import java.util.ArrayList;

public interface HistoryStore extends RowMapper<History>{
	
	/**
	 * 保存关键字
	 */
	public boolean saveHistory(History history) throws Exception;

	/**
	 * 获取 搜索的关键字历史
	 */
    public ArrayList<History> getHistories();
}
