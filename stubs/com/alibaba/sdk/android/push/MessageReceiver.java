package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the push SDK's receiver, which is not served. It understands one broadcast, action
 * "com.alibaba.sdk.android.push.RECEIVE", with string extras:
 * - a message when "content" is present: "title", "content" give onMessage(context, CPushMessage);
 * - otherwise a notification: "title", "summary" and "extraMap", a JSON object of strings such as
 *   {"id":"42"} (may be absent: empty map), give onNotification(context, title, summary, map).
 * onReceive hands every broadcast to onHandleCall, which does this dispatch.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.alibaba.sdk.android.push.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleCall(context, intent);
    }

    public void onHandleCall(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        if (content != null) {
            onMessage(context, new CPushMessage(title, content));
            return;
        }
        Map<String, String> extraMap = new HashMap<String, String>();
        String extras = intent.getStringExtra("extraMap");
        if (extras != null) {
            try {
                JSONObject json = new JSONObject(extras);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extraMap.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        onNotification(context, title, intent.getStringExtra("summary"), extraMap);
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }
}
