/*
 * Maps a model class to a SQLite table by reflection: fields annotated with SerializedDbInfo give
 * each column's name, type and key flag. The static finders build select SQL, run it with rawQuery
 * and hand each row to buildFromCursor, which creates an instance and fills its annotated fields
 * up the class hierarchy. The instance methods save, insert, updateColumn and delete build their
 * statements from getValues and from the key fields collected when the object is created. For
 * classes other than User, reads are scoped to the current user id.
 */
package com.z.api.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseDbModel implements TableNamed {
    /**
     * Starts at 0, which means not deleted; isDeleted is true only when it equals
     * DELETE_PERMANETLY.
     */
    private long mDeleteStatus = 0L;
    public static final long DELETE_PERMANETLY = 1L;

    /**
     * Holds the message thrown by save and insert when isValid fails.
     */
    protected String mInvalidParamDes;
    /**
     * Filled during BaseDbModel construction, before subclass field initializers run. Each entry
     * reads its field lazily, so values assigned later are still seen.
     */
    protected ArrayList<KeyField> keys = collectKeys();

    /**
     * Needs a no-argument constructor. A column missing from the cursor throws out of the method.
     * A value that fails to convert is only printed, so that field keeps its default.
     */
    private static <T extends BaseDbModel> T
    buildFromCursor(Class<T> cls, Cursor cursor) throws IllegalAccessException,
            InstantiationException {

        T result = cls.newInstance();

        while (cls != null) {
            for (Field field : cls.getDeclaredFields()) {
                SerializedDbInfo ai = field.getAnnotation(SerializedDbInfo.class);

                if (ai != null) {
                    field.setAccessible(true);

                    String colName = ai.colName();
                    String type = ai.dataType();

                    String val = cursor.getString(cursor.getColumnIndexOrThrow(colName));

                    try {
                        field.set(result, convertValue(type, val));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Moves to the superclass so inherited annotated fields are filled too. The loop ends
            // when getSuperclass returns null after Object.
            cls = (Class<T>) cls.getSuperclass();
        }

        return result;
    }

    /**
     * Returns the first matching row only, or null when nothing matches, the query fails or the
     * arguments are rejected. A String value is quoted and escaped; any other value is written
     * through its toString, so 5 gives "id" = 5.
     */
    public static <T extends BaseDbModel> T
    findOne(Class<T> cls, String key, Object value) {
        if (cls != null && key != null && !key.equals("")) {
            T result = null;

            Cursor cursor = null;
            try {
                SQLiteDatabase db = AppHelper.getInstance().getDatabase();

                String tableName = getTableName(cls);

                String s = "";
                // Unlike userWhereClause, this adds the user filter for every non-User class,
                // whether or not it declares mUserId.
                if (!cls.equals(User.class)) {
                    s = " and userid = '" + User.getCurrentUserId() + "'";
                }
                String sql = "";
                if (value instanceof String) {
                    sql = "select * from " +
                            tableName +
                            " where " +
                            quoteIdentifier(key) + " = '" +
                            escapeSql((String) value) + "'" + s;
                } else {
                    sql = "select * from " +
                            tableName +
                            " where " +
                            quoteIdentifier(key) + " = " +
                            value + s;
                }

                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    result = buildFromCursor(cls, cursor);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("sql", e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } else {
            AppHelper.logError("Fatal error", "deserializeFromDb cls is null or key illegal!");
            return null;
        }
    }

    /**
     * Turns a column's text into the boxed type named by ks. A null or the text "null" becomes ""
     * for String and "0" otherwise, so a null long column gives 0L. A boolean is true for "1" or
     * for "true" in any case. An unknown type throws RuntimeException.
     */
    private static Object convertValue(String ks, String vs) {
        Object value;
        if (vs == null || vs.equalsIgnoreCase("null")) {
            if (ks.equalsIgnoreCase("String")) {
                vs = "";
            } else {
                vs = "0";
            }
        }

        if (ks.equalsIgnoreCase("String")) {
            value = vs;
        } else {
            if (ks.equalsIgnoreCase("long")) {
                value = Long.parseLong(vs);
            } else if (ks.equalsIgnoreCase("int")) {
                value = Integer.parseInt(vs);
            } else if (ks.equalsIgnoreCase("float")) {
                value = Float.parseFloat(vs);
            } else if (ks.equalsIgnoreCase("boolean")) {
                value = vs.equals("1") || Boolean.parseBoolean(vs);
            } else if (ks.equalsIgnoreCase("double")) {
                value = Double.parseDouble(vs);
            } else if (ks.equalsIgnoreCase("short")) {
                value = Short.parseShort(vs);
            } else if (ks.equalsIgnoreCase("byte")) {
                value = Byte.parseByte(vs);
            } else if (ks.equalsIgnoreCase("INTEGER")) {
                value = Integer.parseInt(vs);
            } else {
                throw new RuntimeException("Unsupported type!!!!");
            }
        }

        return value;
    }

    /**
     * Builds a throwaway instance only to ask it for its table name, so the class needs an
     * accessible no-argument constructor, and this also runs collectKeys.
     */
    public static <T extends BaseDbModel> String
    getTableName(Class<T> cls) throws Exception {
        if (cls == null) {
            throw new Exception("get table name with null class exception");
        }

        T obj = cls.newInstance();
        return obj.tableName();
    }

    /**
     * Sorts descending only when order trims to "desc" in any case; anything else, null included,
     * sorts ascending. Returns an empty list when there are no rows or cls is null, and null when
     * any step throws.
     */
    public static <T extends BaseDbModel> List<T>
    findAllOrdered(Class<T> cls, String orderCol, String order) {
        List<T> result = new ArrayList<T>();

        if (cls != null) {
            Cursor cursor = null;

            try {
                SQLiteDatabase db = AppHelper.getInstance().getDatabase();

                String sql = "select * from " + getTableName(cls);
                sql += userWhereClause(cls);
                String direction = order != null && order.trim().equalsIgnoreCase("desc")
                        ? "desc" : "asc";
                sql += " order by " + quoteIdentifier(orderCol) + " " + direction;

                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        result.add(buildFromCursor(cls, cursor));
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            AppHelper.logError("Fatal error", "deserializeFromDb cls is null!");
        }

        return result;
    }

    /**
     * All saves share one transaction. If any save throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back every write. A null list commits an empty transaction.
     */
    public static <T extends BaseDbModel> void saveAll(ArrayList<T> items) {
        AppHelper.getInstance().getDatabase().beginTransaction();
        try {
            for (int i = 0; items != null && i < items.size(); i++) {
                items.get(i).save();
            }
            AppHelper.getInstance().getDatabase().setTransactionSuccessful();
        } finally {
            AppHelper.getInstance().getDatabase().endTransaction();
        }
    }

    /**
     * Deletes in one transaction with the same commit and rollback rules as saveAll.
     */
    public static <T extends BaseDbModel> void deleteAll(List<T> items) {
        AppHelper.getInstance().getDatabase().beginTransaction();
        try {
            for (int i = 0; items != null && i < items.size(); i++) {
                items.get(i).delete();
            }
            AppHelper.getInstance().getDatabase().setTransactionSuccessful();
        } finally {
            AppHelper.getInstance().getDatabase().endTransaction();
        }
    }

    /**
     * Same result rules as findAllOrdered, with no sort order.
     */
    public static <T extends BaseDbModel> List<T>
    findAll(Class<T> cls) {
        List<T> result = new ArrayList<T>();

        if (cls != null) {
            Cursor cursor = null;

            try {
                SQLiteDatabase db = AppHelper.getInstance().getDatabase();

                String tableName = getTableName(cls);
                String sql = "";

                sql = "select * from " + tableName;
                sql += userWhereClause(cls);
                cursor = db.rawQuery(sql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        result.add(buildFromCursor(cls, cursor));
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            AppHelper.logError("Fatal error", "deserializeFromDb cls is null!");
        }

        return result;
    }

    /**
     * Clears every row of the class's table, not only the current user's. Failures are printed and
     * ignored.
     */
    protected static <T extends BaseDbModel>
    void deleteTable(Class<T> cls) {
        try {
            AppHelper.getInstance().getDatabase().execSQL("delete from " + getTableName(cls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getDeclaredField only sees fields declared on clazz itself, so an mUserId inherited from a
     * superclass gives no filter. The returned text begins with " where", so callers append it
     * before any other clause.
     */
    private static String userWhereClause(Class<?> clazz) {
        String sql = "";
        if (!clazz.equals(User.class)) {
            try {
                clazz.getDeclaredField("mUserId");
                sql = " where userid = '" + User.getCurrentUserId() + "' ";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sql;
    }

    /**
     * Swallows every failure, so callers cannot tell whether the statement ran.
     */
    protected static void execSql(String sql) {
        try {
            AppHelper.getInstance().getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Doubles single quotes for use inside a quoted literal, so O'Brien becomes O''Brien; null and
     * empty both give "".
     */
    public static String escapeSql(String s) {
        String result = "";
        if (s != null && s.length() > 0) {
            result = s.replace("'", "''");
        }

        return result;
    }

    /**
     * Sets one column on the row matched by this object's key fields. Errors are swallowed by
     * execSql.
     */
    public void updateColumn(String col, Object newVal) {
        String sql = "";
        sql += "update " +
                tableName() +
                " set " +
                quoteIdentifier(col) +
                " = ";

        if (newVal instanceof String) {
            sql += "'" + escapeSql((String) newVal) + "'";
        } else {
            sql += newVal;
        }


        sql += " where ";

        sql = appendKeyConditions(sql);

        execSql(sql);
    }

    protected String buildKeyQuery(String operation) {
        String sql = operation + " from " + tableName() + " where ";
        return appendKeyConditions(sql);
    }

    /**
     * Joins one equality per key field with " and ". For keys id=5 and name="a'b" it appends id =
     * 5 and name = 'a''b'.
     */
    protected String appendKeyConditions(String sql) {
        for (int i = 0; i < keys.size(); i++) {
            KeyField kf = keys.get(i);
            if (kf.getValue() instanceof String) {
                sql += kf.colName +
                        " = '" +
                        escapeSql((String) kf.getValue()) + "'";
            } else {
                sql += kf.colName +
                        " = " +
                        kf.getValue();
            }

            if (i != keys.size() - 1) {
                sql += " and ";
            }
        }
        return sql;
    }

    /**
     * A model marked deleted is removed instead of saved. Otherwise it must pass isValid, or it
     * throws, and all its key fields must be non-null, or it logs and returns false. It then
     * writes with replace, which overwrites any row that has the same key. Returns true only when
     * that write runs.
     */
    public boolean save() {
        boolean result = false;

        if (isDeleted()) {
            delete();
        } else {
            if (!isValid()) {
                throw new RuntimeException(mInvalidParamDes);
            } else if (!hasKeyValues()) {
                Log.e("save error", tableName() + " insert error: primaryKey is null!");
            } else {
                String sql = replaceSql();
                AppHelper.getInstance().getDatabase().execSQL(sql);
                result = true;
            }
        }

        return result;
    }
    /**
     * Builds "operation into table(c1,c2) values('v1',v2)" from getValues; {name="a", age=3} gives
     * insert into t(name,age) values('a',3). Hashtable order is arbitrary, but each column and its
     * value are appended in the same pass, so they stay paired. An empty map gives "()" and "
     * values()".
     */
    public String buildSql(String operation) {
        Hashtable<String, Object> columns = getValues();
        StringBuilder sbColumn = new StringBuilder(operation);
        sbColumn.append(" into ");

        StringBuilder sbValue = new StringBuilder(" values(");

        sbColumn.append(tableName());
        sbColumn.append('(');

        // Marks the first column, which takes no leading comma.
        long pos = 1;

        for (String col : columns.keySet()) {
            Object val = columns.get(col);

            boolean isStr = val instanceof String;

            if (pos == 1) {
                if (isStr) {
                    sbValue.append('\'');
                }

                pos++;
            } else {
                sbColumn.append(',');
                sbValue.append(',');

                if (isStr) {
                    sbValue.append('\'');
                }
            }

            sbColumn.append(col);

            if (isStr) {
                sbValue.append(escapeSql((String) val));
                sbValue.append('\'');
            } else {
                sbValue.append(val);
            }
        }

        sbColumn.append(')');
        sbValue.append(')');
        sbColumn.append(sbValue);

        return sbColumn.toString();
    }


    /**
     * Scans only the runtime class's own declared fields, not its superclasses. Each getter reads
     * the field when called and returns null if access fails.
     */
    protected ArrayList<KeyField> collectKeys() {

        ArrayList<KeyField> result = new ArrayList<>();

        Field[] fields = this.getClass().getDeclaredFields();

        for (Field field : fields) {
            SerializedDbInfo ai = field.getAnnotation(SerializedDbInfo.class);
            if (ai != null) {
                field.setAccessible(true);
                if (ai.isKey()) {
                    KeyField key = new KeyField();
                    key.colName = ai.colName();
                    BaseDbModel model = this;
                    key.valueGetter = new FieldValueProvider() {

                        @Override
                        public Object getValue() {
                            Object value = null;

                            try {
                                value = field.get(model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return value;
                        }
                    };
                    result.add(key);
                }
            }
        }

        return result;
    }

    /**
     * True when there are no key fields at all; false as soon as any key reads null.
     */
    protected boolean hasKeyValues() {
        for (KeyField kf : keys) {
            Object v = kf.getValue();
            if (v == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Default accepts every model. A subclass can override this and set mInvalidParamDes for the
     * thrown message.
     */
    protected boolean checkParams() {
        return true;
    }

    public boolean isDeleted() {
        return mDeleteStatus == DELETE_PERMANETLY;
    }

    public boolean isValid() {
        boolean result = checkParams();
        return result;
    }

    /**
     * Unlike save, this checks no key values and uses a plain insert, so it fails when the row
     * already exists.
     */
    public boolean insert() {
        boolean result = false;

        if (isDeleted()) {
            delete();
        } else {
            if (!isValid()) {
                throw new RuntimeException(mInvalidParamDes);
            } else {
                AppHelper.getInstance().getDatabase().execSQL(insertSql());
                result = true;
            }
        }
        return result;
    }

    /**
     * Does nothing but log when any key is null, because the where clause needs every key value.
     */
    public void delete() {
        if (!hasKeyValues()) {
            Log.e("delete error", tableName() + " insert error: primaryKey is null!");
        } else {
            AppHelper.getInstance().getDatabase().execSQL(buildKeyQuery("delete"));
        }
    }

    /**
     * Walks the class hierarchy, mapping each annotated column name to its current field value. A
     * null String field is stored as "". A read failure returns an empty map.
     */
    public Hashtable<String, Object> getValues() {
        Hashtable<String, Object> map = new Hashtable<String, Object>();

        Class<?> cls = this.getClass();
        while (cls != null) {
            for (Field field : cls.getDeclaredFields()) {
                SerializedDbInfo ai = field.getAnnotation(SerializedDbInfo.class);
                if (ai != null) {
                    field.setAccessible(true);

                    String colName = ai.colName();
                    String dataType = ai.dataType();
                    Object v = null;

                    try {
                        v = field.get(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        map.clear();
                        return map;
                    }

                    // a null non-String value discards the columns collected so far
                    if (v == null) {
                        if (dataType.equals("String")) {
                            v = "";
                        } else {
                            map.clear();
                            break;
                        }
                    }

                    map.put(colName, v);
                }
            }

            cls = cls.getSuperclass();
        }

        return map;
    }

    public String insertSql() {
        return buildSql("insert");
    }

    public String replaceSql() {
        return buildSql("replace");
    }
}
