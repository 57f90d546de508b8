// Replaces xUtils 2's DbUtils (a small ORM over Android's SQLite); a replacement written for this build,
// with only the members the app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
	private static final HashMap<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	private final String key;
	private final SQLiteDatabase database;

	private DbUtils(File file) {
		key = file.getPath();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public static DbUtils create(Context context, String dbDir, String dbName) {
		return create(context, dbDir, dbName, 1, null);
	}

	/** One open instance per database file; a stored version other than 0 and dbVersion goes to the listener (no listener: all tables dropped). */
	public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		// Unlike xUtils, which opens the app's own database folder when dbDir is empty, this stub
		// always takes dbDir as a path.
		File dir = sdcard(dbDir);
		dir.mkdirs();
		File file = new File(dir, dbName);
		DbUtils dao = daoMap.get(file.getPath());
		if (dao == null || !dao.database.isOpen()) {
			dao = new DbUtils(file);
			daoMap.put(dao.key, dao);
		}
		int oldVersion = dao.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0) {
				if (listener != null) {
					listener.onUpgrade(dao, oldVersion, dbVersion);
				} else {
					dao.dropTables();
				}
			}
			dao.database.setVersion(dbVersion);
		}
		return dao;
	}

	/** "/sdcard" is the external storage directory (under Robolectric a folder of the test's own). */
	private static File sdcard(String dir) {
		if (dir.equals("/sdcard") || dir.startsWith("/sdcard/")) {
			// xUtils opens dbDir exactly as given; this mapping of "/sdcard" happens only in the
			// stub.
			return new File(Environment.getExternalStorageDirectory(), dir.substring("/sdcard".length()));
		}
		return new File(dir);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void close() {
		synchronized (DbUtils.class) {
			if (daoMap.get(key) == this) {
				daoMap.remove(key);
			}
		}
		database.close();
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** null when the table does not exist yet. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	/** The new id is not written back into the entity. */
	public void save(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		try {
			createTable(t);
			database.insertOrThrow(t.name, null, values(t, entity));
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		TableInfo t = table(entities.get(0).getClass());
		try {
			createTable(t);
			database.beginTransaction();
			try {
				for (Object entity : entities) {
					database.insertOrThrow(t.name, null, values(t, entity));
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Sets the named columns (all but the id when none is named) of the row with the entity's id. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		TableInfo t = table(entity.getClass());
		try {
			if (exists(t)) {
				database.update(t.name, values(t, entity, updateColumnNames), quote(t.idColumn) + "=?", idArg(t, entity));
			}
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		try {
			if (exists(t)) {
				database.delete(t.name, quote(t.idColumn) + "=?", idArg(t, entity));
			}
		} catch (RuntimeException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		TableInfo t = table(entityType);
		try {
			if (exists(t)) {
				database.delete(t.name, where == null ? null : where.toString(), where == null ? null : where.getArgs());
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		for (Object entity : entities) {
			delete(entity);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean first) throws DbException {
		TableInfo t = table(selector.getEntityType());
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(t.name));
		WhereBuilder where = selector.getWhereBuilder();
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		if (selector.getOrderBy() != null) {
			sql.append(" ORDER BY ").append(selector.getOrderBy()).append(" ASC");
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		try {
			if (!exists(t)) {
				return null;
			}
			Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = database.rawQuery(sql.toString(), where == null ? null : where.getArgs());
			try {
				List<T> list = new ArrayList<T>();
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						Field field = t.byColumn.get(cursor.getColumnName(i));
						if (field != null) {
							read(cursor, i, field, entity);
						}
					}
					list.add((T) entity);
				}
				return list;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private boolean exists(TableInfo t) {
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { t.name });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private void createTable(TableInfo t) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (")
				.append(quote(t.idColumn)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (int i = 0; i < t.columns.size(); i++) {
			sql.append(", ").append(quote(t.columns.get(i)))
					.append(t.fields.get(i).getType() == String.class ? " TEXT" : " INTEGER");
		}
		database.execSQL(sql.append(')').toString());
	}

	private void dropTables() {
		Cursor cursor = database.rawQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
		try {
			while (cursor.moveToNext()) {
				database.execSQL("DROP TABLE " + quote(cursor.getString(0)));
			}
		} finally {
			cursor.close();
		}
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static String[] idArg(TableInfo t, Object entity) throws IllegalAccessException, DbException {
		Object id = t.id.get(entity);
		if (id == null) {
			throw new DbException("id of " + entity.getClass().getName() + " is null");
		}
		return new String[] { String.valueOf(id) };
	}

	/** The entity's columns except the id; only the named ones when names are given. */
	private static ContentValues values(TableInfo t, Object entity, String... names) throws IllegalAccessException {
		List<String> only = names == null || names.length == 0 ? null : Arrays.asList(names);
		ContentValues values = new ContentValues();
		for (int i = 0; i < t.columns.size(); i++) {
			String column = t.columns.get(i);
			if (only != null && !only.contains(column)) {
				continue;
			}
			Object value = t.fields.get(i).get(entity);
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof String) {
				values.put(column, (String) value);
			} else if (value instanceof Boolean) {
				values.put(column, (Boolean) value ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(column, ((Date) value).getTime());
			} else {
				values.put(column, ((Number) value).longValue());
			}
		}
		return values;
	}

	private static void read(Cursor cursor, int i, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(i)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == String.class) {
			field.set(entity, cursor.getString(i));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(i) == 1);
		} else if (type == Date.class) {
			field.set(entity, new Date(cursor.getLong(i)));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(i));
		} else {
			field.set(entity, cursor.getInt(i));
		}
	}

	/**
	 * Fields of any other type are left out of the table and never read or written; xUtils itself
	 * also stores float, double, short, byte, char and byte[] fields.
	 */
	private static boolean supported(Class<?> type) {
		return type == String.class || type == Date.class || type == int.class || type == Integer.class
				|| type == long.class || type == Long.class || type == boolean.class || type == Boolean.class;
	}

	/** Table = @Table name (else the class name, '.' as '_'); columns = supported fields up the class chain, by @Column name (else the field name); id = the field "id" or "_id". */
	private static synchronized TableInfo table(Class<?> type) throws DbException {
		TableInfo t = tables.get(type);
		if (t != null) {
			return t;
		}
		Table table = type.getAnnotation(Table.class);
		t = new TableInfo(table != null ? table.name() : type.getName().replace('.', '_'));
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || !supported(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				Column column = field.getAnnotation(Column.class);
				String name = column != null ? column.column() : field.getName();
				// The id is found only by the name id or _id; xUtils first takes a field marked
				// @Id, which this stub does not read.
				if (t.id == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
					t.id = field;
					t.idColumn = name;
				} else {
					t.fields.add(field);
					t.columns.add(name);
				}
				t.byColumn.put(name, field);
			}
		}
		if (t.id == null) {
			throw new DbException(type.getName() + " has no id field");
		}
		tables.put(type, t);
		return t;
	}

	private static final class TableInfo {
		final String name;
		Field id;
		String idColumn;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		final HashMap<String, Field> byColumn = new HashMap<String, Field>();

		TableInfo(String name) {
			this.name = name;
		}
	}
}
