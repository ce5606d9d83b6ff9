/*
 * Application entry that fills shared static state before any screen runs. onCreate loads the
 * saved login data into MyStaticData and runs a query through TaskDBManager. It then reads the
 * device id, starts the push SDK, configures the shared HTTP client, fetches the Wi-Fi service and
 * registers with the WeChat API. It also keeps a static map from string keys to weak references of
 * activities, so screens can be closed by key from anywhere in the app.
 */
package com.valdetor.house.admin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyStaticData;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application{
	
	/**
	 * Weak references let a finished activity be garbage collected even while its key is still in
	 * the map.
	 */
	private static Map<String, WeakReference<Activity>> activityMap = new HashMap<String, WeakReference<Activity>>();
	
	private SharedPreferences preferences;
	private static WifiManager wifiManager;
	private static WifiInfo wifiInfo;
	private IWXAPI api;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//获取个人信息
		getUserData();
		// 推送保存过的任务id
		TaskDBManager dbManager = new TaskDBManager(this);
		dbManager.query();
		// The database is closed right after the query, so no connection stays open past startup.
		dbManager.closeDB();
		getPhoneInfo();
		// Initialisation is asynchronous, and push registration only starts from its success
		// callback.
		initOneSDK(this);
		initHttp();
		initWifiManager();
		regToWX();
	}
	
	/**
	 * 
	 * 获取个人信息数据.
	 */
	private void getUserData(){
		// Missing keys fall back to empty strings, and isFrist falls back to true.
		preferences = getSharedPreferences("valdetor_user_info", Context.MODE_PRIVATE);
		MyStaticData.access_token = preferences.getString("access_token", "");
		MyStaticData.isFrist = preferences.getBoolean("isFrist", true);
		MyStaticData.mobile = preferences.getString("mobile", "");
		MyStaticData.staff_owner_id = preferences.getString("staff_owner_id", "");
		MyStaticData.flag_mark = preferences.getString("flag_mark", "");
	}
	
	private void regToWX() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	//初始化网络请求
	private void initHttp() {
		        OkHttpClient okHttpClient = new OkHttpClient.Builder()
		                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
		                .readTimeout(10000L, TimeUnit.MILLISECONDS)
		                .build();

		// Every later OkHttpUtils request uses this client, so both connect and read time out
		// after 10 seconds.
		OkHttpUtils.initClient(okHttpClient);
	}
	
	/**
	 *
	 * 说明：获取手机DEVICE_ID.
	 */
	private void getPhoneInfo(){
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission; without it the id stays unset.
        try {
            MyStaticData.device_id = mTm.getDeviceId();
        } catch (SecurityException e) {
        }
	}
	
	//初始化wifi管理
	private void initWifiManager(){
		// getWifiName reads this static field, so it only works after onCreate has run this step.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * 
	 * 获取wifi名称.
	 *
	 * @return wifi名称
	 */
	public static String getWifiName(){
		// The result is stored in the static wifiInfo field and overwritten on each call.
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
	
	/**
	 * 
	 * 增加Activity.
	 *
	 * @param key the key
	 * @param activity the activity
	 */
	public static void addActivity(String key,Activity activity){
		// Putting a key that already exists replaces the old reference without finishing that
		// activity.
		activityMap.put(key, new WeakReference<Activity>(activity));
	}
	
	/**
	 * 
	 * 移除Activity.
	 *
	 * @param key the key
	 */
	public static void removeActivity(String key){
		if (activityMap.containsKey(key)) {
			// The activity is finished only if it has not been collected yet, and the entry is
			// removed either way.
			Activity activity = activityMap.get(key).get();
			if (activity != null) {
				activity.finish();
    		}
			
			activityMap.remove(key);
		}
	}
	
	/**
	 * 
	 * 移除其他的Activit.
	 *
	 * @param key the key
	 */
	public static void removeOrthersActivit(String key){
		Set<String> set = activityMap.keySet();
		Iterator<String> its = set.iterator();
		while (its.hasNext()) {
			String activityKey = its.next();
			if (!key.equals(activityKey)) {
				Activity activity = activityMap.get(activityKey).get();
				if (activity != null) {
					activity.finish();
				}
				// Removing through the iterator keeps the loop valid; removing through the map
				// during this loop would throw ConcurrentModificationException.
				its.remove();
			}
		}
	}
	
    private void initOneSDK(final Context applicationContext) {
        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                //配置推送
                initCloudChannel(applicationContext);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void initCloudChannel(Context applicationContext) {
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        pushService.setLogLevel(3);
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }
}
