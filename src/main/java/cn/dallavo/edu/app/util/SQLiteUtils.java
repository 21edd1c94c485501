package cn.dallavo.edu.app.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Small helpers over SQLiteDatabase; values always go in as parameters.
 */
public class SQLiteUtils {

    /**
     * Inserts one row of the given column values; the primary key is left to SQLite (it is the
     * null column hack, so an empty row still inserts). Returns the new row id, -1 on failure.
     */
    public static long insertData(SQLiteDatabase db, String table, Map<String, String> fields, String primaryKey) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            values.put(field.getKey(), field.getValue());
        }
        return db.insert(table, primaryKey, values);
    }
}
