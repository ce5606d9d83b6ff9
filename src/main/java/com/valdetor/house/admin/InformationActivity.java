/*
 * Shows the signed-in account's profile, lets the user edit real name, gender, QQ, email and ID
 * number, and handles sign-out and the jump to password change. onCreate opens the shared
 * preferences, binds the title bar and form, and then fetches the profile. The fetch's success
 * callback parses the returned data with Gson into info, and fillData copies it into the form. The
 * save button runs updateUser, which reads the form back, validates it and posts it. The gender
 * rows, fillData and updateUser share sex_temp, which becomes the submitted grender value.
 */
package com.valdetor.house.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.google.gson.Gson;
import com.galvonex.utils.MyPublic;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.UserInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 账号信息
public class InformationActivity extends BaseActivity {

	// 标题栏控件
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	// 控件
	private TextView information_quit;
	private TextView information_id;
	private View information_sex_man;
	private View information_sex_girl;
	private ImageView information_sex_man_radio;
	private ImageView information_sex_girl_radio;
	private View information_repassword;
	private EditText information_name;
	private EditText information_qq;
	private EditText information_email;
	private EditText information_idno;

	private SharedPreferences preferences;
	private Gson gson;
	/**
	 * Gender choice: 0 for the man row, 1 for the girl row. It starts at 0, so saving before the
	 * profile has loaded sends grender "1".
	 */
	private int sex_temp = 0;

	/**
	 * Stays null until the profile request succeeds. fillData reads it without a check, so
	 * fillData must only run after that assignment.
	 */
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		// Same file name LoginActivity uses, so the sign-out below clears the access_token that
		// login stored there.
		preferences = getSharedPreferences("valdetor_user_info", Context.MODE_PRIVATE);
		gson = new Gson();

		// The views must be bound before getUserInfo, because its success callback writes into
		// them through fillData.
		initTitle();
		initView();
		getUserInfo();

	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);

		cell_title_sure.setVisibility(View.VISIBLE);
		cell_title_name.setText("账号信息");
		cell_title_sure.setText("保存");

		cell_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});

		cell_title_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUser();
			}
		});

	}

	// 初始化
	private void initView() {
		information_quit = findViewById(R.id.information_quit);
		information_id = findViewById(R.id.information_id);
		information_name = findViewById(R.id.information_name);
		information_repassword = findViewById(R.id.information_repassword);

		information_sex_man = findViewById(R.id.information_sex_man);
		information_sex_girl = findViewById(R.id.information_sex_girl);

		information_sex_man_radio = findViewById(R.id.information_sex_man_radio);
		information_sex_girl_radio = findViewById(R.id.information_sex_girl_radio);

		information_qq = findViewById(R.id.information_qq);
		information_idno = findViewById(R.id.information_idno);
		information_email = findViewById(R.id.information_email);

		information_quit.setOnClickListener(onclick);
		information_repassword.setOnClickListener(onclick);
		information_sex_man.setOnClickListener(onclick);
		information_sex_girl.setOnClickListener(onclick);

		// Giving focus to the read-only id text keeps focus off the EditTexts when the screen
		// opens.
		information_id.setFocusable(true);
		information_id.setFocusableInTouchMode(true);
		information_id.requestFocus();

	}

	// 获取信息
	private void getUserInfo() {
		String url = MyUrl.user_info_url;
		Map<String, String> params = new HashMap<String, String>();
		// No parameters are sent. The response's data object is mapped onto UserInfo by Gson,
		// field by field.
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {

			@Override
			public void success(JSONObject json) {
				// 成功
				JSONObject data = json.optJSONObject("data");
				info = gson.fromJson(data.toString(), UserInfo.class);

				fillData();

			}

			@Override
			public void error(String msg, int code) {
				// 失败
			}
		});

	}

	// 填充数据
	private void fillData() {
		information_id.setText(info.getUsername());
		information_name.setText(info.getRealname());
		// Any grender other than the string "1", including null, selects the girl row. For
		// example, "2" gives sex_temp 1.
		if ("1".equals(info.getGrender())) {
			sex_temp = 0;
			information_sex_man_radio.setImageResource(R.drawable.selected);
			information_sex_girl_radio.setImageResource(R.drawable.selectno);
		} else {
			sex_temp = 1;
			information_sex_girl_radio.setImageResource(R.drawable.selected);
			information_sex_man_radio.setImageResource(R.drawable.selectno);
		}
		information_qq.setText(info.getQq());
		information_email.setText(info.getEmail());
		information_idno.setText(info.getIdNumber());
	}

	// 更新资料
	private void updateUser() {
		// Every field is trimmed, so input made only of spaces counts as empty in the checks
		// below.
		String realname = information_name.getText().toString().trim();
		String email = information_email.getText().toString().trim();
		String qq = information_qq.getText().toString().trim();
		String idNumber = information_idno.getText().toString().trim();

		// Only the real name is required. An empty name shows a toast and nothing is sent.
		if ("".equals(realname)) {
			ToastView.setToasd(this, "请输入真实姓名");
		} else {
			String url = MyUrl.user_update_url;
			Map<String, String> params = new HashMap<String, String>();
			params.put("realname", realname);
			// Java evaluates left to right, so the addition happens before string conversion.
			// sex_temp 0 sends "1" and sex_temp 1 sends "2", the same mapping fillData reads.
			params.put("grender", sex_temp + 1 + "");
			// An empty email is simply left out of the request. A non-empty email that fails
			// MyPublic.isEmail stops the whole save here, with nothing sent.
			if (!"".equals(email)) {
				if (!MyPublic.isEmail(email)) {
					ToastView.setToasd(this, "您输入正确的邮箱格式");
					return;
				}
				params.put("email", email);
			}

			// QQ and ID number are sent only when filled in, and neither gets a format check.
			if (!"".equals(qq)) {
				params.put("qq", qq);
			}
			if (!"".equals(idNumber)) {
				params.put("idNumber", idNumber);
			}

			new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {

				@Override
				public void success(JSONObject json) {
					// 成功

					ToastView.setToasd(mContent, "保存成功");
					finishActivity();

				}

				@Override
				public void error(String msg, int code) {
					// 失败
				}
			});

		}
	}

	// 点击事件
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.information_quit:
				// 退出
				MyStaticData.access_token = "";
				// Sign-out clears the token in memory and in preferences, and commit writes it
				// synchronously. It then unbinds the push account before leaving for the login
				// screen.
				SharedPreferences.Editor editor1 = preferences.edit();
				editor1.putString("access_token", "");
				editor1.commit();
				AlibabaSDK.getService(CloudPushService.class).unbindAccount();
				Intent intentY = new Intent();
				finish();
				intentY.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startIntent(intentY, LoginActivity.class);

				break;
			case R.id.information_repassword:

				// 修改登录密码
				startIntent(PasswordModifyActivity.class);
				break;
			case R.id.information_sex_girl:
				// The guard skips redrawing when the tapped row is already selected. Each branch
				// swaps both radio images, so only one row ever shows as selected.
				if (sex_temp != 1) {
					sex_temp = 1;
					information_sex_girl_radio.setImageResource(R.drawable.selected);
					information_sex_man_radio.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.information_sex_man:
				if (sex_temp != 0) {
					sex_temp = 0;
					information_sex_man_radio.setImageResource(R.drawable.selected);
					information_sex_girl_radio.setImageResource(R.drawable.selectno);
				}
				break;
			default:
				break;
			}
		}

	};

}
