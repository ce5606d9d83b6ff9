/*
 * Edits the bank account bound to the user. The BankInfo passed as the "bank_info" extra fills the
 * account number and holder name fields. The Save button in the title bar runs submitData, which
 * checks the three fields and posts them with the record's id. On success it shows a toast and
 * closes the screen through finishActivity.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.BankInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BankModifyActivity extends BaseActivity{

	private Intent intent;
	/**
	 * Must be present in the intent: initView and submitData read it without a null check.
	 */
	private BankInfo info;
	
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private TextView bank_modify_no;
	private TextView bank_modify_detail;
	private TextView bank_modify_id;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_modify);
		
		intent = getIntent();
		info = (BankInfo) intent.getSerializableExtra("bank_info");
		
		initTitle();
		initView();
	}
	
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		// The title's text button is made visible here so it can act as Save.
		cell_title_sure.setVisibility(View.VISIBLE);
		
		cell_title_name.setText("修改绑定银行");
		cell_title_sure.setText("保存");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BankModifyActivity.this.finish();
				BankModifyActivity.this.overridePendingTransition(
						com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		
		cell_title_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
	}

	private void initView(){
		bank_modify_no = findViewById(R.id.bank_modify_no);
		bank_modify_detail = findViewById(R.id.bank_modify_detail);
		bank_modify_id = findViewById(R.id.bank_modify_id);
		
		// The ID number field is not filled from info, so it must be typed in before saving.
		bank_modify_no.setText(info.getBankNo());
		bank_modify_detail.setText(info.getAcctName());
	}
	
	private void submitData(){
		String bankNo = bank_modify_no.getText().toString().trim();
		String acctName = bank_modify_detail.getText().toString().trim();
		String idNumber = bank_modify_id.getText().toString().trim();
		// The checks run in order and stop at the first empty field, so one prompt shows per tap.
		// Values are trimmed first, so input made only of spaces counts as empty.
		if ("".equals(bankNo)) {
			ToastView.setToasd(this, "请输入银行账号");
		}else if ("".equals(acctName)) {
			ToastView.setToasd(this, "请输入开户人姓名");
		}else if ("".equals(idNumber)) {
			ToastView.setToasd(this, "请输入开户人身份证号码");
		}else {
			String url = MyUrl.bank_edit_url;
			Map<String, String> params = new HashMap<String, String>();
			// The id from the passed record tells the server which binding to change; the other
			// three values come from the form.
			params.put("id", info.getId());
			params.put("bankNo", bankNo);
			params.put("acctName", acctName);
			params.put("idNumber", idNumber);
			new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
				
				@Override
				public void success(JSONObject json) {
					ToastView.setToasd(BankModifyActivity.this, "修改成功");
					finishActivity();
				}
				
				@Override
				public void error(String msg, int flag) {
				}
			});
		}
	}
}
