/*
 * Opens or creates the app's SQLite database file at version 1 and defines its single news_task
 * table, which holds an autoincrement key and a task_id string.
 */
package com.valdetor.house.admin.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "yugong_admindata.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * 建库
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS news_task(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "task_id VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the stored version is below DATABASE_VERSION, and adds this one column
        // whatever the old and new versions are.
        db.execSQL("ALTER TABLE news_task ADD COLUMN orther STRING");
    }
}
