package com.z.api.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Holds the app's SQLite database. init once with the application context, then open: opening
 * makes sure the DbVersion table exists and applies assets/update_db.xml through DbUpdater, which
 * creates the model tables.
 */
public class AppHelper {
    private static final String DB_NAME = "yzh.db";

    private static AppHelper instance;
    private static Context context;

    private SQLiteDatabase database;

    private AppHelper() {
    }

    public static void init(Context ctx) {
        context = ctx;
        instance = new AppHelper();
    }

    public static AppHelper getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Does nothing while the database is already open.
     */
    public void open() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            database.execSQL("create table if not exists DbVersion(id integer primary key, version text)");
            new DbUpdater(database).updateDatabase();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
