/*
 * Guides registration of a terminal device in three steps: join the device's WiFi, read and edit
 * its info, then pick an install location and save. Every string the shared SocketDataManager
 * receives or gets back after a send goes to analyResponse. analyResponse switches on the JSON
 * "type" field and moves the screen between steps. One self-rescheduling task asks for device info
 * every 10 s until a getInfo reply arrives, and another refreshes the shown WiFi name each second.
 * Saving posts the device data with a new random secret; if the server returns that same secret,
 * it is passed to the device, whose changeSecret reply ends the flow.
 */
package com.valdetor.house.admin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.DeviceInfo;
import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.utils.DataUtil;
import com.valdetor.house.admin.utils.MyPublic;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.utils.SocketDataManager;
import com.valdetor.house.admin.views.LinkWaitDialog;
import com.valdetor.house.admin.views.MyPromptDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateAddActivity extends BaseActivity {

	private TextView cell_title_name;
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_sure;

	private Handler handler = new Handler();
	private TextView operate_add_wifi;
	
	// 输入IP地址
	EditText operate_add_ip, operate_add_port;
	// 当前连接wifi
	private WifiManager wifiManager;
	/**
	 * Refreshed by isConnectDev on each check; netTest reads its SSID for the prompt text, so that
	 * call must come first.
	 */
	private WifiInfo wifiInfo;

	// 加载
	private LinkWaitDialog waitDialog;

	private View operate_add_step1, operate_add_step2, operate_add_step3;
	
	//设备信息
	private DeviceInfo info;
	private TextView operate_add_step2_id;
	private TextView operate_add_step2_wifi;
	private TextView operate_add_step2_name;
	private TextView operate_add_step2_wifi_psd;
	private TextView operate_add_step2_wifi_version;
	private TextView operate_add_step2_soft_version;
	private TextView operate_add_step2_hard_version;

	private View operate_add_step1_button, operate_add_step2_modify;
	private TextView operate_add_step2_button;
	private TextView operate_add_text_step1, operate_add_text_step2, operate_add_text_step3;
	private TextView operate_add_text;
	private int shownStep;
	
	/**
	 * Random code made for the latest save request; a save reply is accepted only when the server
	 * returns this same value.
	 */
	private String secret;

	private TextView operate_add_step3_addr;
	private View operate_add_step3_select, operate_add_step3_button;

	/**
	 * Set once a getInfo reply has been parsed; onResume then does not restart the device-info
	 * polling when the screen comes back from a sub-screen.
	 */
	private boolean isGetInfoData; 
	// 输入数据处理类
	private SocketDataManager socketDat;
	private Gson gson;

	private TextView operate_add_step2_type;
	
	private TextView operate_add_step2_route_wifi_name;
	private View operate_add_step2_route_wifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_add);
		// Reset on each creation so the first onResume starts polling for device info.
		isGetInfoData = false;
		gson = new Gson();
		initTitle();
		initView();
		initIP();
		waitDialog = new LinkWaitDialog(this) {
			@Override
			public void keyDismiss() {
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each post starts a chain that reschedules itself, so removing first keeps a resume from
		// running two chains at once.
		handler.removeCallbacks(taskWifi);
		handler.post(taskWifi);
		// The location fields are static and may have changed while another screen was in front.
		// The label is rewritten only when county, village and building are all non-empty; for
		// example county A, village B, house C and room D show "A  BCD".
		if(!"".equals(countyName) && !"".equals(villageName) && !"".equals(houseName)){
			operate_add_step3_addr.setText(countyName + "  " + villageName + houseName + roomName);
		}
		// The manager and its listener are set on every resume, before polling starts, so the
		// first getInfo reply already has a receiver.
		socketDat = SocketDataManager.getInstance();
		socketDevice();
		if(!isGetInfoData) {
			handler.removeCallbacks(task);
			handler.post(task);
		}
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("连接智能终端");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});

	}

	private void initView() {
		operate_add_wifi = findViewById(R.id.operate_add_wifi);

		operate_add_text_step1 = findViewById(R.id.operate_add_text_step1);
		operate_add_text_step2 = findViewById(R.id.operate_add_text_step2);
		operate_add_text_step3 = findViewById(R.id.operate_add_text_step3);
		
		operate_add_text = findViewById(R.id.operate_add_text);
		
		operate_add_step1 = findViewById(R.id.operate_add_step1);
		operate_add_step2 = findViewById(R.id.operate_add_step2);
		operate_add_step3 = findViewById(R.id.operate_add_step3);
		
		operate_add_step1_button = findViewById(R.id.operate_add_step1_button);
		operate_add_step2_modify = findViewById(R.id.operate_add_step2_modify);
		operate_add_step2_button = findViewById(R.id.operate_add_step2_button);
		operate_add_step3_select = findViewById(R.id.operate_add_step3_select);
		operate_add_step3_button = findViewById(R.id.operate_add_step3_button);
		
		operate_add_step2_name = findViewById(R.id.operate_add_step2_name);
		operate_add_step2_wifi = findViewById(R.id.operate_add_step2_wifi);
		operate_add_step2_id = findViewById(R.id.operate_add_step2_id);
		operate_add_step2_type = findViewById(R.id.operate_add_step2_type);
		operate_add_step2_wifi_psd = findViewById(R.id.operate_add_step2_wifi_psd);
		operate_add_step2_wifi_version = findViewById(R.id.operate_add_step2_wifi_version);
		operate_add_step2_soft_version = findViewById(R.id.operate_add_step2_soft_version);
		operate_add_step2_hard_version = findViewById(R.id.operate_add_step2_hard_version);
		operate_add_step3_addr = findViewById(R.id.operate_add_step3_addr);
		operate_add_step2_route_wifi = findViewById(R.id.operate_add_step2_route_wifi);
		operate_add_step2_route_wifi_name = findViewById(R.id.operate_add_step2_route_wifi_name);
		
		operate_add_step2_route_wifi.setOnClickListener(onclick);
		operate_add_step1_button.setOnClickListener(onclick);
		operate_add_step2_modify.setOnClickListener(onclick);
		operate_add_step2_button.setOnClickListener(onclick);
		operate_add_step3_select.setOnClickListener(onclick);
		operate_add_step3_button.setOnClickListener(onclick);

		// The screen always opens on step 1; steps 2 and 3 are reached only through analyResponse.
		showStep1();
	}

	private void showStep1(){
		// shownStep records the visible step: 0, 1 or 2 for steps 1 to 3.
		shownStep = 0;
		// The active step's label gets main_color and the other two get main_text6; exactly one
		// step panel is visible.
		operate_add_text_step1.setTextColor(getResources().getColor(R.color.main_color));
		operate_add_text_step2.setTextColor(getResources().getColor(R.color.main_text6));
		operate_add_text_step3.setTextColor(getResources().getColor(R.color.main_text6));
		operate_add_step1.setVisibility(View.VISIBLE);
		operate_add_step2.setVisibility(View.GONE);
		operate_add_step3.setVisibility(View.GONE);
		operate_add_text.setText("请将手机连接至终端设备WIFI");
	}
	
	private void showStep2(){
		shownStep = 1;
		operate_add_text_step1.setTextColor(getResources().getColor(R.color.main_text6));
		operate_add_text_step2.setTextColor(getResources().getColor(R.color.main_color));
		operate_add_text_step3.setTextColor(getResources().getColor(R.color.main_text6));
		operate_add_step1.setVisibility(View.GONE);
		operate_add_step2.setVisibility(View.VISIBLE);
		operate_add_step3.setVisibility(View.GONE);
		operate_add_text.setText("终端已成功连接");
	}
	
	private void showStep3(){
		shownStep = 2;
		operate_add_text_step1.setTextColor(getResources().getColor(R.color.main_text6));
		operate_add_text_step2.setTextColor(getResources().getColor(R.color.main_text6));
		operate_add_text_step3.setTextColor(getResources().getColor(R.color.main_color));
		operate_add_step1.setVisibility(View.GONE);
		operate_add_step2.setVisibility(View.GONE);
		operate_add_step3.setVisibility(View.VISIBLE);
		operate_add_text.setText("安装位置信息");
	}
	
	private View.OnClickListener onclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.operate_add_step1_button:
				// Opens the system WiFi settings so the user can join the device's network; the
				// polling started in onResume keeps asking until the device answers.
				Intent intent1 = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(intent1);
				break;
			case R.id.operate_add_step2_modify:
				// info is non-null here because step 2 is shown only in the same getInfo branch
				// that runs fillData. The edited name and password come back in onActivityResult
				// under request 10053.
				Intent intentF = new Intent();
				intentF.putExtra("device_info", info);
				startIntentForResult(intentF, OperateNameModifyActivity.class, 10053);
				break;
			case R.id.operate_add_step2_route_wifi:
				Intent intentB = new Intent();
				// entry_temp tells the WiFi screen whether the device already has a router SSID: 1
				// if it is non-empty, 0 if it is null or empty. The chosen router comes back under
				// request 10576.
				if(info.getRouter_wifi_ssid()!=null && !"".equals(info.getRouter_wifi_ssid()))
					intentB.putExtra("entry_temp", 1);
				else intentB.putExtra("entry_temp", 0);
				startIntentForResult(intentB, OperateModifyWiFiActivity.class, 10576);
				break;
			case R.id.operate_add_step2_button:
				netTest();
				break;
			case R.id.operate_add_step3_select:
				// Clears the earlier location before opening the city picker, so IDs and names
				// from an earlier pick are not kept.
				initID();
				Intent intent2 = new Intent();
				intent2.setClass(OperateAddActivity.this, CityOPTActivity.class);
				startActivity(intent2);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.operate_add_step3_button:
				// Only the two known device types are saved; any other type makes the button do
				// nothing.
				if("charge_device".equals(info.getDevice_type()))
					saveCharge();
				else if("house_recharger".equals(info.getDevice_type()))
					savRecharge();
				break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Skipped only when the request is 1042 and the result is 1039 together; otherwise request
		// and result codes are matched in pairs below.
		if (1039 != resultCode || 1042 != requestCode) {
			// The name and WiFi password from the edit screen overwrite info and the step-2
			// labels; a null data intent leaves them unchanged.
			if (10053 == requestCode && 10360 == resultCode) {
				if (data != null) {
					info.setName(data.getStringExtra("operate_name"));
					info.setWifi_password(data.getStringExtra("operate_password"));
					operate_add_step2_name.setText("终端名称："+info.getName());
					operate_add_step2_wifi_psd.setText("终端WiFi密码："+info.getWifi_password());
				}
			} else if(10576 == requestCode && 10573 == resultCode){
				if (data != null) {
					// The router MAC, password and SSID stored here are later sent by the save
					// methods as routerMac, routerWifiPassword and routerSsid.
					info.setRouter_mac(data.getStringExtra("router_mac"));
					info.setRouter_wifi_password(data.getStringExtra("router_password"));
					info.setRouter_wifi_ssid(data.getStringExtra("router_ssid"));
					operate_add_step2_route_wifi_name.setText(data.getStringExtra("router_ssid"));
				}
			}			
		}
	}


	private void socketDevice() {
		// Incoming data and replies to sent data both go to the same parser; the code argument is
		// not used.
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			@Override
			public void responseData(int code, String response) {
				//接受的数据
				analyResponse(response);
			}

			@Override
			public void responseSendData(int code, String response) {
				//发送数据后返回的
				analyResponse(response);
			}
		});
	}
	
	private void analyResponse(String response){
		if (response != null) {
			JSONObject json = null;
			// A response that is not valid JSON is logged and then dropped, because json stays
			// null.
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null) {
					String type = json.optString("type");
					// A getInfo reply moves the screen forward only from step 1 (shownStep 0). It
					// also stops the 10 s polling, so later steps are not reset by repeated
					// replies.
					if ("getInfo".equals(type)) {
						isGetInfoData = true;
						if(shownStep == 0)
							showStep2();
						handler.removeCallbacks(task);
						fillData(response);
					} else if("changeSecret".equals(type)){
						// The device's reply to the secret sent after a successful save ends the
						// flow through finishActivity.
						this.finishActivity();
					} else if ("getRemoteFile".equals(type)) {
						// Replies to requests made through getRemoteFile: the url prefix tells
						// which request is answered, and code gives the transfer state.
						String get_url = json.optString("url");
						String code = json.optString("code");
						if("SUCCESS".equals(code)){
							if(get_url!=null && get_url.startsWith(MyUrl.net_test_remote_url)){
								String data = json.optString("data");
								// getRemoteBody turns the relayed data into the server's JSON,
								// where a code of 1 means success.
								JSONObject jsonData = SocketDataManager.getRemoteBody(data);
								if(waitDialog.isShowing())
									waitDialog.dismiss();
								int jsonCode = jsonData.optInt("code");
								if(jsonCode == 1){
									//成功
									showStep3();
									// The button text and listener are set back in both outcomes,
									// so the test can be run again from step 2.
									operate_add_step2_button.setText("连接");
									operate_add_step2_button.setOnClickListener(onclick);
								} else {
									ToastView.setToasd(mContent, "连接服务器失败，请确定能正常连接。");
									operate_add_step2_button.setText("连接");
									operate_add_step2_button.setOnClickListener(onclick);
								}
							} else if(get_url!=null && get_url.startsWith(MyUrl.charge_save_remote_url)) {
								String data = json.optString("data");
								if(waitDialog.isShowing())
									waitDialog.dismiss();
								JSONObject jsonData = SocketDataManager.getRemoteBody(data);
								int jsonCode = jsonData.optInt("code");
								if(jsonCode == 1){
									// The save counts only if the server returns the secret made
									// for this request; the device is then given it through
									// changeSecret, whose reply is handled in the changeSecret
									// branch.
									String secretJson = jsonData.optJSONObject("data").optString("secret");
									if(secretJson.equals(secret))
										socketDat.changeSecret(null, secretJson);
									else ToastView.setToasd(mContent, "系统错误，请联系客服");
								} else {
									// On a failed save the server's message is shown and the
									// screen stays on step 3.
									ToastView.setToasd(mContent, jsonData.optString("message"));
								}
							} else if(get_url!=null && get_url.startsWith(MyUrl.rechange_save_remote_url)){
								// The recharge save reply is handled the same way as the charge
								// save reply above.
								String data = json.optString("data");
								if(waitDialog.isShowing())
									waitDialog.dismiss();
								JSONObject jsonData = SocketDataManager.getRemoteBody(data);
								int jsonCode = jsonData.optInt("code");
								if(jsonCode == 1){
									String secretJson = jsonData.optJSONObject("data").optString("secret");
									if(secretJson.equals(secret))
										socketDat.changeSecret(null, secretJson);
									else ToastView.setToasd(mContent, "系统错误，请联系客服");
								} else {
									ToastView.setToasd(mContent, jsonData.optString("message"));
								}
							}
						} else if(!"TRANSFERRING".equalsIgnoreCase(code) && !"SCANNING".equalsIgnoreCase(code)){
							if(waitDialog.isShowing())
								waitDialog.dismiss();
							ToastView.setToasd(mContent,getResources().getString(R.string.operate_link_fail));
						}
					}
				}
			}		
	}


	/**
	 * 填写数据
	 * @param response
	 */
	private void fillData(String response) {
		// The whole getInfo reply is mapped onto DeviceInfo, replacing info and any edits made
		// earlier through the sub-screens.
		info = gson.fromJson(response, DeviceInfo.class);
		operate_add_step2_id.setText("终端id："+info.getDevice_id());
		// The type label is set only for the two known types; for any other type it keeps its
		// earlier text.
		if("charge_device".equals(info.getDevice_type())){
			operate_add_step2_type.setText("终端类型：智能计费终端");
		} else if("house_recharger".equals(info.getDevice_type())){
			operate_add_step2_type.setText("终端类型：智能充值终端");
		}
		operate_add_step2_name.setText("终端名称："+info.getName());
		operate_add_step2_wifi_psd.setText("终端WiFi密码："+info.getWifi_password());
		operate_add_step2_wifi.setText("终端WiFi名称："+info.getWifi_ssid());
		// A null or empty router SSID is shown as 无设定.
		if(info.getRouter_wifi_ssid() == null|| "".equals(info.getRouter_wifi_ssid())){
			operate_add_step2_route_wifi_name.setText("无设定");
		} else operate_add_step2_route_wifi_name.setText(info.getRouter_wifi_ssid());
		operate_add_step2_wifi_version.setText("WiFi版本号："+info.getWifi_version());
		operate_add_step2_soft_version.setText("软件版本号："+info.getSoftware_version());
		operate_add_step2_hard_version.setText("硬件版本号："+info.getHardware_version());
	}
	
	private void netTest(){
		// Runs only while the phone is on the device's WiFi. The reply arrives later in the
		// getRemoteFile branch of analyResponse.
		if(isConnectDev()){
			waitDialog.show();
			// With token T and id M the URL is net_test_remote_url followed by
			// ?access_token=T&mid=M; the parameter map stays empty.
			String url = MyUrl.net_test_remote_url +"?access_token="+MyStaticData.access_token + "&mid=" + MyStaticData.device_id;
			HashMap<String, String> params = new HashMap<String, String>();
			socketDat.getRemoteFile("GET", url, params);
		} else {
			// wifiInfo was just refreshed by isConnectDev, so the prompt names the network the
			// phone is on now; the confirm button opens the WiFi settings.
			MyPromptDialog promptDialog = new MyPromptDialog(this, "温馨提示", "当前连接的"+ wifiInfo.getSSID() +"不是终端设备WiFi，请连接至设备WiFi后重试") {
				@Override
				public void onClickSure() {
					Intent intent1 = new Intent("android.settings.WIFI_SETTINGS");
					startActivity(intent1);
				}
			};
			promptDialog.setButtonContent("取消", "去设置");
			promptDialog.setContentColor(getResources().getColor(R.color.main_color));
			promptDialog.show();
		}
	}
	
	private boolean isConnectDev(){
		wifiInfo = wifiManager.getConnectionInfo();
        // getSSID returns the name in double quotes when it decodes as UTF-8, so the device SSID
        // is quoted before comparing: a device SSID of ABC must match "ABC" with the quotes.
        if(wifiInfo.getSSID().equals("\""+info.getWifi_ssid()+"\"")){
        	return true;
        } else {
        	return false;
        }	
	}
	
	private void saveCharge(){
		// Both IDs must be non-null and non-empty; otherwise the user is asked to choose the
		// location.
		if(villageId == null || houseId == null){
			ToastView.setToasd(this, "选择安装位置");
		} else if("".equals(villageId) || "".equals(houseId)){
			ToastView.setToasd(this, "选择安装位置");
		} else {
			// The phone must still be on the device's WiFi before the save is sent.
			if(!isConnectDev()){
				ToastView.setToasd(this, "连接的终端WiFi不相符，请切换重试。");
			} else {
				waitDialog.show();
				// A new secret is made for each attempt and kept in the field for the check in
				// analyResponse.
				secret = DataUtil.getRandCodeStr();
				String url = MyUrl.charge_save_remote_url + "?access_token="+ MyStaticData.access_token + "&mid=" + MyStaticData.device_id ;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("no", info.getDevice_id());//设备编码
				params.put("name", info.getName());//设备名称
				params.put("secret", secret);//设备密钥
				params.put("routerSsid", info.getRouter_wifi_ssid());//路由器WiFi名称
				params.put("routerWifiPassword", info.getRouter_wifi_password());//路由器的WiFi密码
				params.put("routerMac", info.getRouter_mac());//路由器MAC地址
				params.put("hardwareVersion", info.getHardware_version());//硬件版本号
				params.put("softwareVersion", info.getSoftware_version());//软件版本号
				params.put("wifiVersion", info.getWifi_version());//WiFi版本号
				params.put("wifiPassword", info.getWifi_password());//终端WiFi密码
				params.put("deviceType", info.getDevice_type());//设备类型
				params.put("villageId", villageId);//小区ID
				params.put("villageName", villageName);//小区名称
				// A houseId of "0" sends no building: houseId and houseName are both left out.
				if(!"0".equals(houseId)){
					params.put("houseId", houseId);//楼栋ID
					params.put("houseName", houseName);//楼栋名
				}
				// roomId is sent only when it is non-null, non-empty and not "0"; roomName is sent
				// whenever it is non-null and non-empty.
				if(roomId!=null && !"".equals(roomId) && !"0".equals(roomId))
				params.put("roomId", roomId);//房间id
				if(roomName!=null && !"".equals(roomName))
				params.put("roomName", roomName);//房间名
				socketDat.getRemoteFile("POST", url, params);
			}
		}
	}
	
	private void savRecharge(){
		// Asks for a location when either ID is null or when both are empty; one empty and one set
		// passes on to the save.
		if(villageId == null || houseId == null){
			ToastView.setToasd(this, "选择安装位置");
		} else if("".equals(villageId) && "".equals(houseId)){
			ToastView.setToasd(this, "选择安装位置");
		} else {
			if(!isConnectDev()){
				ToastView.setToasd(this, "连接的终端WiFi不相符，请切换重试。");
			} else {
				waitDialog.show();
				// The request has the same shape as in saveCharge but is posted to
				// rechange_save_remote_url, and its reply is matched by that prefix.
				secret = DataUtil.getRandCodeStr();
				String url = MyUrl.rechange_save_remote_url + "?access_token="+ MyStaticData.access_token + "&mid=" + MyStaticData.device_id ;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("no", info.getDevice_id());//设备编码
				params.put("name", info.getName());//设备名称
				params.put("secret", secret);//设备密钥
				params.put("routerSsid", info.getRouter_wifi_ssid());//路由器WiFi名称
				params.put("routerWifiPassword", info.getRouter_wifi_password());//路由器的WiFi密码
				params.put("routerMac", info.getRouter_mac());//路由器MAC地址
				params.put("hardwareVersion", info.getHardware_version());//硬件版本号
				params.put("softwareVersion", info.getSoftware_version());//软件版本号
				params.put("wifiVersion", info.getWifi_version());//WiFi版本号
				params.put("wifiPassword", info.getWifi_password());//终端WiFi密码
				params.put("deviceType", info.getDevice_type());//设备类型
				params.put("villageId", villageId);//小区ID
				params.put("villageName", villageName);//小区名称
				if(!"0".equals(houseId)){
					params.put("houseId", houseId);//楼栋ID
					params.put("houseName", houseName);//楼栋名
				}
				if(roomId!=null && !"".equals(roomId) && !"0".equals(roomId))
					params.put("roomId", roomId);//房间id
				// Here roomName is also left out when roomId is "0".
				if(roomName!=null && !"".equals(roomName) && !"0".equals(roomId))
					params.put("roomName", roomName);//房间名
				socketDat.getRemoteFile("POST", url, params);
			}			
		}
	}
	
	private void initIP() {
		// The IP field starts from SocketDataManager.wifiIp and the port field from 3178; addWifi
		// reads both back.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		operate_add_ip = findViewById(R.id.operate_add_ip);
		operate_add_port = findViewById(R.id.operate_add_port);
		operate_add_ip.setText(SocketDataManager.wifiIp);
		operate_add_port.setText("3178");
	}



	private void addWifi() {
		// The socket is stopped before the address changes. An empty field keeps the current
		// static IP or port, and a non-empty port is parsed with MyPublic.stringToInt; polling
		// then restarts with the wait dialog shown.
		socketDat.stopSocket();
		String ip = operate_add_ip.getText().toString().trim();
		String port = operate_add_port.getText().toString().trim();
		if (!"".equals(ip)) {
			SocketDataManager.wifiIp = ip;
		}
		if (!"".equals(port)) {
			SocketDataManager.remotePort = MyPublic.stringToInt(port);
		}
		waitDialog.show();
		handler.post(task);
	}

	private Runnable task = new Runnable() {

		@Override
		public void run() {
			// Asks for device info and then reschedules itself 10 s later. The chain runs until
			// its callbacks are removed, as analyResponse does on a getInfo reply and onDestroy
			// does.
			socketDat.getDeviceInfo(null);
			handler.postDelayed(task, 10000);
		}
	};

	private Runnable taskWifi = new Runnable() {
		@Override
		public void run() {
			// Refreshes the shown WiFi name each second, so the label follows a switch made in the
			// system settings.
			operate_add_wifi.setText("当前连接的WiFi：" + BaseApplication.getWifiName());
			handler.postDelayed(taskWifi, 1000);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both chains are removed before the socket is stopped, so no queued run uses it
		// afterwards.
		handler.removeCallbacks(task);
		handler.removeCallbacks(taskWifi);
		waitDialog.dismiss();
		socketDat.stopSocket();
		// The static location is cleared so the next instance starts without one.
		initID();
	}
	
	private void initID(){
		villageId = "";
		houseId = "";
		roomId = "";
		countyName = "";
		villageName = "";
		houseName = "";
		roomName = "";
	}

	/**
	 * Static, so the values outlive this instance; onResume shows them and the save methods send
	 * them, and empty strings mean nothing is chosen.
	 */
	public static String countyName = "",villageName = "",houseName = "",roomName = "";
	/**
	 * Start as null, which both save methods reject; initID sets them to empty strings.
	 */
	public static String villageId, houseId, roomId;

}
