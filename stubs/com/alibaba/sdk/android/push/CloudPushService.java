package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the push SDK's service, which is not served: there is no push server, so register
 * always succeeds and the bound account is only kept here (getAccount). Messages reach the app as
 * local broadcasts, see MessageReceiver.
 */
public class CloudPushService {
    private String account;

    public void setLogLevel(int level) {
    }

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess();
    }

    public synchronized void bindAccount(String account) {
        this.account = account;
    }

    public synchronized void unbindAccount() {
        account = null;
    }

    public synchronized String getAccount() {
        return account;
    }
}
