/*
 * Stand-in for ActiveAndroid, which no registry serves: the start of an update,
 * new Update(X.class).set("a=?, b=?", a, b).where("c=?", c).execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    public Set set(String set, Object... args) {
        return new Set(table, set, args);
    }
}
