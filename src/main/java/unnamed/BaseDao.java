/*
 * Copies between entity objects and cursor rows by reflection. getFields lists a class's own
 * instance fields, and fillRow copies each column whose name matches a field, converting by the
 * field's type. Only fields declared on the class itself count, so inherited fields are never
 * filled.
 */
package unnamed;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问基类: 按字段名与列名对应, 在实体与数据库行之间复制数据
 */
public class BaseDao {

	/**
	 * 实体类自身声明的非静态字段(已设为可访问), 即表中的列
	 */
	protected Field[] getFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			// Synthetic fields are skipped as well, such as the outer-instance reference of an
			// inner class.
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * 按名称查找字段, 没有时返回null
	 */
	protected Field findField(Class<?> clazz, String name) {
		for (Field field : getFields(clazz)) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * 把游标当前行中与字段同名的列复制到实体中, 查询中没有的列保持原值
	 */
	protected <T> T fillRow(Cursor c, int rowNum, T entity) {
		for (Field field : getFields(entity.getClass())) {
			int index = c.getColumnIndex(field.getName());
			if (index < 0) {
				continue;
			}
			try {
				// int and long fields take the cursor's numeric value, and every other field type
				// receives the column through getString.
				Class<?> type = field.getType();
				if (type == int.class) {
					field.setInt(entity, c.getInt(index));
				} else if (type == long.class) {
					field.setLong(entity, c.getLong(index));
				} else {
					field.set(entity, c.getString(index));
				}
			} catch (IllegalAccessException e) {
				LogUtils.logException(e);
			}
		}
		return entity;
	}
}
