/*
 * Receives push callbacks and, when a notification carries an "id" extra, stores that id in a
 * shared static field and inserts it into the local news_task table. Message and call callbacks
 * only pass through to the parent class. Each insert opens its own database manager and closes it
 * straight afterward.
 */
package com.valdetor.house.admin.receiver;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {

    // 消息接受部分的扩展接口
    @Override
    public void onHandleCall(Context context, Intent intent) {
        super.onHandleCall(context, intent);
    }

    /**
     *  消息到达回调
     * @param context
     * @param message
     */
    @Override
    protected void onMessage(Context context, CPushMessage message) {
        super.onMessage(context, message);
    }

    /**
     * 通知到达回调,保存推送传过来的id
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);

        // Overwritten on every notification, and set to null when the extras have no "id" key, a
        // case the check below skips.
        MyStaticData.push_task_id = extraMap.get("id");

        if(MyStaticData.push_task_id != null){
            addNewsTask(context,MyStaticData.push_task_id);
        }
    }

    /*
    添加数据库事务数据
     */
    private void  addNewsTask(Context context,String task_id){
        TaskDBManager db = new TaskDBManager(context);
        db.addTask(task_id);
        db.closeDB();
    }
}
