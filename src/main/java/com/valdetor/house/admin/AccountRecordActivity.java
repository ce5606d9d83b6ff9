/*
 * Shows the details of one card transaction whose id arrives as the "card_task_id" intent extra.
 * onCreate binds the title bar and the detail views, then getData requests the record by that id.
 * The reply's "data" object is parsed into a CardTaskInfo kept in the info field, and fillData
 * copies it into the views. The views must be bound before the request starts, because fillData
 * writes to them from the response callback.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.utils.Arith;
import com.galvonex.utils.MyPublic;
import com.valdetor.house.admin.bean.CardTaskInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountRecordActivity extends BaseActivity{

	/**
	 * Sent as the "id" request parameter; getStringExtra gives null if the launching intent did
	 * not carry the extra.
	 */
	private String card_task_id;
	private Intent intent;
	private Gson gson;
	/**
	 * Set only in the success callback, just before fillData reads it.
	 */
	private CardTaskInfo info;
	
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private TextView account_record_number;//发布编号
	private TextView account_record_time;//发布时间
	private TextView account_record_state;//发布类型
	private TextView account_record_money;//充值金额
	private TextView account_record_way;//充值方式
	private TextView account_record_tenant;//租客信息
	private TextView account_record_no;//充值单号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_record);
		intent = getIntent();
		card_task_id = intent.getStringExtra("card_task_id");
		gson = new Gson();
		initTitle();
		initView();
		getData();
	}
	
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("交易详情");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes first and then replaces the default exit animation with the push-left
				// pair.
				AccountRecordActivity.this.finish();
				AccountRecordActivity.this.overridePendingTransition(
						com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}

	private void initView(){
		account_record_number = findViewById(R.id.account_record_number);
		account_record_time = findViewById(R.id.account_record_time);
		account_record_state = findViewById(R.id.account_record_state);
		account_record_money = findViewById(R.id.account_record_money);
		account_record_way = findViewById(R.id.account_record_way);
		account_record_tenant = findViewById(R.id.account_record_tenant);
		account_record_no = findViewById(R.id.account_record_no);
	}
	
	private void getData(){
		String url = MyUrl.card_task_detail_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", card_task_id);
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				// The data field is read as a string and handed to Gson, so the record arrives as
				// a JSON object nested in the reply.
				String data = json.optString("data");
				info = gson.fromJson(data, CardTaskInfo.class);
				fillData();
			}
			
			@Override
			public void error(String msg, int flag) {
			}
		});
	}
	
	private void fillData(){
		account_record_number.setText(info.getNo());
		account_record_time.setText(info.getAddtime());
		// The record type is looked up in a shared table, and the result is shown after the card
		// label.
		account_record_state.setText("一卡通"+MyStaticData.cardTaskMap.get(info.getType()));
		// Shows the private and public amounts combined by Arith.add, each first parsed from text
		// by MyPublic.stringToDouble. Appending an empty string turns the result into the text set
		// on the view.
		account_record_money.setText(Arith.add(
				MyPublic.stringToDouble(info.getPrivateAmount()),
				MyPublic.stringToDouble(info.getPublicAmount()))+"");
		account_record_way.setText(MyStaticData.payWayMap.get(info.getPayType()));
		// Tenant name and mobile number are joined with two spaces on one line.
		account_record_tenant.setText(info.getRenderName()+"  "+info.getMobile());
		account_record_no.setText(info.getCardOutNo());
	}
}
