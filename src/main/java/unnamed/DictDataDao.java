/*
 * Stores and queries data dictionary entries in m_dict_data, each scoped by a numeric type id.
 * Every lookup first turns the DictType into that id through the injected type DAO. It then passes
 * the SqliteTemplate a selection with the id written in and the other values bound as ? arguments,
 * and rows come back through mapRow. saveData inserts a batch and, only if that succeeds, records
 * a sign row with a sync time through the sign DAO.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.ContextSingleton;

/**
 * 数据字典实现
 */
@ContextSingleton
public class DictDataDao  extends BaseDao implements OrderListDao{
    private static final String TAG = DictDataDao.class.getSimpleName();
	public static final String TABLE_NAME = "m_dict_data";
	
	private SqliteTemplate dbHelper = null;
	
	@Inject private OrderCountDao dictTypeService;
	@Inject private GoodsDao dictSignService;
	
	@Inject
	public DictDataDao(final Context ctx) {
		// The template wraps the database handle that DbManager returns for this table name; every
		// query and delete below goes through it.
		dbHelper = new SqliteTemplate(DbManager.getDatabase(ctx, TABLE_NAME));
	}
	
	public DictDataVo toDictDataVo(Cursor c, int rowNum) {
	    return fillRow(c, rowNum, new DictDataVo());
	}
	
	@Override
    public DictDataVo mapRow(Cursor c, int rowNum) {
        return toDictDataVo(c, rowNum);
    }

    @Override
    public DictDataVo findByKey(DictType type, String key){
		// If the type has no row in m_dict_type, findTypeId yields 0, and the query then matches
		// only rows stored with tid 0.
		int tid = dictTypeService.findTypeId(type);
		
		StringBuilder sql = new StringBuilder();
		try {
		    // For a type id of 3 this builds "tid = 3 AND _key = ?", and the key is bound as the
		    // single argument.
		    sql.append("tid").append(" = ").append(tid).append(" AND ").append("_key").append(" = ?");

		    return dbHelper.queryOne(this, TABLE_NAME, null, sql.toString(), new String[]{key}, null, null, null, null);
	    }finally {
			sql = null;
		}
	}
    
    @Override
    public DictDataVo findByValue(DictType type, String value) {
        int tid = dictTypeService.findTypeId(type);
        
        StringBuilder sql = new StringBuilder();
        try {
            // Same lookup as findByKey, but matching the value column instead of _key.
            sql.append("tid").append(" = ").append(tid).append(" AND ").append("`value`").append(" = ?");

            return dbHelper.queryOne(this, TABLE_NAME, null, sql.toString(), new String[]{value}, null, null, null, null);
        }finally {
            sql = null;
        }
    }
    
    @Override
    public DictDataVo findByValueAndCity(DictType type, String key, String cityId){
		int tid = dictTypeService.findTypeId(type);
		
		StringBuilder sql = new StringBuilder();
		try {
	        // The key parameter is matched against the value column and cityId against remark, in
	        // that argument order.
	        sql.append("tid").append(" = ").append(tid).append(" AND ").append("`value`").append(" = ?");
	        sql.append(" AND ").append("remark").append(" = ? ");
			
			return dbHelper.queryOne(this, TABLE_NAME, null, sql.toString(), new String[]{key,cityId}, null, null, null, null);
		}finally {
		    sql = null;
		}
	}
    
	@Override
	public List<DictDataVo> findByPid(DictType type, String pid) {
		int tid = dictTypeService.findTypeId(type);
		
		StringBuilder sql = new StringBuilder();
		try {
	        sql.append("tid");
	        sql.append(" = ").append(tid);
	        sql.append(" AND ").append("pid").append(" = ? ");
	            // The ordering is appended to the selection text itself, while the separate
	            // ordering arguments of the call stay null; children come back sorted by value
	            // ascending.
	            sql.append(" ORDER BY ").append("`value`").append(" ASC");
			
			return dbHelper.queryListTable(this, TABLE_NAME, null, sql.toString(), new String[]{pid}, null, null, null, null);
		}finally {
			sql = null;
		}
	}

	@Override
    public synchronized boolean saveData(int tid, List<DictDataVo> orders, String sn, String cid) {
		boolean baseSucc = false;

		// The rows are inserted as given; the tid argument is not applied to them and is used only
		// for the sign record.
		baseSucc = dbHelper.insertAll(TABLE_NAME, orders);

		if (baseSucc) {
			DictSignVo sign = new DictSignVo();
			sign.setTid(tid);
			// A null cid is left unset; findSign ignores cid for the citys type.
			if(cid != null){
				sign.setCid(cid);
			}
			sign.setSn(sn);
			sign.setSyncTime(System.currentTimeMillis());
			dictSignService.saveSign(sign);
	    }
	    return baseSucc;
	}
    
    @Override
    public void clear() {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            // Without setTransactionSuccessful before endTransaction, the delete would be rolled
            // back.
            db.beginTransaction();
            // The always-true condition deletes every row, and the returned count is logged.
            int count = db.delete(TABLE_NAME, " 1 = 1 ", new String[]{});
            LogUtils.write(TAG, "清空DictData数据：" + count);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }
	
	@Override
	public void deleteByPid(int tid, String remark) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("tid").append(" =? ");
		// With a null remark the pid condition is dropped, so every row of that type id is
		// deleted; otherwise only rows with that type id and pid.
		if(remark != null){
			whereClause.append(" AND ").append("pid").append(" =? ");
			dbHelper.getDatabase(true).delete(TABLE_NAME, whereClause.toString(), new String[]{String.valueOf(tid),remark});
		}else{
			dbHelper.getDatabase(true).delete(TABLE_NAME, whereClause.toString(), new String[]{String.valueOf(tid)});
		}
        
	}
	
	@Override
	public void deleteByRemark(int pid, String remark) {
		StringBuilder whereClause = new StringBuilder();
		// The int argument is bound to the tid column and remark to the remark column; a null
		// remark removes all rows of that type id.
		whereClause.append("tid").append(" =? ");
		if(remark != null){
			whereClause.append(" AND ").append("remark").append(" =? ");
			dbHelper.getDatabase(true).delete(TABLE_NAME, whereClause.toString(), new String[]{String.valueOf(pid),remark});
		}else{
			dbHelper.getDatabase(true).delete(TABLE_NAME, whereClause.toString(), new String[]{String.valueOf(pid)});
		}
        
	}
	

}
