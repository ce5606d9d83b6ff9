package com.alibaba.sdk.android.push;

/**
 * Stand-in for the push SDK's callback, which is not served.
 */
public interface CommonCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
