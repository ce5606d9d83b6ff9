/*
 * Robolectric tests of the SQLite store for pushed task ids and of its schema upgrade.
 * TaskDBManager reports rows through the static taskList, so each step clears that list before the
 * call whose effect it checks. Reopening a manager after closeDB shows the id outlives the
 * instance. The second test runs DBHelper.onUpgrade from 1 to 2 and checks that news_task has the
 * orther column.
 */
package com.valdetor.house.admin.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDBManagerTest {

    @Test
    public void storesListsAndDeletesPushedTaskIds() {
        // taskList is static and shared by every manager and test, so it is cleared first.
        TaskDBManager.taskList.clear();
        TaskDBManager db = new TaskDBManager(RuntimeEnvironment.getApplication());
        db.addTask("41");
        assertEquals(Collections.singletonList("41"), TaskDBManager.taskList);
        db.closeDB();

        // A new manager's query() must reload "41" from the database, not from memory.
        TaskDBManager.taskList.clear();
        db = new TaskDBManager(RuntimeEnvironment.getApplication());
        db.query();
        assertEquals(Collections.singletonList("41"), TaskDBManager.taskList);

        db.delete("41");
        TaskDBManager.taskList.clear();
        db.query();
        assertEquals(Collections.emptyList(), TaskDBManager.taskList);
        db.closeDB();
    }

    @Test
    public void upgradeAddsTheColumnToTheStoredTable() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // onUpgrade is called directly on the database the helper already created, rather than by
        // changing its version.
        helper.onUpgrade(db, 1, 2);
        Cursor cursor = db.rawQuery("select * from news_task", null);
        assertTrue(Arrays.asList(cursor.getColumnNames()).contains("orther"));
        cursor.close();
        helper.close();
    }
}
