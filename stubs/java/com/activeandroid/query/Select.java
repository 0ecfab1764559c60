/*
 * Stand-in for ActiveAndroid, which no registry serves: the start of a query,
 * new Select().from(X.class)...execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
