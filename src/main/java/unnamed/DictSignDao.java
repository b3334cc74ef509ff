/*
 * Keeps sync records for dictionary data in m_dict_sign, each tying a type id, and for non-city
 * types a city id, to a sign string and the time it was saved. DictDataDao writes a record after
 * each successful batch insert. findSign reads one back by type, turning the DictType into its id
 * through the injected type DAO.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class DictSignDao extends BaseDao implements GoodsDao {
    public static final String TABLE_NAME = "m_dict_sign";
	
	private SqliteTemplate dbHelper = null;
	@Inject private DictTypeDao dictTypeDao;
	
	@Inject
	public DictSignDao(final Context ctx) {
		dbHelper = new SqliteTemplate(DbManager.getDatabase(ctx, TABLE_NAME));
	}
	
    public DictSignVo toDictSignVo(Cursor c, int rowNum) {
        return fillRow(c, rowNum, new DictSignVo());
    }
    
	@Override
	public DictSignVo mapRow(Cursor c, int rowNum) {
		return toDictSignVo(c, rowNum);
	}

	@Override
	public boolean saveSign(DictSignVo goods) {
		// Each call adds a new row through the template.
		return dbHelper.insert(TABLE_NAME, goods);
	}

	@Override
	public DictSignVo findSign(DictType type,String cityId) {
	    int tid = dictTypeDao.findTypeId(type);
	    
	    StringBuilder sql = new StringBuilder();
	    // Only _id, sn and syncTime are selected, so tid and cid on the returned object keep their
	    // defaults.
	    sql.append("SELECT ");
	    sql.append("_id").append(", ");
	    sql.append("sn").append(", ");
	    sql.append("syncTime");
	    sql.append(" FROM ");
	    sql.append(DictSignDao.TABLE_NAME);
	    sql.append(" WHERE ");
	    sql.append("tid").append(" =? ");

	    DictSignVo vo;
	    // 非城市类型需按城市ID区分
	    if(type != DictType.citys){
	    	sql.append(" AND ").append("cid").append(" =? ");
	    	// The type id is bound as a string, then the city id, matching the order of the two
	    	// placeholders.
	    	vo = dbHelper.queryOneRaw(
		            this, sql.toString(), String.valueOf(tid),cityId);
	    }else{
	    	vo = dbHelper.queryOneRaw(
		            this, sql.toString(), String.valueOf(tid));
	    }

	    return vo;
	    
	}

	@Override
	public int countByStatus(String id) {
		return dbHelper.queryInt(TABLE_NAME, id);
	}

	@Override
	public void clear() {
	    SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            int count = db.delete(TABLE_NAME, " 1 = 1 ", new String[]{});
            LogUtils.debug("清空DictSign数据：" + count);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateSyncTime(int id) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append(TABLE_NAME);
        // The current time and the id are written into the statement text directly, so the row
        // with that _id gets now as its sync time.
        sql.append(" SET ").append("syncTime").append(" = ").append(System.currentTimeMillis());
        sql.append(" WHERE ").append("_id").append(" = ").append(id);
        
        dbHelper.getDatabase(true).execSQL(sql.toString());
    }

}
