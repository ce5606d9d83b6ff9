/*
 * Shows one card task (open card, top up or return card) and lets the manager agree to it, reject
 * it or cancel it. The task id comes from MyStaticData.push_task_id when entry_temp is 0 and that
 * id is set, otherwise from the intent; the local TaskDBManager row for it is deleted. On every
 * onResume getData fetches the task, fillData fills the views and fillStatus uses status_temp and
 * MyStaticData.flag_mark to choose the status text and bottom buttons. The buttons open
 * confirmation dialogs whose confirm button posts to the agree or cancel URL, and success sets
 * result 1078 and closes the screen.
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
import com.valdetor.house.admin.bean.CardTaskInfo;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyPublic;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 写卡任务详情
 */
public class CardTaskDetailActivity extends BaseActivity {
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	private TextView task_detail_time, task_detail_status, task_detail_name,
			task_detail_number, task_detail_pub, task_detail_pay, 
			task_detail_private, task_detail_timeinfo, task_detail_date, 
			task_detail_remark;
	private View task_detail_next;
	private View task_detail_name_ll, task_detail_name_line,
			task_detail_remark_rl, task_detail_remark_line,
			task_detail_bottom_button, task_detail_bottom_line;
	private ImageView card_task_detail_sex, task_detail_card_type;
	private TextView task_detail_sure, task_detail_cancel;
	
	private TaskDBManager dbManager;

	/**
	 * Numeric task status from the server: 0 awaiting review, 1 agreed and waiting to write, 2
	 * writing, 3 done, 4 cancelled, 5 write failed.
	 */
	private int status_temp = 0;

