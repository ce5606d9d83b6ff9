/*
 * Lets the user pick a nearby WiFi network from a polled list and send its SSID, password and MAC
 * through the shared SocketDataManager. Tapping the network field posts routerListTask, which
 * requests the list and re-posts itself every 10 seconds until removed by the wait dialog's key
 * dismissal, the list dialog's dismissal or onDestroy. analyResponse handles both socket
 * callbacks: a successful "getRouterList" rebuilds textList and opens or refreshes the list
 * dialog, and a successful "changeRouter" returns the network to the caller and finishes.
 * isListDialog decides whether a new list may open the dialog, and mac holds the picked entry's
 * MAC for the change request.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.utils.SocketDataManager;
import com.valdetor.house.admin.views.LinkWaitDialog;
import com.valdetor.house.admin.views.ListDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改路由器WiFi连接
 * 
 *
 */
public class OperateModifyWiFiActivity extends BaseActivity {
	private ImageView cell_title_back,cell_title_commit;
	private TextView cell_title_name,cell_title_sure;
	private TextView operate_modify_wifi,operate_modify_wifi_button;
	private EditText operate_modify_wifi_psd;
	
	/**
	 * True while a list reply may open the dialog; picking an entry or dismissing the dialog sets
	 * it false, and tapping the network field sets it true again.
	 */
	private boolean isListDialog;
	private ListDialog listDialog;
	private SocketDataManager socketDat;
	private LinkWaitDialog waitDialog;
	
