/*
 * Collects a tenant's name, phone, ID number, app account and remark, and posts them either as a
 * new tenant or as an update to an existing one. The entry_temp and tenant_id intent extras are
 * read in onCreate and decide both the title and which endpoint addTenant uses. In edit mode,
 * onResume calls getTenantDetail, whose callback parses the tenant into info and has fillData copy
 * it into the form. sex_temp is shared by the toggle rows, fillData and addTenant, and the two
 * radio images always mirror it. After a successful save, mode 0 opens the detail screen for the
 * new tenant, mode 2 returns a result code, and every mode then finishes.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.TenantInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyHttpConn.OnResponseListener;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TenantAddActivity extends BaseActivity {

	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;

	private TextView tenant_add_date, tenant_add_prase;
	private EditText tenant_add_name, tenant_add_phone, tenant_add_id,
			tenant_add_appid, tenant_add_remark;
	private View tenant_add_sex_man, tenant_add_sex_girl;
	private ImageView tenant_add_sex_man_radio, tenant_add_sex_girl_radio;

	private Intent intent;
	private Gson gson;

	private String tenant_id;
	private TenantInfo info;
	/**
	 * 0 selects the first sex option and 1 the second; addTenant sends sex_temp + 1, so the server
	 * sees 1 or 2, the same codes fillData reads back.
	 */
	private int sex_temp = 0;
	private int entry_temp = 0;  //0、2代表添加房客，1代表编辑已有房客

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_add);
		gson = new Gson();
		intent = getIntent();
		// A missing extra falls back to 0, which is add mode.
		entry_temp = intent.getIntExtra("entry_temp", 0);
		tenant_id = intent.getStringExtra("tenant_id");
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so coming back to this screen reloads the
		// server copy over any unsaved edits in the fields.
		if (entry_temp == 1) {
			getTenantDetail();
		}
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_sure.setVisibility(View.VISIBLE);
		// A value other than 0, 1 or 2 leaves the title as the layout defines it.
		if (entry_temp == 0 || entry_temp == 2) {
			cell_title_name.setText("添加房客");
		} else if (entry_temp == 1){
			cell_title_name.setText("房客编辑");
		}
		cell_title_sure.setText("保存");

		cell_title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addTenant();
			}
		});
	}

	private void initView() {
		tenant_add_name = findViewById(R.id.tenant_add_name);
		tenant_add_phone = findViewById(R.id.tenant_add_phone);
		tenant_add_id = findViewById(R.id.tenant_add_id);
		tenant_add_appid = findViewById(R.id.tenant_add_appid);
		tenant_add_remark = findViewById(R.id.tenant_add_remark);

		tenant_add_sex_man = findViewById(R.id.tenant_add_sex_man);
		tenant_add_sex_girl = findViewById(R.id.tenant_add_sex_girl);
		tenant_add_sex_man_radio = findViewById(R.id.tenant_add_sex_man_radio);
		tenant_add_sex_girl_radio = findViewById(R.id.tenant_add_sex_girl_radio);

		tenant_add_date = findViewById(R.id.tenant_add_date);
		tenant_add_prase = findViewById(R.id.tenant_add_prase);

		tenant_add_sex_man.setOnClickListener(onclick);
		tenant_add_sex_girl.setOnClickListener(onclick);
		tenant_add_prase.setOnClickListener(onclick);
	}

	/**
	 * One handler serves the two sex rows and the button that copies the phone number into the app
	 * account field.
	 */
	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tenant_add_sex_man:
				// Images are redrawn only when the choice changes; tapping the row that is already
				// selected does nothing.
				if (sex_temp != 0) {
					sex_temp = 0;
					tenant_add_sex_man_radio
							.setImageResource(R.drawable.selected);
					tenant_add_sex_girl_radio
							.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.tenant_add_sex_girl:
				if (sex_temp != 1) {
					sex_temp = 1;
					tenant_add_sex_girl_radio
							.setImageResource(R.drawable.selected);
					tenant_add_sex_man_radio
							.setImageResource(R.drawable.selectno);
				}
				break;
			case R.id.tenant_add_prase:
				// 用手机号码作为房客APP账号
				String key = tenant_add_phone.getText().toString().trim();
				// A blank phone field leaves whatever account text is already there.
				if (!"".equals(key)) {
					tenant_add_appid.setText(key);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Checks run in order and stop at the first failure, showing a single toast: name, phone
	 * present, phone exactly 11 characters (a 10-character entry fails), then app account; ID
	 * number and remark are optional.
	 */
	private void addTenant() {
		String name = tenant_add_name.getText().toString().trim();
		String phone = tenant_add_phone.getText().toString().trim();
		String idCard = tenant_add_id.getText().toString().trim();
		String loginCode = tenant_add_appid.getText().toString().trim();
		String remark = tenant_add_remark.getText().toString().trim();
		if ("".equals(name)) {
			ToastView.setToasd(TenantAddActivity.this, "请输入姓名");
		} else if ("".equals(phone)) {
			ToastView.setToasd(TenantAddActivity.this, "请输入手机号码");
		} else if (phone.length() != 11) {
			ToastView.setToasd(TenantAddActivity.this, "请输入正确的手机号码");
		} else if ("".equals(loginCode)) {
			ToastView.setToasd(TenantAddActivity.this, "请输入房客APP账号");
		} else {
			String url ;
			Map<String, String> map = new HashMap<String, String>();
			// A blank ID number is left out of the request entirely instead of being sent empty,
			// while remark is always sent, possibly as "".
			if (!"".equals(idCard)) {
				map.put("idNumber", idCard);
			}
			// Edit mode posts to the update URL and adds the tenant id; modes 0 and 2 post to the
			// add URL without one.
			if (entry_temp == 1) {
			    url = MyUrl.update_render_url;
				map.put("id", tenant_id);
			}else{
				url = MyUrl.add_render_url;
			}
			map.put("realname", name);
			map.put("mobile", phone);
			// For example, with the second option chosen, sex_temp is 1 and "2" is sent.
			map.put("gender", (sex_temp + 1) + "");
			map.put("loginCode", loginCode);
			map.put("remark", remark);
			new MyHttpConn(this).postData(url, map,
					new OnResponseListener() {

						@Override
						public void success(JSONObject json) {
							// The new tenant's id is taken from the response's data object and
							// handed to the detail screen.
							if (entry_temp == 0) {
								JSONObject data = json.optJSONObject("data");
								Intent intent = new Intent();
								intent.setClass(TenantAddActivity.this,
										TenantDetailActivity.class);
								intent.putExtra("entry_temp", 1);
								intent.putExtra("tenant_id",
										data.optString("id"));
								startActivity(intent);
							}
							if (entry_temp == 2) {
								// Mode 2 reports back to its caller with result code 1034, while
								// mode 1 only finishes.
								setResult(1034, new Intent());
							}
							finishActivity();
						}

						@Override
						public void error(String error, int status) {

						}
					});
		}

	}

	/**
	 * Fetches the tenant by tenant_id with a GET; on success the data object is parsed with Gson,
	 * and on error the form is left as it is.
	 */
	private void getTenantDetail() {
		String api = MyUrl.render_infor_url;
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", tenant_id);
		new MyHttpConn(this).getData(api, map,
				new OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						JSONObject data = json.optJSONObject("data");
						info = gson.fromJson(data.toString(),
								TenantInfo.class);
						fillData();
					}

					@Override
					public void error(String error, int status) {

					}
				});
	}

	private void fillData() {
		tenant_add_name.setText(info.getRealname());
		// Gender "1" selects the first option, and any other value, including null, selects the
		// second, so sex_temp matches what a later save will send.
		if ("1".equals(info.getGender())) {
			sex_temp = 0;
			tenant_add_sex_man_radio.setImageResource(R.drawable.selected);
			tenant_add_sex_girl_radio.setImageResource(R.drawable.selectno);
		} else {
			sex_temp = 1;
			tenant_add_sex_girl_radio.setImageResource(R.drawable.selected);
			tenant_add_sex_man_radio.setImageResource(R.drawable.selectno);
		}
		tenant_add_phone.setText(info.getMobile());
		tenant_add_id.setText(info.getIdNumber());
		tenant_add_appid.setText(info.getLoginCode());
		tenant_add_remark.setText(info.getRemark());
	}
}