	private Intent intent;
	private Gson gson;
	private CardTaskInfo info;
	private String task_id;
	private int entry_temp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_task_detail);
		intent = getIntent();
		dbManager = new TaskDBManager(this);
		entry_temp = intent.getIntExtra("entry_temp", 0);
		// The shared push id is cleared after use, so it applies to one opening only; a later
		// entry with entry_temp 0 then falls back to the intent extra.
		if(entry_temp == 0 && !"".equals(MyStaticData.push_task_id)){
			task_id = MyStaticData.push_task_id;
			MyStaticData.push_task_id = "";
		}else{
			task_id = intent.getStringExtra("task_id");
		}
		gson = new Gson();
		initTitle();
		initView();
		// The bottom bar starts hidden until data arrives; fillData shows it again and fillStatus
		// may hide it.
		hiddenBottom();
		// The stored local record for this task is deleted as soon as the screen opens it.
		if(task_id != null){
			dbManager.delete(task_id);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("写卡任务详情");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	private void initView(){
		task_detail_time = findViewById(R.id.task_detail_time);
		task_detail_status = findViewById(R.id.task_detail_status);
		task_detail_next = findViewById(R.id.task_detail_next);
		task_detail_name = findViewById(R.id.task_detail_name);
		task_detail_number = findViewById(R.id.task_detail_number);
		task_detail_pub = findViewById(R.id.task_detail_pub);
		task_detail_private = findViewById(R.id.task_detail_private);
		task_detail_date = findViewById(R.id.task_detail_date);
		task_detail_remark = findViewById(R.id.task_detail_remark);
		task_detail_timeinfo = findViewById(R.id.task_detail_timeinfo);
		task_detail_pay = findViewById(R.id.task_detail_pay);
		
		task_detail_name_ll = findViewById(R.id.task_detail_name_ll);
		task_detail_name_line = findViewById(R.id.task_detail_name_line);
		task_detail_remark_rl = findViewById(R.id.task_detail_remark_rl);
		task_detail_remark_line = findViewById(R.id.task_detail_remark_line);
		task_detail_bottom_button = findViewById(R.id.task_detail_bottom_button);
		task_detail_bottom_line = findViewById(R.id.task_detail_bottom_line);
		
		card_task_detail_sex = findViewById(R.id.card_task_detail_sex);
		task_detail_card_type = findViewById(R.id.task_detail_card_type);
		
		task_detail_sure = findViewById(R.id.task_detail_sure);
		task_detail_cancel = findViewById(R.id.task_detail_cancel);
		
		task_detail_sure.setOnClickListener(onclick);
		task_detail_cancel.setOnClickListener(onclick);
		// This choice is overridden right after by hiddenBottom in onCreate and again by fillData
		// once the task loads.
		if("1".equals(MyStaticData.flag_mark)){
			task_detail_bottom_button.setVisibility(View.VISIBLE);
			task_detail_bottom_line.setVisibility(View.VISIBLE);
		}else{
			task_detail_bottom_button.setVisibility(View.GONE);
			task_detail_bottom_line.setVisibility(View.GONE);
		}
	}
	private void fillStatus(){
		// The sum is used only in status 1; for example, public 50 and private 0 give 50, so the
		// cancel button is hidden, while 0 and 0 keep it visible.
		double total_money = Arith.add(MyPublic.stringToDouble(info.getPublicAmount()), 
				MyPublic.stringToDouble(info.getPrivateAmount()));
		String status = "";
		
		// Status 0 shows both buttons, with the cancel button labelled as reject, but only when
		// flag_mark is "1".
		if(status_temp == 0){
			status = "等待审核";
			task_detail_status.setText(status);
			task_detail_sure.setVisibility(View.VISIBLE);
			task_detail_cancel.setText("拒绝");
			if(!"1".equals(MyStaticData.flag_mark)){
				hiddenBottom();
			}
		}else if(status_temp == 1){
			status = "已同意，等待写卡";
			task_detail_status.setText(status);
			// In status 1 only the cancel button remains, relabelled to cancel the task.
			task_detail_sure.setVisibility(View.GONE);
			task_detail_cancel.setText("取消任务");
			if(total_money > 0){
				hiddenBottom();
			}
		}else if(status_temp == 2){
			status = "正在写卡";
			task_detail_status.setText(status);
			hiddenBottom();
		}else if(status_temp == 3){
			status = "任务已完成";
			task_detail_status.setText(status);
			hiddenBottom();
		}else if(status_temp == 4){
			status = "任务已取消";
			task_detail_status.setText(status);
			hiddenBottom();
		}else if(status_temp == 5){
			status = "写卡失败";
			task_detail_status.setText(status);
			// Only a failed write recolours the status text; other statuses keep the layout's
			// colour.
			task_detail_status.setTextColor(getResources().getColor(R.color.main_color));
			hiddenBottom();
		}
	}
	private void hiddenMark(){
		task_detail_name_ll.setVisibility(View.GONE);
		task_detail_name_line.setVisibility(View.GONE);
		task_detail_remark_rl.setVisibility(View.GONE);
		task_detail_remark_line.setVisibility(View.GONE);
	}
	private void hiddenBottom(){
		task_detail_bottom_button.setVisibility(View.GONE);
		task_detail_bottom_line.setVisibility(View.GONE);
	}
	private void showBottom(){
		task_detail_bottom_button.setVisibility(View.VISIBLE);
		task_detail_bottom_line.setVisibility(View.VISIBLE);
	}
	private void sureDialog(){
		MyPromptDialog dialog = new MyPromptDialog(this, "确定同意当前充值请求？",
				"同意后，将授权该房间智能充值终端创建充值任务，房客可在终端上完成对应卡片的充值；") {
			
			@Override
			public void onClickSure() {
				agreeCard();
				
			}
		};
		dialog.setButtonContent("取消", "同意");
		dialog.show();
	}
	private void refuseDialog(){
		MyPromptDialog dialog = new MyPromptDialog(
				this,
				"确定拒绝当前充值请求？",
				"拒绝后，房客将无法在该房间智能终端上完成卡片充值；") {

			@Override
			public void onClickSure() {
				cancelCard();
			}
		};
		dialog.setButtonContent("取消", "拒绝");
		dialog.show();
	}
	private void cancelDialog(){
		MyPromptDialog dialog = new MyPromptDialog(this, "温馨提示", 
				"您确定要取消当前任务吗？") {

			@Override
			public void onClickSure() {
				cancelCard();
			}
		};
		dialog.show();
	}
	
	/**
	 * One listener serves the agree button, the cancel/reject button and the tenant row,
	 * dispatching on the view id.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.task_detail_name_ll:
				Intent intentT = new Intent();
				intentT.setClass(CardTaskDetailActivity.this,
						TenantDetailActivity.class);
				// The tenant row is clickable only for tasks whose cardType is not "1", as set in
				// fillData.
				intentT.putExtra("tenant_id", info.getRenderId());
				startActivity(intentT);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.task_detail_sure://同意
				sureDialog();
				break;
			case R.id.task_detail_cancel:
				// The cancel button's meaning follows the status: in status 1 it cancels the
				// agreed task, otherwise it rejects the request; both paths end in cancelCard.
				if(status_temp == 1){
					cancelDialog();
				}else{//拒绝
					refuseDialog();
				}
				break;
			default:
				break;
			}
		}
	};
	private void cancelCard(){
		String url = MyUrl.card_task_cancel_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ids", info.getId());
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				// Result code 1078 tells the launching screen that the task changed; the error
				// callback does nothing, so the screen stays open.
				setResult(1078);
				finishActivity();
			}
			
			@Override
			public void error(String msg, int code) {
				
			}
		});
	}
	private void agreeCard(){
		String url = MyUrl.card_task_agree_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ids", info.getId());
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				// Agreeing reports the same 1078 result as cancelling, so the caller cannot tell
				// the two apart by code.
				setResult(1078);
				finishActivity();
			}
			
			@Override
			public void error(String msg, int code) {
				
			}
		});
	}
	/**
	 * Task type label built in fillData and used as the title prefix; an unknown type leaves it at
	 * its previous value.
	 */
	private String typeStr = "";
	private void fillData(){
		// The bottom bar is shown first so that fillStatus can hide it for statuses where no
		// action is allowed.
		showBottom();
		if("0".equals(info.getType())){//开卡
			typeStr = "开卡";
		}else if("1".equals(info.getType())){//充值
			typeStr = "充值";
		}else if("2".equals(info.getType())){//退卡
			typeStr = "退卡";
		}
		// cardType "1" uses the operator card icon and turns off the tenant link; any other value
		// links to TenantDetailActivity with the renderId.
		if("1".equals(info.getCardType())){
			task_detail_card_type.setImageResource(R.drawable.card_operate_icon);
			task_detail_name_ll.setOnClickListener(null);
			task_detail_next.setVisibility(View.GONE);
		}else{
			task_detail_card_type.setImageResource(R.drawable.card_icon);
			task_detail_name_ll.setOnClickListener(onclick);
			task_detail_next.setVisibility(View.VISIBLE);
		}
		if(info.getEndtime() == null){
			task_detail_time.setText("");
		}else{
			task_detail_time.setText(info.getEndtime());
		}
		cell_title_name.setText(typeStr+"任务详情");
		task_detail_name.setText(info.getRenderName());
		task_detail_number.setText(info.getCardOutNo());
		// A null or empty amount displays as 无 (none) instead of being formatted to two decimals.
		if(info.getPublicAmount() != null && !"".equals(info.getPublicAmount())){
			task_detail_pub.setText(com.galvonex.utils.MyPublic.convertTwo(info.getPublicAmount()));
		}else{
			task_detail_pub.setText("无");
		}
		if(info.getPrivateAmount() != null && !"".equals(info.getPrivateAmount())){
			task_detail_private.setText(com.galvonex.utils.MyPublic.convertTwo(info.getPrivateAmount()));
		}else{
			task_detail_private.setText("无");
		}
		if("2".equals(info.getGender())){
			card_task_detail_sex.setImageResource(R.drawable.personal_icon);
		}else{
			card_task_detail_sex.setImageResource(R.drawable.personal_man_icon);
		}
		
		task_detail_date.setText(info.getAddtime());
		// An unknown pay type gives null from the map, which the TextView shows as empty.
		task_detail_pay.setText(MyStaticData.payWayMap.get(info.getPayType()));
		
		fillStatus();
	}
	private void getData(){
		String url = MyUrl.card_task_detail_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", task_id);
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				String data = json.optString("data");
				info = gson.fromJson(data, CardTaskInfo.class);
				// The status is parsed once per load, and both fillStatus and the cancel button
				// read it later.
				status_temp = com.galvonex.utils.MyPublic.stringToInt(info.getStatus());
				fillData();
			}
			
			@Override
			public void error(String msg, int code) {
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database helper opened in onCreate is closed here when the screen is destroyed.
		dbManager.closeDB();
	}
}
