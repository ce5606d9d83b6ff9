/*
 * Displays read-only details of one terminal taken from the "operate_detail" extra. operater_type
 * decides the type label and whether operater_detail_ll is shown. onCreate must call initTitle,
 * initView and fillData in that order: the title reads info, and fillData needs the views bound by
 * initView. The sale and job rows open OperateBillActivity and OperateAwakenActivity, passing the
 * terminal id. Child screens open with a right-push animation, and back closes this one with a
 * left-push.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.OperateInfo;

public class OperaterDetailActivity extends BaseActivity{
	
	private TextView operate_detail_name;
	private TextView operate_detail_status;
	private TextView operate_detail_wifi;
	private TextView operate_detail_addr;
	private TextView operate_detail_state;
	private View operate_detail_sale;
	private View operate_detail_job;
	private View operater_detail_ll;
	private View operate_detail_warning;
	private int operater_type;
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private Intent intent;
	private OperateInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operater_detail);
		intent = getIntent();
		info = (OperateInfo)intent.getSerializableExtra("operate_detail");
		// A missing "operater_type" extra defaults to 0, which fillData treats as the billing
		// terminal, with operater_detail_ll visible.
		operater_type = intent.getIntExtra("operater_type", 0);
		initTitle();
		initView();
		fillData();
	}
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText(info.getName()+"详情");
		cell_title_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	private void initView(){
		operate_detail_name = findViewById(R.id.operate_detail_name);
		operate_detail_status = findViewById(R.id.operate_detail_status);
		operate_detail_wifi = findViewById(R.id.operate_detail_wifi);
		operate_detail_addr = findViewById(R.id.operate_detail_addr);
		operate_detail_state = findViewById(R.id.operate_detail_state);
		operate_detail_sale = findViewById(R.id.operate_detail_sale);
		operate_detail_job = findViewById(R.id.operate_detail_job);
		operater_detail_ll = findViewById(R.id.operater_detail_ll);
		operate_detail_warning = findViewById(R.id.operate_detail_warning);
		
		operate_detail_sale.setOnClickListener(onclick);
		operate_detail_job.setOnClickListener(onclick);
	}
	private void fillData(){
		operate_detail_name.setText(info.getName());
		// Any value other than 0 shows the recharge label and hides operater_detail_ll.
		if(operater_type==0){
			operate_detail_status.setText("智能计费终端");
			operater_detail_ll.setVisibility(View.VISIBLE);
		}else{
			operate_detail_status.setText("自助充值终端");
			operater_detail_ll.setVisibility(View.GONE);
		}
		operate_detail_wifi.setText(info.getNo());
		// The address is built only when the house name is non-null and non-empty. For example,
		// city A, county B, village C, house D and no room give "A  B  CD（整租）", since village and
		// house are joined with no space.
		if(info.getHouseName()!=null&&!"".equals(info.getHouseName())){
			String addr = info.getCityName()+"  "+info.getCountyName()+"  "+info.getVillageName()+info.getHouseName();
			// Only a null room name counts as a whole rental; an empty room string still takes the
			// sub-let branch, appending two spaces and the suffix.
			if(info.getRoomName()==null){
				addr += "（整租）";
			}else{
				addr += "  "+info.getRoomName()+"（分租）";
			}
			operate_detail_addr.setText(addr);
		}else{
			operate_detail_addr.setText("-- --");
		}
		// Only flag "0" shows the abnormal state and the warning view; any other value, including
		// null, shows normal.
		if("0".equals(info.getFlag())){
			operate_detail_state.setText("设备异常");
			operate_detail_state.setTextColor(getResources().getColor(R.color.main_color));
			operate_detail_warning.setVisibility(View.VISIBLE);
		}else{
			operate_detail_state.setText("设备正常");
			operate_detail_state.setTextColor(getResources().getColor(R.color.main_text6));
			operate_detail_warning.setVisibility(View.GONE);
		}
	}
	private OnClickListener onclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operate_detail_sale://售电流水
				Intent billIntent = new Intent();
				billIntent.setClass(OperaterDetailActivity.this, OperateBillActivity.class);
				// Both child screens receive the same "operate_id" extra from info.getId().
				billIntent.putExtra("operate_id", info.getId());
				startActivity(billIntent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.operate_detail_job://工作记录
				Intent awakenIntent = new Intent();
				awakenIntent.setClass(OperaterDetailActivity.this, OperateAwakenActivity.class);
				awakenIntent.putExtra("operate_id", info.getId());
				startActivity(awakenIntent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};
}
