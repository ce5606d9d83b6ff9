/*
 * Signs a user in with a mobile number and password and routes the new session to either the main
 * screen or a selection screen. Each time the screen is created, it first drops any stored token,
 * so arriving here means logging in again. submitData validates the form and posts it. On success
 * it stores the token and mobile in MyStaticData and in the shared preferences, sets flag_mark,
 * and picks the next screen from the response's flag, type and ownerId. The register and
 * forgot-password links open their screens on top of this one, while both post-login exits finish
 * it.
 */
package com.valdetor.house.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.utils.KeyBoardUtils;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 登录界面
public class LoginActivity extends Activity {

	// 标题栏控件
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private EditText login_username;
	private EditText login_password;
	private TextView login_button;
	private TextView login_regist;
	private TextView login_forget;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		preferences = getSharedPreferences("valdetor_user_info", Context.MODE_PRIVATE);

		// 初始化
		initTitle();
		initView();

	}

	// 初始化标题栏
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);

		// The back arrow is hidden; the hardware back key is handled in onKeyDown instead.
		cell_title_back.setVisibility(View.GONE);

		cell_title_name.setText("登录");

	}

	private void initView() {
		login_username = findViewById(R.id.login_username);
		login_password = findViewById(R.id.login_password);
		login_button = findViewById(R.id.login_button);
		login_regist = findViewById(R.id.login_regist);
		login_forget = findViewById(R.id.login_forget);

		login_button.setOnClickListener(onclick);
		login_regist.setOnClickListener(onclick);
		login_forget.setOnClickListener(onclick);

		// The field is filled from MyStaticData.mobile, which the lines below leave untouched. The
		// last number used in this process still shows, even though the stored copy is cleared.
		login_username.setText(MyStaticData.mobile);

		// Opening the login screen wipes the saved access_token and mobile, and the in-memory
		// token, so the previous session's token is gone both on disk and in memory.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", "");
		editor.putString("mobile", "");
		editor.commit();
		MyStaticData.access_token = "";

	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button:
				submitData();
				break;
			case R.id.login_regist:
				// 注册
				startIntent(RegistActivity.class);
				break;
			case R.id.login_forget:

				// 忘记密码
				startIntent(PhoneVerifyActivity.class);
				break;
			default:
				break;
			}
		}

	};

	// 提交表单
	private void submitData() {
		final String mobile = login_username.getText().toString().trim();
		String password = login_password.getText().toString().trim();

		// The checks run in order and stop at the first failure. The number must be exactly 11
		// characters and the password at least 6. For example, a 10-digit number shows the second
		// toast and sends nothing.
		if ("".equals(mobile)) {
			ToastView.setToasd(this, "请输入手机号码");
		} else if (mobile.length() != 11) {
			ToastView.setToasd(this, "请输入正确的手机号码。");
		} else if ("".equals(password)) {
			ToastView.setToasd(this, "请输入密码");
		} else if (password.length() < 6) {
			ToastView.setToasd(this, "请输入正确的密码格式。密码不少于6位。");
		} else {
			// 隐藏键盘
			KeyBoardUtils.closeKeybord(login_username, this);
			// 联网请求
			String url = MyUrl.login_url;
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", mobile);
			params.put("password", password);
			new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {

				@Override
				public void success(JSONObject json) {
					// 成功

					MyStaticData.istoLogin = true;
					JSONObject data = json.optJSONObject("data");
					String access_token = data.optString("access_token");
					MyStaticData.access_token = access_token;
					MyStaticData.mobile = mobile;

					// The token and mobile are only staged in the editor here. Each of the four
					// branches below ends with commit, which writes them together with flag_mark.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("access_token", access_token);
					editor.putString("mobile", mobile);
					// Routing rules: a flag of "1" marks a staff account. Only staff with type "2"
					// and a non-empty ownerId get flag_mark "2", keep their ownerId and go
					// straight to the main screen. Other staff get flag_mark "1" and go to the
					// selection screen. Non-staff get flag_mark "1" and go to the main screen.
					if (data.optString("flag") != null && "1".equals(data.optString("flag"))) {
						// 用户类型是员工，需要跳转
						String type = data.optString("type");
						if (type != null && "2".equals(type)) {
							// 维护人员
							String ownerId = data.optString("ownerId");
							if (!"".equals(ownerId)) {
								// 自动选中园区
								MyStaticData.flag_mark = "2";
								MyStaticData.staff_owner_id = ownerId;
								editor.putString("staff_owner_id", MyStaticData.staff_owner_id);
								editor.putString("flag_mark", MyStaticData.flag_mark);
								editor.commit();
								// 添加别名
								AlibabaSDK.getService(CloudPushService.class).bindAccount(data.optString("mobile"));
								// 跳转主界面
								startToMain();
							} else {
								// 跳去选择员工所在的园区界面
								MyStaticData.flag_mark = "1";
								editor.putString("flag_mark", MyStaticData.flag_mark);
								editor.commit();
								startToSelect();
							}

						} else {
							MyStaticData.flag_mark = "1";
							editor.putString("flag_mark", MyStaticData.flag_mark);
							editor.commit();
							startToSelect();
						}

					} else {
						// 普通用户
						MyStaticData.flag_mark = "1";
						editor.putString("flag_mark", MyStaticData.flag_mark);
						editor.commit();
						startToMain();

					}

				}

				@Override
				public void error(String msg, int code) {
					// 失败
				}
			});

		}
	}

	// 跳转到选择界面
	private void startToSelect() {
		// finish() removes the login screen after the launch, so pressing back on the selection
		// screen does not return here.
		Intent intentB = new Intent();
		intentB.setClass(LoginActivity.this, AccountIDSelectActivity.class);
		intentB.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentB);
		finish();
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
	}

	// 跳转到主界面
	private void startToMain() {
		// Used by both the auto-selected staff path and the plain-user path. Like startToSelect,
		// it finishes this screen after launching.
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
	}

	// 实现自己的startActivity方法
	public void startIntent(Class<?> intentClass) {
		Intent intent = new Intent();
		intent.setClass(this, intentClass);
		startActivity(intent);
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
	}

	/** 响应回退事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and also drops the entry registered in BaseApplication under
		// "MainActivity", the key MainActivity adds itself with. Returning true then consumes the
		// key, so the default back handling does not run.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 回退
			finish();
			BaseApplication.removeActivity("MainActivity");
			flag = true;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

}
