/*
 * Shows one staff record read-only and offers editing, deletion, enabling or disabling, and
 * dialing the staff member's phone. The record is fetched in onResume rather than onCreate, so
 * returning from the edit screen shows the saved values. The reply is stored in info, and fillData
 * reveals the bottom and middle sections and writes each field. A status of "1" means disabled: it
 * labels the button 启用, shows the prompt and makes operateEmp call the enable URL, while any other
 * status is handled as enabled. The dial and toggle handlers read info, so they rely on a detail
 * reply having arrived.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.EmpInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 员工详情
 */
public class EmpDetailActivity extends BaseActivity {

	// 头部控件
	private ImageView cell_title_back;
	private ImageView cell_title_commit; // 提交图标
	private TextView cell_title_name; // 标题栏名称
	private TextView cell_title_sure;

	// 控件
	private Intent intent;
	private TextView emp_detail_name;
	private TextView emp_detail_phone;
	private TextView emp_detail_appid;
	private TextView emp_detail_place;
	private TextView emp_detail_state;
	private TextView emp_detail_remark;
	private TextView emp_detail_edit;
	private TextView emp_detail_delete;
	private TextView emp_detail_button;
	/**
	 * Shown only while the loaded status is "1"; fillData and operateEmp both toggle it.
	 */
	private View emp_detail_prompt; // 已禁用的提示
	private View emp_detail_bottom; // 底部
	private View emp_detail_middle;

	// 变量
	private Gson gson;
	private String staff_id; // 员工id
	private EmpInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emp_detail);
		gson = new Gson();
		intent = getIntent();
		staff_id = intent.getStringExtra("staff_id");
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first after onCreate, so edits saved in
		// EmpAddActivity are reloaded.
		getData();
		super.onResume();
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("员工详情");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		emp_detail_name = findViewById(R.id.emp_detail_name);
		emp_detail_phone = findViewById(R.id.emp_detail_phone);
		emp_detail_appid = findViewById(R.id.emp_detail_appid);
		emp_detail_place = findViewById(R.id.emp_detail_place);
		emp_detail_state = findViewById(R.id.emp_detail_state);
		emp_detail_remark = findViewById(R.id.emp_detail_remark);
		emp_detail_edit = findViewById(R.id.emp_detail_edit);
		emp_detail_delete = findViewById(R.id.emp_detail_delete);
		emp_detail_button = findViewById(R.id.emp_detail_button);
		emp_detail_prompt = findViewById(R.id.emp_detail_prompt);
		emp_detail_bottom = findViewById(R.id.emp_detail_bottom);
		emp_detail_middle = findViewById(R.id.emp_detail_middle);

		// 控件点击事件
		emp_detail_phone.setOnClickListener(onclick);
		emp_detail_edit.setOnClickListener(onclick);
		emp_detail_delete.setOnClickListener(onclick);
		emp_detail_button.setOnClickListener(onclick);
	}

	/**
	 * Called from fillData, so these sections are made visible only once a detail reply has been
	 * parsed.
	 */
	private void showView() {
		emp_detail_bottom.setVisibility(View.VISIBLE);
		emp_detail_middle.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取员工详情
	 */
	private void getData() {
		String url = MyUrl.staff_info_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", staff_id);
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				String data=json.optString("data");
				info = gson.fromJson(data, EmpInfo.class);
				fillData();
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}

	private void fillData() {
		showView();
		emp_detail_name.setText(info.getRealname());
		emp_detail_phone.setText(info.getMobile());
		emp_detail_appid.setText(info.getLoginCode());
		emp_detail_place.setText(info.getDepartment());
		emp_detail_state.setText(info.getDuty());
		emp_detail_remark.setText(info.getRemark());
		// Status strings are compared exactly, so only "1" counts as disabled; "0", null or any
		// other value gets the 禁用 label.
		if ("1".equals(info.getStatus())) { // 已禁用
			emp_detail_button.setText("启用");
			emp_detail_prompt.setVisibility(View.VISIBLE);
		} else {
			emp_detail_button.setText("禁用");
			emp_detail_prompt.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Passing entry_temp 1 with the same staff_id makes EmpAddActivity open in edit mode
			// and load this record.
			case R.id.emp_detail_edit: // 编辑
				Intent intentH = new Intent();
				intentH.putExtra("entry_temp", 1);
				intentH.putExtra("staff_id", staff_id);
				startIntent(intentH, EmpAddActivity.class);
				break;
			case R.id.emp_detail_delete: // 删除
				deleteEmp();
				break;
			case R.id.emp_detail_button: // 禁用 ,启用
				operateEmp();
				break;
			case R.id.emp_detail_phone: // 电话拨号
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + info.getMobile());
				intent.setData(data);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * 删除当前员工
	 */
	private void deleteEmp() {
		// Posts only the id; on success it shows a toast and leaves the screen through
		// finishActivity.
		String url = MyUrl.staff_detele_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", staff_id);
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				ToastView.setToasd(mContent, "删除");
				finishActivity();
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}

	/**
	 * Picks the request from the status currently held in info. On success it flips that status
	 * locally and updates the label and prompt without refetching. For example, status "1" calls
	 * the enable URL, and success sets "0", relabels the button 禁用 and hides the prompt.
	 */
	private void operateEmp() {
		String url;
		if ("1".equals(info.getStatus())) { // 已禁用
			url = MyUrl.staff_enable_url;
		} else {
			url = MyUrl.staff_disable_url;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", staff_id);
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// The status is read again when the reply arrives, and the branch matches the one
				// that chose the URL, provided info was not replaced in between.
				if ("1".equals(info.getStatus())) { // 已禁用 ,点击，恢复正常
					info.setStatus("0");
					emp_detail_button.setText("禁用");
					emp_detail_prompt.setVisibility(View.GONE);
				} else {
					info.setStatus("1");
					emp_detail_button.setText("启用");
					emp_detail_prompt.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}
}
