/*
 * Runs the tenant edit screen. onCreate inflates the layout, then initTitle wires the title bar
 * and initView binds the form fields. initView also routes the two sex options, the date view and
 * the copy view to one shared listener. The chosen sex is held in sex_temp and shown by swapping
 * the images of the two radio views. Back closes the screen with a slide animation.
 */
package com.valdetor.house.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

public class TenantEditActivity extends BaseActivity{
	private ImageView cell_title_back,cell_title_commit;
	private TextView cell_title_name,cell_title_sure;
	
	private EditText tenant_edit_name,tenant_edit_id,tenant_edit_remark;
	private EditText tenant_edit_phone,tenant_edit_appid;
	private View tenant_edit_sex_man,tenant_edit_sex_girl;
	private ImageView tenant_edit_sex_man_radio,tenant_edit_sex_girl_radio;
	private TextView tenant_edit_date,tenant_edit_prase;
	
	/**
	 * 0 means the man option and 1 the girl option, starting at 0. The listener only redraws the
	 * radio images when the value changes, so tapping the option already chosen does nothing.
	 */
	private int sex_temp=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_edit);
		// Both init methods must run after setContentView, because every findViewById lookup
		// searches the layout it inflated.
		initTitle();
		initView();
	}
	private void initTitle(){
		cell_title_back=findViewById(R.id.cell_title_back);
		cell_title_commit=findViewById(R.id.cell_title_commit);
		cell_title_name=findViewById(R.id.cell_title_name);
		cell_title_sure=findViewById(R.id.cell_title_sure);
		cell_title_sure.setVisibility(View.VISIBLE);
		cell_title_name.setText("房客编辑");
		cell_title_sure.setText("保存");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so the closing uses the library's push-left
				// animations instead of the platform default.
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	private void initView(){
		tenant_edit_name=findViewById(R.id.tenant_edit_name);
		tenant_edit_phone=findViewById(R.id.tenant_edit_phone);
		tenant_edit_id=findViewById(R.id.tenant_edit_id);
		tenant_edit_appid=findViewById(R.id.tenant_edit_appid);
		tenant_edit_remark=findViewById(R.id.tenant_edit_remark);
		
		tenant_edit_sex_man=findViewById(R.id.tenant_edit_sex_man);
		tenant_edit_sex_girl=findViewById(R.id.tenant_edit_sex_girl);
		tenant_edit_sex_man_radio=findViewById(R.id.tenant_edit_sex_man_radio);
		tenant_edit_sex_girl_radio=findViewById(R.id.tenant_edit_sex_girl_radio);
		
		tenant_edit_date=findViewById(R.id.tenant_edit_date);
		tenant_edit_prase=findViewById(R.id.tenant_edit_prase);
		
		tenant_edit_sex_man.setOnClickListener(onclick);
		tenant_edit_sex_girl.setOnClickListener(onclick);
		tenant_edit_date.setOnClickListener(onclick);
		tenant_edit_prase.setOnClickListener(onclick);
	}
	/**
	 * One listener serves all four clickable views and dispatches on the view id. The date view
	 * has no case of its own, so it falls to default and does nothing here.
	 */
	private View.OnClickListener onclick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tenant_edit_sex_girl:
				if(sex_temp!=1){
					sex_temp=1;
					tenant_edit_sex_girl_radio.setImageResource(R.drawable.selected);
					tenant_edit_sex_man_radio.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.tenant_edit_sex_man:
				if(sex_temp!=0){
					sex_temp=0;
					tenant_edit_sex_man_radio.setImageResource(R.drawable.selected);
					tenant_edit_sex_girl_radio.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.tenant_edit_prase:
				// copy the phone number into the app account field
				String appid=tenant_edit_phone.getText().toString().trim();
				// The phone text is trimmed first, so a field holding only spaces counts as blank.
				// In that case the account field keeps whatever it already held instead of being
				// cleared.
				if(!"".equals(appid)){
					tenant_edit_appid.setText(appid);
				}
				break;
			default:
				break;
			}
		}
	};
}
