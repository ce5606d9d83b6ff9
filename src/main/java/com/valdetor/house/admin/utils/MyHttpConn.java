/*
 * Sends GET and POST requests through OkHttpUtils, shows an optional progress dialog while a
 * request runs and reports results through OnResponseListener. Each request first checks
 * connectivity and, when offline, reports code -101 without making a call. The parameterised
 * requests add the shared access token and device id. Responses go through analyzeData, which maps
 * the server's code field to success, re-login or an error toast, while postDataS passes any
 * parsed JSON straight to success. Transport failures report code -1 after analyzeError picks a
 * toast.
 */
package com.valdetor.house.admin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.galvonex.mylibrary.R;
import com.galvonex.utils.NetWork;
import com.galvonex.views.MyProgreeDialog;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.BaseApplication;
import com.valdetor.house.admin.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 网络请求类
 *
 */

public class MyHttpConn {
    private Context context;
    private MyProgreeDialog myDialog;
    private int timeout = 10;
    /**
     * Shared by every request of this instance; setShowDialog puts the Accept header again each
     * time it is called, replacing it with the same value.
     */
    private Map<String,String> headers = new HashMap<>();


    /**
     * success receives the parsed body; error receives a message and a code: -101 when offline, -1
     * for transport or JSON failures, and otherwise the server's own code.
     */
    public interface OnResponseListener{
        void success(JSONObject responseData);
        void error(String failure,int code);
    }

    /**
     * Shows the progress dialog by default.
     */
    public MyHttpConn(Context context) {
        this.context = context;
        setShowDialog(true);
    }
    public MyHttpConn(Context context,boolean withDialog) {
        this.context = context;

        setShowDialog(withDialog);
    }

    /**
     * The dialog is created only when requested; with false, myDialog stays null and showDialog
     * and dismissDialog do nothing, unless an earlier call already created it.
     */
    public void setShowDialog(boolean withDialog) {
        headers.put("Accept", "application/json");
        if(withDialog){
            myDialog = new MyProgreeDialog(context);
        }
    }

    /**
     * synchronized covers only starting the request; the response arrives later through the
     * callback, so two calls can still overlap and share the one dialog.
     */
    public synchronized void getData(final String url,final OnResponseListener onResponseListener){

        // When offline, no request is sent, the listener gets -101 and a toast reports no network;
        // the dialog is never shown.
        if(NetWork.isNetworkConnected(context)){
            showDialog();
            OkHttpUtils.get()
                    .headers(headers)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog is dismissed here on failure; on success analyzeData
                            // dismisses it.
                            dismissDialog();

                            analyzeError(e);
                            onResponseListener.error("请求失败",-1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            analyzeData(url,response,onResponseListener);

                        }
                    });
        }else {
            onResponseListener.error("请求失败",-101);
            ToastView.setToasd(context,"没有网络");
        }

    }

    /**
     * Writes into the caller's params map, adding access_token only when it is non-empty and not
     * the literal "null", and always adding mid.
     */
    public synchronized void getData(final String url, Map<String, String> params, final OnResponseListener onResponseListener){
        if(NetWork.isNetworkConnected(context)){
            showDialog();
            if(MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)){
                params.put("access_token",MyStaticData.access_token);
            }
            params.put("mid",MyStaticData.device_id);

            OkHttpUtils.get()
                    .headers(headers)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            
                            analyzeError(e);
                            onResponseListener.error("请求失败",-1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            analyzeData(url,response,onResponseListener);
                        }
                    });
        }else {
            onResponseListener.error("请求失败",-101);
            ToastView.setToasd(context,"没有网络");
        }
    }

    /**
     * Same flow as the parameterised getData, sent as a form POST.
     */
    public synchronized void postData(final String url, Map<String, String> params, final OnResponseListener onResponseListener){
        if(NetWork.isNetworkConnected(context)){
            showDialog();
            if(MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)){
                params.put("access_token",MyStaticData.access_token);
            }
            params.put("mid",MyStaticData.device_id);
            OkHttpUtils.post()
                    .headers(headers)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            
                            analyzeError(e);
                            onResponseListener.error("请求失败",-1);
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            analyzeData(url,response,onResponseListener);

                        }

                    });
        }else {
            onResponseListener.error("请求失败",-101);
            ToastView.setToasd(context,"没有网络");
        }
    }

    /**
     * Unlike postData, this skips analyzeData: any body that parses as JSON goes to success
     * whatever its code field says, so no toast, re-login or logging happens.
     */
    public synchronized void postDataS(final String url, Map<String, String> params, final OnResponseListener onResponseListener){
        if(NetWork.isNetworkConnected(context)){
            showDialog();
            if(MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)){
                params.put("access_token",MyStaticData.access_token);
            }
            params.put("mid",MyStaticData.device_id);
            OkHttpUtils.post()
                    .headers(headers)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            
                            analyzeError(e);
                            onResponseListener.error("请求失败",-1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissDialog();
                            try {
                                onResponseListener.success(new JSONObject(response));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                onResponseListener.error("请求失败",-1);
                            }



                        }

                    });
        }else {
            onResponseListener.error("请求失败",-101);
            ToastView.setToasd(context,"没有网络");
        }
    }

    /**
     * Example: {"code":1} calls success; code -1 starts loginAgain with no listener call; code 0
     * shows a generic failure toast and reports 0; code 5 shows the message field as a toast and
     * reports it with 5.
     */
    private void analyzeData(String url, String response, OnResponseListener onResponseListener){

        MyPublic.log("url:" + url);
        MyPublic.log(response);
        dismissDialog();

        // A body not wrapped in braces, such as an HTML error page, only gets a toast, and the
        // listener receives no callback at all.
        if (!response.startsWith("{") || !response.endsWith("}")) {
            ToastView.setToasd(context,"无法连接网络，请稍后重试");
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // optInt yields 0 when code is missing or not numeric, which lands in the generic
                // failure branch.
                int code = json.optInt("code");
                if (code == 1) {
                    onResponseListener.success(json);
                } else if (code == -1) {
                    loginAgain();
                } else if (code == 0) {
                    ToastView.setToasd(context,"请求失败");
                    onResponseListener.error("请求失败",code);
                } else {
                    String message = json.optString("message");
                    ToastView.setToasd(context,message);
                    onResponseListener.error(message,code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onResponseListener.error("请求失败",-1);
            }
        }
    }

    /**
     * The istoLogin flag lets this run once until something resets it, so several requests failing
     * with code -1 open the login screen only once.
     */
    public void loginAgain() {
        if (MyStaticData.istoLogin) {
            MyStaticData.istoLogin = false;
            MyPublic.log("isTakeLogin");

            //移除推送账号
            CloudPushService cloudPushService = AlibabaSDK.getService(CloudPushService.class);
            // Unbinds the account from the push service before leaving for login.
            cloudPushService.unbindAccount();

            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).finish();
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    public void showDialog(){
        // The isShowing checks make show and dismiss idempotent when overlapping requests share
        // the dialog.
        if (myDialog != null && !myDialog.isShowing()) {
            myDialog.show();
        }
    }

    public void dismissDialog(){
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    public void analyzeError(Exception e){
        // This Wi-Fi name check takes priority over the timeout message; errors other than
        // timeouts are only logged.
        if (BaseApplication.getWifiName().startsWith("\"MivoRio_")) {
            ToastView.setToasd(context,"无法连接网络，当前连接WiFi为" + BaseApplication.getWifiName()+",请调试后重试");
        } else if(e instanceof SocketTimeoutException){
            ToastView.setToasd(context,"请求服务器超时");
        }else {
            MyPublic.log(e.toString());
        }
    }

}
