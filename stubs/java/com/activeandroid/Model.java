/*
 * Stand-in for ActiveAndroid, which no registry serves: the base class of its stored records.
 * A subclass (with a no-argument constructor) is one table row; its row id is the column "Id".
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row (first save) or updates it, and returns its id (-1 when the insert failed). */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = info.database();
        if (mId == null) {
            mId = info.insert(db, this);
        } else {
            info.update(db, this);
        }
        return mId;
    }

    /** Deletes the row; the object keeps its values but has no id any more. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.get(getClass());
        info.database().delete(TableInfo.quote(info.getName()), TableInfo.ID + "=?", new String[]{mId.toString()});
        mId = null;
    }

    /** The rows of type whose column foreignKey holds this record's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(TableInfo.quote(foreignKey) + "=?", getId()).execute();
    }

    /**
     * Each call runs a query and builds a new object, while ActiveAndroid first looks the id up in
     * its entity cache.
     */
    static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.ID + "=?", id).executeSingle();
    }
}
