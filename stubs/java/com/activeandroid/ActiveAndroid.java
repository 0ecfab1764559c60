/*
 * Stand-in for ActiveAndroid, which no registry serves: the entry point of its small ORM over
 * android.database.sqlite. initialize opens the database named by the manifest meta-data
 * AA_DB_NAME (default "Application.db") at version AA_DB_VERSION (default 1); the Model classes
 * listed in AA_MODELS (comma-separated, optional) get their tables at creation, and every other
 * Model class gets its table on first use.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {
    static final String DEFAULT_DB_NAME = "Application.db";

    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /** Opens (creating or upgrading as needed) the app's database; a second call reopens it. */
    public static synchronized void initialize(Context context) {
        dispose();
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle meta = null;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String name = meta != null ? meta.getString("AA_DB_NAME") : null;
        int version = meta != null ? meta.getInt("AA_DB_VERSION", 1) : 1;
        final String models = meta != null ? meta.getString("AA_MODELS") : null;
        sHelper = new SQLiteOpenHelper(app, name != null ? name : DEFAULT_DB_NAME, null, Math.max(version, 1)) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Without AA_MODELS this stub creates no table here, while ActiveAndroid scans the
                // app for Model classes and creates all their tables.
                if (models == null) {
                    return;
                }
                for (String model : models.split(",")) {
                    String className = model.trim();
                    if (className.length() == 0) {
                        continue;
                    }
                    if (className.startsWith(".")) {
                        className = app.getPackageName() + className;
                    }
                    try {
                        TableInfo.get(Class.forName(className)).createTable(db);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalArgumentException("AA_MODELS: no class " + className, e);
                    }
                }
            }

            // This stub does nothing on upgrade, while ActiveAndroid creates missing tables and
            // runs the SQL scripts under assets/migrations for each newer version.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables of the new models are created on first use; existing tables are kept.
            }
        };
        TableInfo.clearCreated();
    }

    /** Closes the database; initialize must run again before the next query. */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        TableInfo.clearCreated();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
