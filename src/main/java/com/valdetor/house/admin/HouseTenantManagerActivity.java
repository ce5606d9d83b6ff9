/*
 * Lists the tenants of one room, or of a whole-rent house, in a pull-to-refresh list, and opens a
 * screen for adding a tenant. The house id, type and room id and name come from intent extras.
 * Both onResume and the helper's pull callback call getHouseTenantList, which maps each entry with
 * Gson into infoList and then creates or refreshes the adapter. Because onResume reloads page 1,
 * the list is refreshed after the add screen returns.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.HouseTenantManagerAdapter;
import com.valdetor.house.admin.bean.HouseTenantInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseTenantManagerActivity extends BaseActivity {

	private PullListViewHelper helper;
	private View house_tenant_manager_pull;
	private TextView house_tenant_manager_add;
	private HouseTenantManagerAdapter adapter;
	/**
	 * Backing list shared with the adapter; page 1 replaces its contents and later pages append to
	 * it.
	 */
	private List<HouseTenantInfo> infoList;

	private Gson gson;

	private Intent intent;
	private ImageView cell_title_back;
	private TextView cell_title_sure;
	private TextView cell_title_name;
	private ImageView cell_title_commit;
	// house_id 房屋ID
	private String house_id;
	private String room_id;
	// room_name 房间名称
	private String room_name;
	private String house_type;// 1按间出租，其他为整租

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_tenant_manager);
		infoList = new ArrayList<HouseTenantInfo>();
		intent = getIntent();
		house_id = intent.getStringExtra("house_id");
		house_type = intent.getStringExtra("house_type");
		room_id = intent.getStringExtra("room_id");
		room_name = intent.getStringExtra("room_name");
		gson = new Gson();
		initTitle();
		initView();
		initPull();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getHouseTenantList(1);
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		// Only type "1" shows the room name; every other type, including null, shows the
		// whole-rent label.
		if ("1".equals(house_type)) {
			cell_title_name.setText(room_name);
		} else {
			cell_title_name.setText("整租");
		}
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
		house_tenant_manager_add = findViewById(R.id.house_tenant_manager_add);
		house_tenant_manager_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras entry_temp 1 and request code 1024 go to ManagerTenantActivity.
				// room_id is added only when it is non-empty, so a whole-rent house passes only
				// the house id.
				Intent intentC = new Intent();
				intentC.setClass(HouseTenantManagerActivity.this,
						ManagerTenantActivity.class);
				intentC.putExtra("entry_temp", 1);
				intentC.putExtra("house_id", house_id);
				if (room_id != null && !"".equals(room_id)) {
					intentC.putExtra("room_id", room_id);
				}
				startActivityForResult(intentC, 1024);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}
		});
	}

	private void initPull() {
		house_tenant_manager_pull = findViewById(R.id.house_tenant_manager_pull);

		helper = new PullListViewHelper(this, house_tenant_manager_pull) {

			@Override
			public void updateData(int page) {
				getHouseTenantList(page);
			}

			@Override
			public void OnItemClick(int position) {

			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg,
				DisplayUtil.dip2px(HouseTenantManagerActivity.this, 8.0F),
				R.color.main_bg);
		helper.setEmptyText("暂无房客");
		helper.setImageIcon(R.drawable.tenant_bg_icon);
	}

	// 初始化适配器
	private void initAdapter() {
		if (adapter == null) {
			// room_id is handed to the adapter and may be null for a whole-rent house.
			adapter = new HouseTenantManagerAdapter(
					HouseTenantManagerActivity.this, infoList, room_id);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取房客列表
	private void getHouseTenantList(final int page) {
		String url = MyUrl.house_get_tenant_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("houseId", house_id);
		// roomId is left out when it is null or empty, so the server is queried by house alone.
		if (room_id != null && !"".equals(room_id)) {
			params.put("roomId", room_id);
		}
		params.put("pageNo", page + "");
		// The helper's page counter is reset so that later pull-ups continue from the first page.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(HouseTenantManagerActivity.this).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						helper.setRefreshComplete();
						if (page == 1) {
							infoList.clear();
						}
						int lent = 0;
						JSONArray data = json.optJSONArray("data");
						if (data != null) {
							lent = data.length();
							for (int i = 0; i < lent; i++) {
								// optString returns each element's JSON text, which Gson maps onto
								// a new HouseTenantInfo.
								String gsonStr = data.optString(i);
								infoList.add(gson.fromJson(gsonStr,
										HouseTenantInfo.class));
							}
						}
						// The empty view depends on the accumulated list; the finish footer
						// appears when this page returned at most pageNum rows.
						if (infoList.size() == 0) {
							helper.setEmptyShow();
						} else {
							helper.setEmptyDismiss();
							if (lent <= MyStaticData.pageNum) {
								helper.setFinishShow();
							} else {
								helper.setFinishDismiss();
							}
						}
						initAdapter();
					}

					@Override
					public void error(String msg, int code) {
						// On failure only the pull indicator stops; the list already shown is
						// kept.
						helper.setRefreshComplete();
					}

				});
	}
}
