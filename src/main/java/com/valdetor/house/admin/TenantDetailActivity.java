/*
 * Shows one tenant's profile together with the houses and cards linked to them, reloading all of
 * it from the detail endpoint on every resume. onCreate reads tenant_id and entry_temp and wires
 * the views, then renderInfor fetches the data. Its callback has fillData write the profile text
 * and rebuilds the two in-memory lists, which HouseCardAdapter instances display once created and
 * are notified about on later loads. Taps open the edit form (TenantAddActivity in mode 1), house
 * adding, card selection or card details, or dial the phone number shown.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.NoScrollListview;
import com.valdetor.house.admin.adapter.HouseCardAdapter;
import com.valdetor.house.admin.bean.HouseCardInfo;
import com.valdetor.house.admin.bean.HouseInfo;
import com.valdetor.house.admin.bean.TenantInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyHttpConn.OnResponseListener;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenantDetailActivity extends BaseActivity {

	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;

	private NoScrollListview tenant_detail_house_list, tenant_detail_card_list;
	private TextView tenant_detail_addhouse, tenant_detail_addcard;
	private TextView tenant_detail_edit, tenant_detail_name, tenant_detail_sex,
			tenant_detail_phone;
	private TextView tenant_detail_id, tenant_detail_appid,
			tenant_detail_remark;
	private TextView tenant_detail_date;

	private ImageView tenant_detail_personal_icon;
	private Gson gson;
	private Intent intent;
	private List<HouseCardInfo> houseInfoList;
	private HouseCardAdapter houseAdapter;
	private List<HouseCardInfo> cardInfoList;
	private HouseCardAdapter cardAdapter;

	private String tenant_id;
	private TenantInfo info;

	/**
	 * True until the first successful load and false for every reload after it; renderInfor passes
	 * it to MyHttpConn.
	 */
	private boolean isFrist = true;
	/**
	 * Changes only the title chosen in initTitle.
	 */
	private int entry_temp = 0;  //0代表房客信息、1代表完善租房信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tenant_detail);
		isFrist = true;
		intent = getIntent();
		entry_temp = intent.getIntExtra("entry_temp", 0);
		tenant_id = intent.getStringExtra("tenant_id");
		gson = new Gson();
		// Both lists exist before any load, so the adapters created later always receive non-null
		// lists.
		houseInfoList= new ArrayList<HouseCardInfo>();
		cardInfoList = new ArrayList<HouseCardInfo>();
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, returning from the edit, house or card screens shows
		// whatever changed on the server.
		renderInfor();
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		if (entry_temp == 0) {
			cell_title_name.setText("房客信息");
		}else if ( entry_temp == 1) {
			cell_title_name.setText("完善租房信息");
		}
		cell_title_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		tenant_detail_edit = findViewById(R.id.tenant_detail_edit);
		tenant_detail_name = findViewById(R.id.tenant_detail_name);
		tenant_detail_phone = findViewById(R.id.tenant_detail_phone);
		tenant_detail_sex = findViewById(R.id.tenant_detail_sex);
		tenant_detail_id = findViewById(R.id.tenant_detail_id);
		tenant_detail_appid = findViewById(R.id.tenant_detail_appid);
		tenant_detail_remark = findViewById(R.id.tenant_detail_remark);
		tenant_detail_date = findViewById(R.id.tenant_detail_date);
		tenant_detail_addhouse = findViewById(R.id.tenant_detail_addhouse);
		tenant_detail_addcard = findViewById(R.id.tenant_detail_addcard);

		tenant_detail_personal_icon = findViewById(R.id.tenant_detail_personal_icon);

		tenant_detail_house_list = findViewById(R.id.tenant_detail_house_list);
		tenant_detail_card_list = findViewById(R.id.tenant_detail_card_list);

		tenant_detail_edit.setOnClickListener(onclick);
		tenant_detail_addhouse.setOnClickListener(onclick);
		tenant_detail_addcard.setOnClickListener(onclick);
		tenant_detail_phone.setOnClickListener(onclick);

		tenant_detail_house_list
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		tenant_detail_card_list
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes cardInfoList directly, so the list must match what the
						// adapter shows.
						if (cardInfoList.size()>0) {
							Intent intent = new Intent();
							intent.setClass(TenantDetailActivity.this, CardDetailActivity.class);
							intent.putExtra("card_id", cardInfoList.get(position).getId());
							startActivity(intent);
							overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
									com.galvonex.mylibrary.R.anim.push_right_out);
						}
					}
				});
	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tenant_detail_edit:
				Intent intent = new Intent();
				intent.setClass(TenantDetailActivity.this,
						TenantAddActivity.class);
				intent.putExtra("tenant_id", tenant_id);
				// Mode 1 makes TenantAddActivity load this tenant and save through the update URL,
				// and its onResume here then shows the result.
				intent.putExtra("entry_temp", 1);
				startActivity(intent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.tenant_detail_phone:
				// Dials the displayed text, so a tap does nothing until the details have loaded
				// and filled the field.
				String phone = tenant_detail_phone.getText().toString().trim();
				if (!"".equals(phone)) {
					callPhone(phone);
				}
				break;
			case R.id.tenant_detail_addhouse:
				Intent intent1 = new Intent();
				intent1.setClass(TenantDetailActivity.this,
						HouseAddActivity.class);
				intent1.putExtra("tenant_id", tenant_id);
				startActivity(intent1);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.tenant_detail_addcard:
				Intent intent2 = new Intent();
				intent2.setClass(TenantDetailActivity.this,
						RecardSelectActivity.class);
				intent2.putExtra("tenant_id", tenant_id);
				// The name is the one shown, which stays empty until the details have loaded.
				intent2.putExtra("tenant_name", tenant_detail_name.getText().toString());
				startActivity(intent2);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The adapter holds houseInfoList itself, so the list is refilled in place rather than replaced,
	 * and later calls only notify. The third argument is 0 for houses and 1 for cards.
	 */
	private void initHouseAdapter() {
		if (houseAdapter == null) {
			houseAdapter = new HouseCardAdapter(TenantDetailActivity.this, houseInfoList, 0, tenant_id);
			tenant_detail_house_list.setAdapter(houseAdapter);
		} else {
			houseAdapter.notifyDataSetChanged();
		}
	}

	private void initCardAdapter() {
		if (cardAdapter == null) {
			cardAdapter = new HouseCardAdapter(TenantDetailActivity.this, cardInfoList, 1, tenant_id);
			tenant_detail_card_list.setAdapter(cardAdapter);
		} else {
			cardAdapter.notifyDataSetChanged();
		}
	}

	private void renderInfor() {
		String api = MyUrl.render_detail_url;
		Map<String, String> map = new HashMap<String, String>();
		map.put("renderId", tenant_id);
		// Requests by renderId, the same value other screens receive as tenant_id.
		new MyHttpConn(this,isFrist)
				.getData(api, map, new OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						isFrist = false;
						JSONObject data = json.optJSONObject("data");
						info = gson.fromJson(data.toString(),
								TenantInfo.class);
						fillData();
						// Clearing before refilling makes a reload replace the entries instead of
						// appending to the previous ones.
						houseInfoList.clear();
						cardInfoList.clear();
						JSONArray houseList = data.optJSONArray("houseList");
						if (houseList!=null) {
							int num = houseList.length();
							for (int i = 0; i < num; i++) {
								String gsonStr = houseList.optString(i);
								HouseInfo hInfo = gson.fromJson(gsonStr, HouseInfo.class);
								HouseCardInfo houseInfo = new HouseCardInfo();
								houseInfo.setId(hInfo.getId());
								// The label joins city and county directly, then village, house
								// and name with two spaces between each; a null part appears as
								// the text "null" under Java string concatenation.
								houseInfo.setName(hInfo.getCityName()+hInfo.getCountyName()+"  "+hInfo.getVillageName()+"  "+hInfo.getHouseName()+"  "+hInfo.getName());
								houseInfo.setType(hInfo.getType());
								houseInfoList.add(houseInfo);
							}
						}
						// Runs even when houseList is absent, so an empty list still gets its
						// adapter or a notify that blanks the old rows.
						initHouseAdapter();
						JSONArray cardList = data.optJSONArray("cardList");
						if (cardList!=null) {
							int num = cardList.length();
							for (int i = 0; i < num; i++) {
								// Cards are read from raw JSON instead of Gson: cardId becomes the
								// id and outCode the shown name, with optString giving "" for a
								// missing key.
								JSONObject obj = cardList.optJSONObject(i);
								HouseCardInfo cardInfo = new HouseCardInfo();
								cardInfo.setId(obj.optString("cardId"));
								cardInfo.setName(obj.optString("outCode"));
								cardInfoList.add(cardInfo);
							}
						}
						initCardAdapter();
					}

					@Override
					public void error(String error, int status) {

					}
				});
	}

	private void fillData() {
		tenant_detail_name.setText(info.getRealname());
		tenant_detail_phone.setText(info.getMobile());
		tenant_detail_sex.setText("性别："
				+ MyStaticData.sexMap.get(info.getGender()));
		tenant_detail_id.setText("身份证件：" + info.getIdNumber());
		tenant_detail_appid.setText("房客APP账号：" + info.getLoginCode());
		tenant_detail_date.setText("入住时间：" + info.getAddtime());
		String remark ;
		// Only the remark has a fallback; the other fields print exactly what the response holds.
		if (info.getRemark() == null) {
			remark = "无";
		}else{
			remark = info.getRemark();
		}
		tenant_detail_remark.setText("备注信息："+remark);
		// "2" gives one icon and any other code, including a missing one, gives the other,
		// matching the 1 or 2 values TenantAddActivity sends.
		if ("2".equals(info.getGender())) {
			tenant_detail_personal_icon.setImageResource(R.drawable.personal_icon);
		}else{
			tenant_detail_personal_icon.setImageResource(R.drawable.personal_man_icon);
		}
		
	}
}
