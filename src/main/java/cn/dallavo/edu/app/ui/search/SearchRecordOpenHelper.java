/*
 * Creates and opens the local SQLite file that stores search history, a single table of an integer
 * id and the query text. SearchActivity uses the public name constants to query, insert and delete
 * rows.
 */
package cn.dallavo.edu.app.ui.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchRecordOpenHelper extends SQLiteOpenHelper {
    private static String NAME = "search_record.db";
    private static int VERSION = 1;
    public static final String TABLE_NAME = "SearchRecord";
    public static final String PRIMARY_KEY = "_id";
    public static final String SEARCH_TEXT_KEY = "search_text";

    public SearchRecordOpenHelper(Context context) {
        // Nothing is created on disk until a database is first requested; onCreate then runs once
        // for a new file.
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 这里的数据库所对应的文件在执行程序时
        // 才会生成
        String sql = "create table " + TABLE_NAME + "(_id integer primary key, search_text text)";
        // Because "_id" is an integer primary key, it is an alias for the rowid. Rows inserted
        // without an id get increasing values, which SearchActivity sorts on to list the newest
        // queries first.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
