/*
 * Stand-in for ActiveAndroid, which no registry serves: an update after its SET clause. Values
 * are passed to SQLite as parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Set {
    private final TableInfo info;
    private final String set;
    private final List<Object> setArgs = new ArrayList<Object>();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<Object>();

    Set(Class<? extends Model> table, String set, Object[] args) {
        this.info = TableInfo.get(table);
        this.set = set;
        From.addArgs(setArgs, args);
    }

    /** Adds a condition; several are joined with AND. */
    public Set where(String clause, Object... args) {
        From.addClause(where, clause);
        From.addArgs(whereArgs, args);
        return this;
    }

    public void execute() {
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(info.getName()))
                .append(" SET ").append(set);
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        List<Object> args = new ArrayList<Object>(setArgs);
        args.addAll(whereArgs);
        // The arguments keep their Java types here, unlike ActiveAndroid, which passes them to
        // SQLite as strings.
        info.database().execSQL(sql.toString(), args.toArray());
    }
}
