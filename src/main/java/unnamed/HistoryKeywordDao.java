/*
 * Stores search keywords in the m_history_keyword SQLite table and reads back the three rows with
 * the highest _id. Saving first deletes any row holding the same keyword, then inserts the new
 * one, so saves through this class keep one row per keyword. mapRow is the row callback the
 * template invokes, and it builds each History through readHistory and the inherited fillRow.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.google.inject.Inject;
import com.braberel.mobile.thousandsunny.module.goods.entity.History;

import java.util.ArrayList;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class HistoryKeywordDao extends BaseDao implements HistoryStore {

    private final static String HISTORY_TABLE = "m_history_keyword";

    private SqliteTemplate database;

    @Inject
    public HistoryKeywordDao(Context context) {
        this.database = new SqliteTemplate(DbManager.getDatabase(context, HISTORY_TABLE));
    }

    /**
     * limit 3 caps the returned list at three entries, whatever the table size; an empty table
     * gives an empty result from queryList.
     */
    private String selectAllSql = "select _id,keyword from m_history_keyword order by _id desc limit 3";

    @Override
    public ArrayList<History> getHistories() {
        return (ArrayList<History>) this.database.queryList(this, selectAllSql);
    }

    public History readHistory(Cursor cursor, int rowIndex) {
        return fillRow(cursor, rowIndex, new History());
    }


    @Override
    public History mapRow(Cursor cursor, int rowNum) {
        return this.readHistory(cursor, rowNum);
    }

    private String selectByKeywordSql = "select _id,keyword from " + HISTORY_TABLE + " where keyword = ? ";

    @Override
    public boolean saveHistory(History history) throws Exception {
        // queryOneRaw returns at most one match, so only that row's id is deleted below.
        History dataHistory = this.database.queryOneRaw(this, selectByKeywordSql, history.keyword);

        if (dataHistory != null) {
            // Deleting by _id rather than by keyword removes exactly the row just found.
            int rows = this.database.deleteById(HISTORY_TABLE, String.valueOf(dataHistory._id));
            LogUtils.debugAll("清空旧的数据：", rows);
        }
        return this.database.insert(HISTORY_TABLE, history);
    }

}
