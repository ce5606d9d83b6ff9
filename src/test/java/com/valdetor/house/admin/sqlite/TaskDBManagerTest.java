package com.valdetor.house.admin.sqlite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
        TaskDBManager.taskList.clear();
        TaskDBManager db = new TaskDBManager(RuntimeEnvironment.getApplication());
        db.addTask("41");
        assertEquals(Collections.singletonList("41"), TaskDBManager.taskList);
        db.closeDB();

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
}
