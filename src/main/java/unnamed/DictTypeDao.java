/*
 * Maps DictType enum names to numeric ids stored in m_dict_type. findTypeId is the read path the
 * other DAOs use before each query, and it returns 0 when no row has that name. findOrInsertTypeId
 * creates the row when it is missing and otherwise fills the caller's object from the stored one.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

/**
 * 数据字典类型实现
 */
@ContextSingleton
public class DictTypeDao extends BaseDao implements OrderCountDao {
    public static final String TABLE_NAME = "m_dict_type";
	private SqliteTemplate dbHelper = null;
	
	@Inject
	public DictTypeDao(final Context ctx) {
		dbHelper = new SqliteTemplate(DbManager.getDatabase(ctx, TABLE_NAME));
	}
	
	public DictTypeVo toDictTypeVo(Cursor c, int rowNum) {
	    return fillRow(c, rowNum, new DictTypeVo());
	}
	
	@Override
    public DictTypeVo mapRow(Cursor c, int rowNum) {
        return toDictTypeVo(c, rowNum);
    }
	
	private DictTypeVo findByName(DictType dictType) {
        StringBuilder sql = new StringBuilder();
        try {
            sql.append("name").append(" = ? ");
            return dbHelper.queryOne(this, TABLE_NAME, null, sql.toString(), new String[]{dictType.name()}, null, null, null, null);
        }finally {
            sql = null;
        }
    }
	
	private synchronized int insertType(DictTypeVo dict) {
	    SQLiteDatabase db = dbHelper.getDatabase(true);
	    // Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails; the
	    // long is cast to int.
	    return (int)db.insert(TABLE_NAME, null, dbHelper.toContentValues(dict, true));
	}
	
	@Override
    public int findOrInsertTypeId(DictTypeVo dict, DictType dictType) {
	    int id;
	    
        // 获取dictType对应的ID
	    DictTypeVo vo = this.findByName(dictType);
        if (vo == null) { // 如果为空，尝试插入
            id = insertType(dict);
        } else { // 不为空，读取到已有数据
            id = vo.getId();
            // The caller's object takes the stored values, so afterwards it matches the row
            // already in the table.
            dict.setName(vo.getName());
            dict.setDesc(vo.getDesc());
            dict.setCreateTime(vo.getCreateTime());
        }

        return id;
    }
    
    @Override
    public void clear() {
        SQLiteDatabase db = dbHelper.getDatabase(true);
        try {
            db.beginTransaction();
            int count = db.delete(TABLE_NAME, " 1 = 1 ", new String[]{});
            LogUtils.debug("清空DictData数据：" + count);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public int findTypeId(DictType dictType) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("_id").append(" FROM ").append(DictTypeDao.TABLE_NAME);
        sql.append(" WHERE ").append("name").append(" = ?");
        
        // The enum constant's name, such as "citys", is bound as the name to match.
        DictTypeVo dict = dbHelper.queryOneRaw(this, sql.toString(), dictType.name());
        // Starts at 0 so a missing type yields 0 rather than an error.
        int id = 0;
        if(dict != null){
            id = dict.getId();
        }
        return id;
    }

}
