package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ share SDK, which is not served: there is no QQ client to hand the share to,
 * so each share is kept (a copy of its Bundle plus KEY_TARGET, TARGET_QQ or TARGET_QZONE, and
 * KEY_APP_ID) in SHARED, in order.
 */
public class Tencent {
    public static final String KEY_TARGET_URL = "targetUrl";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    /** A String for QQ, an ArrayList<String> for Qzone. */
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_TARGET = "target";
    public static final String KEY_APP_ID = "appId";
    public static final String TARGET_QQ = "QQ";
    public static final String TARGET_QZONE = "Qzone";
    public static final List<Bundle> SHARED = new ArrayList<Bundle>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params) {
        keep(params, TARGET_QQ);
    }

    public void shareToQzone(Activity activity, Bundle params) {
        keep(params, TARGET_QZONE);
    }

    private void keep(Bundle params, String target) {
        Bundle shared = new Bundle(params);
        shared.putString(KEY_TARGET, target);
        shared.putString(KEY_APP_ID, appId);
        synchronized (SHARED) {
            SHARED.add(shared);
        }
    }
}
