package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;

/**
 * Stand-in for the Alibaba SDK entry point, which is not served. Init always succeeds (reported on
 * the main thread); the only service is the local stand-in CloudPushService.
 */
public class AlibabaSDK {
    private static final CloudPushService pushService = new CloudPushService();

    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(pushService) : null;
    }
}
