/*
 * Reflection-based helper over an SQLiteOpenHelper that writes entity objects as rows and reads
 * rows back through RowMapper callbacks. Write methods are synchronized on the instance, and each
 * runs in its own transaction that commits only after setTransactionSuccessful. Reads use the
 * readable database and always close their cursor. toContentValues turns an entity's fields into
 * column values, driven by the shared primaryKey name and the optional excluded field names, so
 * both should be set before writing.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SqliteTemplate extends BaseDao {

	protected SQLiteOpenHelper dbHelper;

	/**
	 * Column and field name treated as the row id; every by-id method uses it, and insert values
	 * leave it out.
	 */
	protected String primaryKey = "_id";

	protected Set<String> excludedFields = null;

	public SqliteTemplate(SQLiteOpenHelper databaseOpenHelper) {
		dbHelper = databaseOpenHelper;
		LogUtils.info("new SQLiteTemplate: " + dbHelper);
	}

	public SqliteTemplate(SQLiteOpenHelper databaseOpenHelper, String primaryKey) {
		this(databaseOpenHelper);
		setPrimaryKey(primaryKey);
	}

	/**
	 * Table and key go into the SQL text as given and only the value is bound; returns the number
	 * of rows deleted.
	 */
	public synchronized int deleteWhere(String tableName, String key, String value) {
		SQLiteDatabase db = getDatabase(true);

		try {
			db.beginTransaction();
			int result = db.delete(tableName, key + " = ? ", new String[] { value });
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}

	public int deleteById(String tableName, String id) {
		return deleteWhere(tableName, primaryKey, id);
	}

	public synchronized int updateById(String tableName, String id, ContentValues content) {
		SQLiteDatabase db = getDatabase(true);

		try {
			db.beginTransaction();
			int result = db.update(tableName, content, primaryKey + "=?", new String[] { id });
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}

	public boolean existsById(String tableName, String id) {
		return exists(tableName, primaryKey, id);
	}

	public boolean exists(String tableName, String key, String value) {
		StringBuilder sql = new StringBuilder();
		// Counts matching rows, and existsRaw turns a count above zero into true.
		sql.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(key).append(" =?");
		return existsRaw(sql.toString(), new String[] { value });
	}

    public int queryInt(String sql, String... params) {
    	int result = 0;
        Cursor c = getDatabase(Boolean.FALSE).rawQuery(sql, params);
        try {
            // Returns the first column of the first row, or 0 when the query yields no rows.
            if (c.moveToFirst()) {
            	result = c.getInt(0);
            }
        } finally {
            c.close();
        }
        return result;
    }

	public boolean existsRaw(String sql, String[] params) {
		boolean result = false;
		Cursor c = getDatabase(Boolean.FALSE).rawQuery(sql, params);
		try {
			// Only the first column of the first row is inspected, so an empty result leaves the
			// answer false.
			if (c.moveToFirst()) {
				if (c.getInt(0) > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	public synchronized boolean insert(String tableName, Object entity) {
		SQLiteDatabase db = getDatabase(true);

		try {
			db.beginTransaction();
			// Primary key fields are left out of the values so SQLite assigns the id; db.insert
			// returns -1 on failure.
			long result = db.insert(tableName, null, toContentValues(entity, true));
			db.setTransactionSuccessful();
			return result != -1 ? true : false;
		} finally {
			db.endTransaction();
		}
	}

	public synchronized int insertAndGetId(String tableName, Object entity) {
		SQLiteDatabase db = getDatabase(true);

		try {
			db.beginTransaction();
			long result = db.insert(tableName, null, toContentValues(entity, true));
			db.setTransactionSuccessful();
			// The new row id is narrowed to int, and a failed insert comes back as -1.
			return (int) result;
		} finally {
			db.endTransaction();
		}
	}

	public synchronized boolean update(String tableName, Object entity) {
		SQLiteDatabase db = getDatabase(true);
		// Records whether beginTransaction ran, so the finally block never ends a transaction that
		// was not started, such as after the early return.
		boolean inTransaction = false;

		try {
			// The id is the entity's own primary key field turned into text, so an int id of 0
			// gives "0" and passes the empty check. A null value throws into the catch, which
			// returns false.
			Field field = findField(entity.getClass(), primaryKey);
			String id = field.get(entity).toString();
			if (TextUtils.isEmpty(id)) {
				return false;
			}

			db.beginTransaction();
			inTransaction = true;
			int result = db.update(tableName, toContentValues(entity, true), primaryKey + " = ?", new String[] { id });
			db.setTransactionSuccessful();
			return result > 0 ? true : false;
		} catch (Exception e) {
			LogUtils.logException(e);
		} finally {
			// 只结束已开始的事务
			if (inTransaction) {
				db.endTransaction();
			}
		}
		return false;
	}

	public synchronized boolean insertAll(String tableName, List<?> objs) {
		if (objs == null || objs.isEmpty()) {
			return false;
		}
		int result = 0;
		SQLiteDatabase db = getDatabase(true);
		try {
			db.beginTransaction();

			// Rows are inserted from the last list element to the first. A row that fails is
			// logged and skipped while the rest still commit, and the result is true if at least
			// one row was added.
			for (int index = objs.size() - 1; index >= 0; index--) {
				Object obj = objs.get(index);
				long id = db.insert(tableName, null, toContentValues(obj, true));
				if (-1 == id) {
					LogUtils.error("cann't insert the tweet : " + obj.toString());
				} else {
					result++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result > 0;
	}

	/**
	 * Builds one column per field name. Excluded names and null values are dropped, and the
	 * primary key and _id are also dropped when the flag is true. A Date becomes its epoch
	 * milliseconds and any other value its toString text. A field that cannot be read is logged
	 * and left out rather than failing the whole entity.
	 */
	protected ContentValues toContentValues(Object entity, boolean hasPrivkey) {
		Field[] fields = getFields(entity.getClass());

		ContentValues v = new ContentValues();
		for (Field field : fields) {

			if (excludedFields != null && excludedFields.contains(field.getName())) {
				continue;
			}

			try {
				// 跳过主键
				if (hasPrivkey && (field.getName().equals(primaryKey) || field.getName().equals("_id"))) {
					continue;
				}
				// 如果字段对应的值为null,跳过此字段
				if (field.get(entity) == null) {
					continue;
				}
				// Date 类型保存为毫秒数
				if (field.get(entity) instanceof Date) {
					v.put(field.getName(), ((Date) field.get(entity)).getTime());
				} else {
					// Numbers are stored as text too: an account type of 99 is put as "99".
					v.put(field.getName(), field.get(entity).toString());
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return v;
	}

    public <T> T queryOne(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        T result = null;
        Cursor c = getDatabase(Boolean.FALSE).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            if (c.moveToFirst()) {
                // Only the first row is mapped, and rowNum receives the total row count rather
                // than a position.
                result = rowMapper.mapRow(c, c.getCount());
            }
        } finally {
            c.close();
        }
        return result;
    }
    
    public <T> T queryOneRaw(RowMapper<T> rowMapper, String sql, String... params) {
        T result = null;
        Cursor c = getDatabase(Boolean.FALSE).rawQuery(sql, params);
        try {
            if (c.moveToFirst()) {
                result = rowMapper.mapRow(c, c.getCount());
            }
        } finally {
            c.close();
        }
        return result;
    }
    
    public <T> List<T> queryList(RowMapper<T> rowMapper, String sql, String... params) {
        List<T> list = new ArrayList<T>();
        Cursor c = getDatabase(Boolean.FALSE).rawQuery(sql, params);
        try {
            // Every row is mapped with rowNum fixed at 1; an empty result gives an empty list,
            // never null.
            while (c.moveToNext()) {
                list.add(rowMapper.mapRow(c, 1));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public <T> List<T> queryListTable(RowMapper<T> rowMapper, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();
        Cursor c = getDatabase(Boolean.FALSE).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (c.moveToNext()) {
                list.add(rowMapper.mapRow(c, 1));
            }
        } finally {
            c.close();
        }
        return list;
    }

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Null until the first addExcludedField call creates the set.
	 */
	public Set<String> getExcludedFields() {
		return excludedFields;
	}

	public void addExcludedField(String fieldName) {
		if (excludedFields == null) {
			excludedFields = new HashSet<String>();
		}
		excludedFields.add(fieldName);
	}

	public SQLiteDatabase getDatabase(boolean writeable) {
		return writeable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
	}

}
