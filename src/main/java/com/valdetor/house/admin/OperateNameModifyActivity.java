/*
 * Shows a device's current name and Wi-Fi password from the "device_info" extra and lets the user
 * change them over the shared SocketDataManager. Renaming goes through another activity started
 * with request 10659. A new password is checked locally and then sent. Replies come back through
 * the listener that socketDevice registers. That listener reads the JSON "type" field, dismisses
 * the wait dialog, and either shows the pending deviceName or closes the screen. Each exit goes
 * through finishSelf, which returns the displayed name and password under result code 10360.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.DeviceInfo;
import com.valdetor.house.admin.bean.TextInfo;
import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.utils.SocketDataManager;
import com.valdetor.house.admin.views.LinkWaitDialog;
import com.valdetor.house.admin.views.ListAddDialog;
import com.valdetor.house.admin.views.MyEditDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateNameModifyActivity extends BaseActivity{
	
	private View operate_namem_name_select;
	private TextView operate_namem_name;
	private EditText operate_namem_wifi_psd;
	private TextView operate_namem_button;
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private DeviceInfo info;
	private Intent intent;
	private List<TextInfo> textList;
	private SocketDataManager socketDat;
	private LinkWaitDialog waitDialog;
	private String deviceName;
	/**
	 * Order matters here: info must be read before initView calls info.getName(), and waitDialog
	 * must exist before socketDevice registers a listener that dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_name_modify);
		intent = getIntent();
		info = (DeviceInfo)intent.getSerializableExtra("device_info");
		textList = new ArrayList<TextInfo>();
		socketDat = SocketDataManager.getInstance();
		// keyDismiss is given an empty body, so that hook does no work on this screen.
		waitDialog = new LinkWaitDialog(this) {
			
			@Override
			public void keyDismiss() {
			}
		};
		initTitle();
		initView();
		socketDevice();
	}
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("修改智能终端信息");
		cell_title_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishSelf();
			}
		});
	}
	private void initView(){
		operate_namem_name_select = findViewById(R.id.operate_namem_name_select);
		operate_namem_name = findViewById(R.id.operate_namem_name);
		operate_namem_wifi_psd = findViewById(R.id.operate_namem_wifi_psd);
		operate_namem_button = findViewById(R.id.operate_namem_button);
		operate_namem_name_select.setOnClickListener(onclick);
		operate_namem_button.setOnClickListener(onclick);
		operate_namem_name.setText(info.getName());
		operate_namem_wifi_psd.setText(info.getWifi_password());
		// Nine preset names with ids "0" to "8"; showListDialog's item clicks index this list by
		// position.
		textList.add(new TextInfo("0", "客厅电表"));
		textList.add(new TextInfo("1", "卧室电表"));
		textList.add(new TextInfo("2", "厨房电表"));
		textList.add(new TextInfo("3", "空调电表"));
		textList.add(new TextInfo("4", "插座电表"));
		textList.add(new TextInfo("5", "热水器"));
		textList.add(new TextInfo("6", "洗手间水表"));
		textList.add(new TextInfo("7", "浴室水表"));
		textList.add(new TextInfo("8", "厨房水表"));
	}
	private void showListDialog(){
		ListAddDialog listDialog = new ListAddDialog(this, textList, "自定义") {
			
			@Override
			public void onClickSure() {
				showEditDialog();
			}
			
			@Override
			public void onClickItem(int position) {
				// The position maps straight into textList, so dialog rows must keep the order in
				// which initView added them.
				modifyDeviceName(textList.get(position).name);
			}
		};
		listDialog.show();
	}
	//输入自定义终端名称
	private void showEditDialog(){
		MyEditDialog editDialog = new MyEditDialog(this, "自定义终端名称", "请输入你想要的终端名称") {
			
			@Override
			public void onClickSure(String content) {
				modifyDeviceName(content);
			}
		};
		editDialog.show();
	}
	private void socketDevice(){
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			
			@Override
			public void responseSendData(int code, String response) {
				// A reply that is not valid JSON leaves json null, so it is logged and otherwise
				// ignored, and the wait dialog stays open.
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json!=null){//发送数据有返回
					String type = json.optString("type");
					if("changeName".equals(type)){//改变名称
						if(waitDialog.isShowing()){
							waitDialog.dismiss();
						}
						// deviceName was stored by modifyDeviceName before sending, so the label
						// shows the name that was sent, not one read from the reply.
						operate_namem_name.setText(deviceName);
						ToastView.setToasd(mContent, "修改成功");
					}else if("changeWifi".equals(type)){//改变wifi密码
						if(waitDialog.isShowing()){
							waitDialog.dismiss();
						}
						ToastView.setToasd(mContent, "修改成功");
						// A successful Wi-Fi change closes the screen, so finishSelf returns the
						// new password to the caller.
						finishSelf();
					}
				}
			}
			
			@Override
			public void responseData(int code, String response) {
				
			}
		});
	}
	/**
	 * The name is stored before sending so the "changeName" reply can display it; the wait dialog
	 * stays up until that reply arrives.
	 */
	private void modifyDeviceName(String name){
		deviceName = name;
		waitDialog.show();
		socketDat.modifyDeviceName(null, name);
	}
	private void modifyDeviceWifi(){
		String password = operate_namem_wifi_psd.getText().toString().trim();
		// The trimmed password is checked locally: empty or shorter than 8 characters is rejected
		// with a toast. For example, "1234567" (7) fails, while "12345678" is sent together with
		// the device's current name.
		if("".equals(password)){
			ToastView.setToasd(mContent, "请填写密码");
		}else if(password.length()<8){
			ToastView.setToasd(mContent, "设置密码不能小于8位");
		}else{
			waitDialog.show();
			socketDat.modifyDeviceWifi(null, info.getName(), password);
		}
	}
	private OnClickListener onclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operate_namem_name_select:
				Intent intent = new Intent();
				// device_type is 0 for "charge_device" and 1 for "house_recharger"; any other type
				// sends no device_type extra.
				if("charge_device".equals(info.getDevice_type())){
					intent.putExtra("device_type", 0);
				}else if("house_recharger".equals(info.getDevice_type())){
					intent.putExtra("device_type", 1);
				}
				intent.putExtra("device_name", info.getName());
				startIntentForResult(intent, OperateModifyNameActivity.class, 10659);
				break;
			case R.id.operate_namem_button:
				modifyDeviceWifi();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Result 10360 carries the trimmed name shown on screen and the password field, whether or not
	 * either was saved.
	 */
	private void finishSelf(){
		Intent intent = new Intent();
		intent.putExtra("operate_name", operate_namem_name.getText().toString().trim());
		intent.putExtra("operate_password", operate_namem_wifi_psd.getText().toString().trim());
		setResult(10360, intent);
		finishActivity();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishSelf so the caller still receives the result code and
		// extras.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSelf();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10659 with result 10576 and non-null data updates the label; the socket
		// listener is then registered again on the singleton.
		if(requestCode==10659&&resultCode==10576){
			if(data!=null){
				operate_namem_name.setText(data.getStringExtra("device_content"));
				socketDat = SocketDataManager.getInstance();
				socketDevice();
			}
		}
	}
}
