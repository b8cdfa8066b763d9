/*
 * Reads and writes a version string for each component id in the DbVersion table.
 */
package com.z.api.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbVersionHelper {

    /**
     * Returns the first row's version, or null when no row has that id.
     */
    public static String getDbVersion(int componentId,
                                      SQLiteDatabase db) {

        String result = null;
        Cursor c = null;
        try {
            c = db.rawQuery("select version from DbVersion where id=" +
                    componentId, null);
            if (c != null && c.moveToFirst()) {
                result = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * replace inserts a new row or overwrites the one with the same id, using bound arguments.
     */
    public static void setDbVersion(int componentId, String version,
                                    SQLiteDatabase db) {

        String sql = "replace into DbVersion(id,version) values (?,?)";
        db.execSQL(sql, new Object[]{componentId, version});
    }
}
