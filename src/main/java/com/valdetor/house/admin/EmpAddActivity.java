/*
 * Collects a staff member's name, mobile, login code, department, duty and remark and posts them
 * to the server, either as a new record or as an update to an existing one. The intent extra
 * entry_temp sets the mode once in onCreate: with 1, initTitle loads the record through getData,
 * which parses the reply into info, and fillData copies it into the fields bound in initView. Any
 * other value leaves the form blank. The title's save text runs addEmp, which checks the inputs,
 * sends the add or update request and closes the screen on success. entry_temp and staff_id are
 * read before initTitle because that method branches on them.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.EmpInfo;
import com.valdetor.house.admin.utils.KeyBoardUtils;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 员工添加
 */
public class EmpAddActivity extends BaseActivity {
	// 标题栏
	private ImageView cell_title_back; // 回退键
	private ImageView cell_title_commit; // 提交图标
	private TextView cell_title_name; // 标题栏名称
	private TextView cell_title_sure; // 标题栏 保存
	private Intent intent;

	// 控件
	private EditText emp_add_name; // 姓名
	private EditText emp_add_phone; // 手机号码
	private EditText emp_add_appid; // APP账号
	private EditText emp_add_place; // 部门
	private EditText emp_add_state; // 职位
	private EditText emp_add_remark; // 备注
	private TextView emp_add_prase;

	// 变量
	private Gson gson;
	private EmpInfo info;
	/**
	 * Any value other than 1, including the default 0, is treated as add by both initTitle and
	 * addEmp.
	 */
	private int entry_temp; // 界面的不同 0 为添加界面, 1位编辑界面信息
	/**
	 * Used only in edit mode, as the id parameter of the detail query and of the update request;
	 * in add mode EmpManagerActivity supplies no such extra.
	 */
	private String staff_id; // 员工id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emp_add);
		intent = getIntent();
		gson = new Gson();
		// Falls back to 0, the add mode, when the caller sets no entry_temp extra.
		entry_temp = intent.getIntExtra("entry_temp", 0);
		staff_id = intent.getStringExtra("staff_id");
		initTitle();
		initView();
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		// The save text is shown in both modes, and the same addEmp handler decides add or update
		// from entry_temp.
		cell_title_sure.setVisibility(View.VISIBLE);
		if (entry_temp == 1) {
			cell_title_name.setText("员工编辑");
			getData();
		} else {
			cell_title_name.setText("添加员工");
		}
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
				addEmp();
			}
		});
	}

	private void initView() {
		emp_add_name = findViewById(R.id.emp_add_name);
		emp_add_phone = findViewById(R.id.emp_add_phone);
		emp_add_appid = findViewById(R.id.emp_add_appid);
		emp_add_place = findViewById(R.id.emp_add_place);
		emp_add_state = findViewById(R.id.emp_add_state);
		emp_add_remark = findViewById(R.id.emp_add_remark);
		emp_add_prase = findViewById(R.id.emp_add_prase);
		emp_add_prase.setOnClickListener(onclick);
	}

	// 提交保存
	private void addEmp() {
		// Every input is trimmed, so a field holding only spaces counts as empty in the checks
		// below.
		String realname = emp_add_name.getText().toString().trim();
		String mobile = emp_add_phone.getText().toString().trim();
		String loginCode = emp_add_appid.getText().toString().trim();
		String department = emp_add_place.getText().toString().trim();
		String duty = emp_add_state.getText().toString().trim();
		String remark = emp_add_remark.getText().toString().trim();
		// Only name, mobile and login code are required, and department, duty and remark may be
		// posted as empty strings. The checks run in order and stop at the first failure, so only
		// one toast appears per tap.
		if ("".equals(realname)) {
			ToastView.setToasd(this, "请输入姓名");
		} else if ("".equals(mobile)) {
			ToastView.setToasd(this, "请输入手机号码");
		} else if ("".equals(loginCode)) {
			ToastView.setToasd(this, "请输入app账号");
		} else if (loginCode.equals(MyStaticData.mobile)) {
			dialogPrompt();
		} else {
			String url;
			Map<String, String> params = new HashMap<String, String>();
			// Only the update request carries the id; the add request relies on the server to
			// create one.
			if (entry_temp == 1) {
				url = MyUrl.staff_update_url;
				params.put("id", staff_id);
			} else {
				url = MyUrl.staff_add_url;
			}
			params.put("realname", realname);
			params.put("mobile", mobile);
			params.put("loginCode", loginCode);
			params.put("department", department);
			params.put("duty", duty);
			params.put("remark", remark);
			new MyHttpConn(this).postData(url, params,
					new MyHttpConn.OnResponseListener() {
						@Override
						public void success(JSONObject json) {
							// The keyboard is closed before finish so it does not stay open over
							// the screen underneath.
							KeyBoardUtils.closeKeybord(emp_add_name, mContent);
							finish();
							overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
									com.galvonex.mylibrary.R.anim.push_left_out);
						}

						@Override
						public void error(String msg, int code) {
						}
					});
		}
	}

	/**
	 * Copies the trimmed phone number into the app account field, for staff whose login code is
	 * their mobile number.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emp_add_prase: // 赋值app账号
				String mobile = emp_add_phone.getText().toString().trim();
				emp_add_appid.setText(mobile);
				break;
			}
		}
	};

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
				// The employee object sits under the reply's "data" key and is parsed whole into
				// info before the fields are filled.
				String data = json.optString("data");
				info = gson.fromJson(data, EmpInfo.class);
				fillData();
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		emp_add_name.setText(info.getRealname());
		emp_add_phone.setText(info.getMobile());
		emp_add_appid.setText(info.getLoginCode());
		emp_add_place.setText(info.getDepartment());
		emp_add_state.setText(info.getDuty());
		emp_add_remark.setText(info.getRemark());
	}

	/**
	 * 弹出对话框
	 */
	private void dialogPrompt() {
		// The message embeds MyStaticData.mobile twice, naming the current landlord's number as
		// the one that cannot be added as staff.
		MyPromptDialog dialog = new MyPromptDialog(mContent, "温馨提示",
				MyStaticData.mobile + "是当前房东，不能添加" + MyStaticData.mobile
						+ "成为您的员工") {
			@Override
			public void onClickSure() {
				// Confirming clears the login code, so the next save fails the empty check until
				// another account is entered.
				emp_add_appid.setText("");
			}
		};
		dialog.show();
	}
}
