// Stand-in for afinal's net.tsz.afinal.db.table.TableInfo (not served by Maven Central): the table an entity class
// maps to (name from @Table, else the class's simple name), its key field (@Id, else a field named "id") and its
// column fields (every non-static, non-transient field; column name = field name, or @Id's column).
package net.tsz.afinal.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class TableInfo {

	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final String tableName;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<String> columns = new ArrayList<String>();
	private Field idField;
	private boolean checkDatabese;

	private TableInfo(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		tableName = table != null ? table.name() : clazz.getSimpleName();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				Id id = field.getAnnotation(Id.class);
				String column = id != null && id.column().length() > 0 ? id.column() : field.getName();
				if (id != null || (idField == null && "id".equals(field.getName()))) {
					idField = field;
				}
				fields.add(field);
				columns.add(column);
			}
		}
		if (idField == null) {
			throw new IllegalArgumentException(clazz + " has no @Id field and no field named id");
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo info = TABLES.get(clazz);
		if (info == null) {
			info = new TableInfo(clazz);
			TABLES.put(clazz, info);
		}
		return info;
	}

	public String getTableName() {
		return tableName;
	}

	public boolean isCheckDatabese() {
		return checkDatabese;
	}

	public void setCheckDatabese(boolean checkDatabese) {
		this.checkDatabese = checkDatabese;
	}

	public List<Field> getFields() {
		return fields;
	}

	public List<String> getColumns() {
		return columns;
	}

	public Field getIdField() {
		return idField;
	}

	public String getIdColumn() {
		return columns.get(fields.indexOf(idField));
	}
}
