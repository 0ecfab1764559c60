/*
 * Stand-in for ActiveAndroid, which no registry serves: the table description of a Model class
 * (table name from @Table, columns from the @Column fields of the class and its superclasses up to
 * Model, plus the id column "Id"), with the conversions between field values and SQLite values.
 * Stored types: String, int/Integer, long/Long, short, byte, float/double, boolean (0/1), char,
 * byte[], java.util.Date (as milliseconds), enums (by name) and Model references (as the row id).
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<Class<?>, TableInfo>();
    private static final Set<String> CREATED = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private final Class<? extends Model> type;
    private final String name;
    private final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null ? table.name() : type.getSimpleName();
        Map<String, String> seen = new LinkedHashMap<String, String>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = column.name().toLowerCase(Locale.US);
                if (seen.containsKey(key) || ID.equalsIgnoreCase(column.name())) {
                    continue;
                }
                seen.put(key, column.name());
                field.setAccessible(true);
                columns.put(column.name(), field);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static TableInfo get(Class<?> type) {
        if (!Model.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type + " is not a Model");
        }
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo((Class<? extends Model>) type);
            INFOS.put(type, info);
        }
        return info;
    }

    static void clearCreated() {
        CREATED.clear();
    }

    public String getName() {
        return name;
    }

    /** The open database, with this table created if it was not yet. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // A table is created here, lazily, the first time its class is used after start or after
        // clearCreated, and only outside a transaction; ActiveAndroid itself creates the tables of
        // all its model classes when it first creates the database.
        if (!CREATED.contains(name)) {
            createTable(db);
        }
        return db;
    }

    void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            sql.append(", ").append(quote(column.getKey())).append(' ').append(sqlType(column.getValue().getType()));
        }
        db.execSQL(sql.append(')').toString());
        // Inside a transaction the table may still be rolled back, so it is checked again later.
        if (!db.inTransaction()) {
            CREATED.add(name);
        }
    }

    public static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    /** Inserts the model's row and returns its new id (-1 when the insert failed). */
    long insert(SQLiteDatabase db, Model model) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(name)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (String column : columns.keySet()) {
            sql.append(marks.length() > 0 ? ", " : "").append(quote(column));
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        if (columns.isEmpty()) {
            sql.append(ID).append(") VALUES (NULL)");
        } else {
            sql.append(") VALUES (").append(marks).append(')');
        }
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bindColumns(statement, model);
            return statement.executeInsert();
        } catch (SQLException e) {
            Log.e("cannot insert into " + name + ": " + e);
            return -1;
        } finally {
            statement.close();
        }
    }

    /** Writes the model's values into its row. */
    void update(SQLiteDatabase db, Model model) {
        if (columns.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(name)).append(" SET ");
        boolean first = true;
        for (String column : columns.keySet()) {
            sql.append(first ? "" : ", ").append(quote(column)).append("=?");
            first = false;
        }
        sql.append(" WHERE ").append(ID).append("=?");
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bindColumns(statement, model);
            statement.bindLong(columns.size() + 1, model.getId());
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private void bindColumns(SQLiteProgram program, Model model) {
        int index = 1;
        for (Field field : columns.values()) {
            try {
                bind(program, index++, toSql(field.get(model)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Binds a value made by toSql with its own SQLite type. */
    public static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Long) {
            program.bindLong(index, (Long) value);
        } else if (value instanceof Double) {
            program.bindDouble(index, (Double) value);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }

    /**
     * A Java value as SQLite stores it: String, Long, Double, byte[] or null. Used for column
     * values and for the arguments of where/set clauses.
     */
    public static Object toSql(Object value) {
        if (value == null || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value.toString();
    }

    /** Reads every row of the cursor into a new instance of the model class. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> load(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idIndex = cursor.getColumnIndex(ID);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    model.setId(cursor.getLong(idIndex));
                }
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0) {
                        read(cursor, index, column.getValue(), model);
                    }
                }
                list.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void read(Cursor cursor, int index, Field field, Model model) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        Object value;
        if (t == String.class) {
            value = cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            value = cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            value = cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            value = cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (t == float.class || t == Float.class) {
            value = cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            value = cursor.getDouble(index);
        } else if (t == boolean.class || t == Boolean.class) {
            value = cursor.getLong(index) != 0;
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            value = s.length() > 0 ? s.charAt(0) : '\0';
        } else if (t == byte[].class) {
            value = cursor.getBlob(index);
        } else if (Date.class.isAssignableFrom(t)) {
            value = new Date(cursor.getLong(index));
        } else if (t.isEnum()) {
            value = Enum.valueOf((Class<? extends Enum>) t, cursor.getString(index));
        } else if (Model.class.isAssignableFrom(t)) {
            value = Model.load((Class<? extends Model>) t, cursor.getLong(index));
        } else {
            value = cursor.getString(index);
        }
        field.set(model, value);
    }
}