	private Handler handler=new Handler();
	/**
	 * MAC of the picked network, taken from the entry's type field; it stays null until an entry
	 * is picked.
	 */
	private String mac;
	private List<TextInfo> textList;
	private Intent intent;
	private int entry_temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_modify_wi_fi);
		
		intent=getIntent();
		// A missing extra gives 0, which selects the first title in initTitle.
		entry_temp=intent.getIntExtra("entry_temp", 0);
		
		isListDialog=true;
		textList=new ArrayList<TextInfo>();
		
		initTitle();
		initView();
		listDialog=new ListDialog(mContent){

			@Override
			public void onClickListItem(int position) {
				// Clearing the flag stops later poll replies from reopening the dialog after this
				// pick.
				isListDialog=false;
				TextInfo info=textList.get(position);
				mac=info.type;
				operate_modify_wifi.setText(info.name);
			}
		};
		waitDialog=new LinkWaitDialog(this){

			@Override
			public void keyDismiss() {
				//移除查询任务
				handler.removeCallbacks(routerListTask);
			}
		};
		
		socketDat=SocketDataManager.getInstance();
		socketDevice();
	}
	
	private void initTitle(){
		cell_title_back=findViewById(R.id.cell_title_back);
		cell_title_commit=findViewById(R.id.cell_title_commit);
		cell_title_name=findViewById(R.id.cell_title_name);
		cell_title_sure=findViewById(R.id.cell_title_sure);
		
		if(entry_temp==0){
			cell_title_name.setText("设定房间WiFi");
		}else{
			cell_title_name.setText("修改房间WiFi");
		}
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView(){
		operate_modify_wifi=findViewById(R.id.operate_modify_wifi);
		operate_modify_wifi_button=findViewById(R.id.operate_modify_wifi_button);
		operate_modify_wifi_psd=findViewById(R.id.operate_modify_wifi_psd);
		
		operate_modify_wifi.setOnClickListener(onclick);
		operate_modify_wifi_button.setOnClickListener(onclick);
	}
	private View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operate_modify_wifi://查询附近的WiFi
				// This starts the polling loop in routerListTask, which repeats until it is removed.
				handler.post(routerListTask);
				// Re-arms the flag so the next list reply may open the dialog again.
				isListDialog=true;
				waitDialog.show();
				break;
			case R.id.operate_modify_wifi_button://修改wifi
				modifyRouterWifi();
				break;
			}
		}
	};
	
	private void showListDialog(){
		// The listener is set again on every reply, and its dismissal both blocks reopening and
		// stops the polling.
		listDialog.setDialogDismiss(new ListDialog.ListDialogDismiss() {
			
			@Override
			public void onDismiss() {
				isListDialog=false;
				//一旦手动停止，也需要停止定时查询任务
				handler.removeCallbacks(routerListTask);
			}
		});
		// While the dialog is open a reply only refreshes its data; while closed, a reply opens it
		// only if isListDialog is still true.
		if(listDialog.isShowing()){
			if(textList.size()!=0){//确保是第一次收到有结果之后才开始动态刷新
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listDialog.notifiyData(textList);
					}
				});
			}
		}else{
			if(isListDialog){
				listDialog.setList(textList);
				listDialog.show();
			}
		}
	}
	
	private void modifyRouterWifi(){
		String ssid=operate_modify_wifi.getText().toString().trim();
		String passward=operate_modify_wifi_psd.getText().toString().trim();
		// Both fields are trimmed and the SSID is checked first, so a password of only spaces
		// counts as missing.
		if("".equals(ssid)){
			ToastView.setToasd(mContent, "请选择连接的WiFi");
		}else if("".equals(passward)){
			ToastView.setToasd(mContent, "请输入所连WiFi密码");
		}else{
			waitDialog.show();
			socketDat.modifyRouterWifi(null, ssid, passward,mac);
		}
	}
	
	
	
	private void socketDevice(){
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			
			@Override
			public void responseSendData(int code,String response) {
				// Both callbacks share one parser, so list and change replies are handled alike
				// whichever path delivers them.
				analyResponse(response);
			}
			
			@Override
			public void responseData(int code,String response) {
				analyResponse(response);
			}
		});
	}
	
	private void analyResponse(String response){
		if(response!=null){
			JSONObject json=null;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(json!=null){
				String type=json.optString("type");
				String code=json.optString("code");
				// optString gives "" for a missing code, which is neither SUCCESS nor an
				// in-progress code, so such a reply ends in the failure toast.
				if(code.equals("SUCCESS")){//操作成功，继续传递数据
					if("getRouterList".equals(type)){
						JSONArray router_list = json.optJSONArray("router_list");
						textList.clear();
						// If the array is absent the list is still emptied but neither dialog
						// changes, so the wait dialog stays up.
						if(router_list!=null){
							int lent=router_list.length();
							for(int i=0;i<lent;i++){
								JSONObject jsonObj=router_list.optJSONObject(i);

								String ssid = jsonObj.optString("ssid");
								String router_mac = jsonObj.optString("mac");
								
								// Each entry is keyed by its index and carries the router's MAC in
								// type, which onClickListItem copies into mac.
								TextInfo info=new TextInfo(""+i, ssid);
								info.type=router_mac;
								textList.add(info);
							}
							if (waitDialog.isShowing()) waitDialog.dismiss();
							showListDialog();
						}
					}else if("changeRouter".equals(type)){
						if (waitDialog.isShowing()) waitDialog.dismiss();
						Intent intentA=new Intent();
						// SSID and password come from the reply, but the MAC is the locally picked
						// one, returned under result code 10573.
						intentA.putExtra("router_ssid", json.optString("ssid"));
						intentA.putExtra("router_password", json.optString("password"));
						intentA.putExtra("router_mac", mac);
						setResult(10573, intentA);
						finishActivity();
					}
				}else if(!"TRANSFERRING".equalsIgnoreCase(code)&&!"SCANNING".equalsIgnoreCase(code)){
					if (waitDialog.isShowing()) waitDialog.dismiss();
					ToastView.setToasd(mContent, getResources().getString(R.string.operate_link_fail));
				}
			}
		}
	}
	
	
	/**
	 * WiFi查询任务
	 */
	private Runnable routerListTask=new Runnable() {
		
		@Override
		public void run() {
			socketDat.getRouterWifiList(null);
			// Re-posting itself makes the query repeat every 10 seconds; only removeCallbacks
			// stops it.
			handler.postDelayed(routerListTask, 10*1000);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the task first stops the loop from sending queries after the screen is gone,
		// before the socket is stopped.
		handler.removeCallbacks(routerListTask);
		waitDialog.dismiss();
		socketDat.stopSocket();
	}
}
