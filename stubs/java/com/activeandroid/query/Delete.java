/*
 * Stand-in for ActiveAndroid, which no registry serves: the start of a delete,
 * new Delete().from(X.class)[.where(..)].execute().
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
