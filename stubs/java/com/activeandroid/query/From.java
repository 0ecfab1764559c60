/*
 * Stand-in for ActiveAndroid, which no registry serves: a select or delete on one table, with
 * where/and conditions (values passed to SQLite as parameters), orderBy, limit and offset;
 * execute, executeSingle and count run it.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {
    private final TableInfo info;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> table, boolean delete) {
        this.info = TableInfo.get(table);
        this.delete = delete;
    }

    /** Adds a condition; several (from where or and) are joined with AND. */
    public From where(String clause, Object... args) {
        addClause(where, clause);
        addArgs(this.args, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    /** The matching rows (a select), or an empty list after deleting them (a delete). */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = info.database();
        if (delete) {
            // A delete returns an empty list here, unlike ActiveAndroid, whose execute returns
            // null after a delete.
            db.execSQL(build("DELETE"), args.toArray());
            return Collections.emptyList();
        }
        Cursor cursor = query(db, build("SELECT *"));
        try {
            return info.load(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    public int count() {
        Cursor cursor = query(info.database(), build("SELECT COUNT(*)"));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String build(String head) {
        StringBuilder sql = new StringBuilder(head).append(" FROM ").append(TableInfo.quote(info.getName()));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && !delete) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if ((limit != null || offset != null) && !delete) {
            sql.append(" LIMIT ").append(limit != null ? limit : "-1");
            if (offset != null) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return sql.toString();
    }

    /** Runs a query, binding each argument with its own SQLite type. */
    private Cursor query(SQLiteDatabase db, String sql) {
        final Object[] values = args.toArray();
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < values.length; i++) {
                    TableInfo.bind(query, i + 1, values[i]);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    static void addClause(StringBuilder where, String clause) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
    }

    static void addArgs(List<Object> list, Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                list.add(TableInfo.toSql(arg));
            }
        }
    }
}
