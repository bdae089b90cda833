// Stand-in for afinal's net.tsz.afinal.FinalDb (DH's modified afinal; not served by Maven Central): a small
// working SQLite mapper over android.database.sqlite with the members the SDK calls. An entity's table is
// created from its fields (TableInfo) by checkTableExist; rows map field by field (String, int, long, boolean,
// float, double and their boxes).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.table.TableInfo;

public class FinalDb {

	private final SQLiteDatabase db;
	private final DaoConfig config;

	private FinalDb(final DaoConfig config) {
		this.config = config;
		db = new SQLiteOpenHelper(config.getContext(), config.getDbName(), null, config.getDbVersion()) {
			@Override
			public void onCreate(SQLiteDatabase sqLiteDatabase) {
				// tables are made per entity by checkTableExist
			}

			@Override
			public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
				if (config.getDbUpdateListener() != null) {
					config.getDbUpdateListener().onUpgrade(sqLiteDatabase, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
	}

	public static FinalDb create(DaoConfig daoConfig) {
		return new FinalDb(daoConfig);
	}

	/** Creates the entity's table when it is not in the database yet. */
	public void checkTableExist(Class<?> clazz) {
		TableInfo table = TableInfo.get(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");
		List<Field> fields = table.getFields();
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i > 0 ? ", " : "").append(table.getColumns().get(i)).append(' ').append(sqlType(field.getType()));
			if (field == table.getIdField()) {
				sql.append(" PRIMARY KEY");
			}
		}
		debug(sql.append(')').toString());
		db.execSQL(sql.toString());
		table.setCheckDatabese(true);
	}

	/** Inserts the entity, or updates the row with its key when there is one; true when a row was written. */
	public boolean addOrUpdate(Object entity) {
		TableInfo table = TableInfo.get(entity.getClass());
		checkTableExist(entity.getClass());
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < table.getFields().size(); i++) {
				Object value = table.getFields().get(i).get(entity);
				values.put(table.getColumns().get(i), value == null ? null : value instanceof Boolean
						? String.valueOf(((Boolean) value) ? 1 : 0) : String.valueOf(value));
			}
			String id = String.valueOf(table.getIdField().get(entity));
			debug("addOrUpdate " + table.getTableName() + " " + values);
			if (db.update(table.getTableName(), values, table.getIdColumn() + " = ?", new String[]{id}) > 0) {
				return true;
			}
			return db.insert(table.getTableName(), null, values) != -1;
		} catch (IllegalAccessException e) {
			Log.e(e.toString());
			return false;
		}
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		TableInfo table = TableInfo.get(clazz);
		checkTableExist(clazz);
		return query(clazz, "SELECT * FROM " + table.getTableName() + " ORDER BY " + orderBy, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo table = TableInfo.get(clazz);
		checkTableExist(clazz);
		List<T> list = query(clazz, "SELECT * FROM " + table.getTableName() + " WHERE " + table.getIdColumn()
				+ " = ?", new String[]{String.valueOf(id)});
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = TableInfo.get(clazz);
		checkTableExist(clazz);
		db.delete(table.getTableName(), table.getIdColumn() + " = ?", new String[]{String.valueOf(id)});
	}

	public void deleteAll(Class<?> clazz) {
		checkTableExist(clazz);
		db.delete(TableInfo.get(clazz).getTableName(), null, null);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		debug(sql);
		TableInfo table = TableInfo.get(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (int i = 0; i < table.getFields().size(); i++) {
					int index = cursor.getColumnIndex(table.getColumns().get(i));
					if (index >= 0 && !cursor.isNull(index)) {
						setField(table.getFields().get(i), entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static void setField(Field field, Object entity, String value) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class) {
			field.set(entity, Integer.valueOf(value));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, Long.valueOf(value));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, "1".equals(value) || "true".equals(value));
		} else if (type == float.class || type == Float.class) {
			field.set(entity, Float.valueOf(value));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, Double.valueOf(value));
		} else {
			field.set(entity, value);
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private void debug(String msg) {
		if (config.isDebug()) {
			Log.d(msg);
		}
	}

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {
		private Context context;
		private String dbName = "afinal.db";
		private int dbVersion = 1;
		private boolean debug;
		private DbUpdateListener dbUpdateListener;

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		public DbUpdateListener getDbUpdateListener() {
			return dbUpdateListener;
		}

		public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
			this.dbUpdateListener = dbUpdateListener;
		}
	}
}
