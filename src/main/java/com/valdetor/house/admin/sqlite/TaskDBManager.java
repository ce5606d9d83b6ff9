/*
 * Wraps the news_task table with insert, delete-by-id and load-all operations, and mirrors task
 * ids in a static list shared by every instance. Each instance opens a writable database in its
 * constructor, so callers must call closeDB after use. query appends rows without clearing the
 * list, so running it after adds, or twice, lists ids more than once.
 */
package com.valdetor.house.admin.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TaskDBManager {

    private DBHelper helper;
    private SQLiteDatabase db;
    public static List<String> taskList = new ArrayList<>();

    public final String TABLE_NAME = "news_task";

    public TaskDBManager(Context context) {
        helper = new DBHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
        // mFactory);
        // 所以要确保context已初始化
        db = helper.getWritableDatabase();
    }

    public long addTask(String task_id) {
        ContentValues cv = new ContentValues();
        cv.put("task_id", task_id);
        taskList.add(task_id);
        return db.insert(TABLE_NAME, null, cv);
    }


    public void delete(String task_id) {
        db.delete(TABLE_NAME, "task_id=?", new String[] {task_id});
        // List.remove(Object) drops only the first matching entry, while the SQL delete removes
        // every row with that id.
        taskList.remove(task_id);
    }

    /*
    把所有保存的数据加入taskList
     */
    public void query() {
        Cursor cursor = db.rawQuery("select * from "+TABLE_NAME,null);
        while (cursor.moveToNext()) {

            String task_id = cursor.getString(cursor.getColumnIndex("task_id"));
            taskList.add(task_id);
        }
        cursor.close();

    }


    /**
     * 关闭数据库
     */
    public void closeDB() {
        db.close();
    }
}
