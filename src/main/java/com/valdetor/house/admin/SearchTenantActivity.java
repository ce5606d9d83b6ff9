/*
 * The incoming intent gives entry_temp and, for binding, house_id and room_id. The search button
 * hides the keyboard and loads page 1. PullListViewHelper calls updateData for refresh and further
 * pages, and OnItemClick for row taps. searchList builds TenantInfo rows with Gson, adds an
 * address from each tenant's houseList, and fills infoList, which the adapter shares. A row tap
 * then opens, binds or returns that tenant, depending on entry_temp.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.TenantAdapter;
import com.valdetor.house.admin.bean.TenantInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.KeyBoardUtils;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索房客. entry_temp 与 ManagerTenantActivity 的模式相差2：0(租客页)和2(在租房客)打开房客详情，
 * 3(选择入住房客)把房客绑定到房屋/房间并返回1053，5(选择持卡房客)返回房客id和姓名(1056)
 */
public class SearchTenantActivity extends BaseActivity {

	private TextView cell_title_name;
	private ImageView cell_title_back;

	private EditText search_tenant_edit;
	private TextView search_tenant_button;
	private View search_tenant_pull;
	private PullListViewHelper helper;
	private TenantAdapter adapter;
	/**
	 * The same list object the adapter shows, so clearing or appending here and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<TenantInfo> infoList;

	private Gson gson;
	/**
	 * Defaults to 0 when the caller sets no mode.
	 */
	private int entry_temp;
	/**
	 * room_id stays null when a whole house, not a room, is being filled.
	 */
	private String house_id, room_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tenant);

		gson = new Gson();
		infoList = new ArrayList<TenantInfo>();
		Intent intent = getIntent();
		entry_temp = intent.getIntExtra("entry_temp", 0);
		house_id = intent.getStringExtra("house_id");
		room_id = intent.getStringExtra("room_id");

		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_name.setText("搜索房客");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		search_tenant_edit = findViewById(R.id.search_tenant_edit);
		search_tenant_button = findViewById(R.id.search_tenant_button);
		search_tenant_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(search_tenant_edit, mContent);
				searchList(1);
			}
		});
		initPull();
	}

	private void initPull() {
		search_tenant_pull = findViewById(R.id.search_tenant_pull);
		helper = new PullListViewHelper(this, search_tenant_pull) {
			@Override
			public void updateData(int page) {
				searchList(page);
			}

			@Override
			public void OnItemClick(int position) {
				TenantInfo info = infoList.get(position);
				if (entry_temp == 3) {
					// Binding finishes the screen only after the server accepts it.
					addTenant(info.getId());
				} else if (entry_temp == 5) {
					Intent intentC = new Intent();
					intentC.putExtra("tenant_id", info.getId());
					intentC.putExtra("tenant_name", info.getRealname());
					// Returns id and name under result 1056 for the caller's onActivityResult.
					setResult(1056, intentC);
					finishActivity();
				} else {
					Intent intent = new Intent();
					intent.putExtra("tenant_id", info.getId());
					startIntent(intent, TenantDetailActivity.class);
				}
			}
		};
		// BOTH allows pull-down refresh and pull-up loading of the next page.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		// Rows are split by an 8 dp divider in the background colour.
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8.0F), R.color.main_bg);
		helper.setEmptyText("没有找到房客");
		helper.setImageIcon(R.drawable.tenant_bg_icon);
	}

	/**
	 * 按姓名或手机号码搜索房客，分页
	 */
	private void searchList(final int page) {
		String keyword = search_tenant_edit.getText().toString().trim();
		if ("".equals(keyword)) {
			// Ends any pull animation even though nothing is requested; the current list is left
			// as it is.
			helper.setRefreshComplete();
			ToastView.setToasd(this, "请输入房客姓名或手机号码");
			return;
		}
		// 在租房客只搜在租的
		String url = entry_temp == 2 ? MyUrl.render_using_url : MyUrl.select_render_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		params.put("pageNo", page + "");
		if (page == 1) {
			// A new search resets the helper's page counter, so pull-up continues from page 2.
			helper.setPage(1);
		}
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				helper.setRefreshComplete();
				JSONObject data = json.optJSONObject("data");
				if (page == 1) {
					// Only page 1 replaces the rows; later pages append.
					infoList.clear();
				}
				JSONArray datas = data.optJSONArray("datas");
				// A missing datas array counts as an empty page.
				int lent = datas == null ? 0 : datas.length();
				for (int i = 0; i < lent; i++) {
					JSONObject gJson = datas.optJSONObject(i);
					TenantInfo tenantInfo = gson.fromJson(gJson.toString(), TenantInfo.class);
					// 地址与房客列表相同：取最后一套房屋
					JSONArray houseList = gJson.optJSONArray("houseList");
					// Placeholders for tenants without houses; the "0" house id stands in for no
					// house.
					tenantInfo.setAddress("----" + "  " + "----");
					tenantInfo.setHouseId("0");
					// Each house overwrites the last, so for houses A then B the row shows B's
					// address and id; type 1 adds the room name in brackets, anything else adds
					// "(整租)".
					for (int j = 0; houseList != null && j < houseList.length(); j++) {
						JSONObject jsonObj = houseList.optJSONObject(j);
						String address = jsonObj.optString("countyName") + "  " + jsonObj.optString("villageName") + "  "
								+ jsonObj.optString("houseName");
						address += jsonObj.optInt("type") == 1 ? "(" + jsonObj.optString("name") + ")" : "(整租)";
						tenantInfo.setAddress(address);
						tenantInfo.setHouseId(jsonObj.optString("id"));
					}
					infoList.add(tenantInfo);
				}
				if (infoList.size() == 0) {
					helper.setEmptyShow();
				} else {
					helper.setEmptyDismiss();
					// The end footer is hidden only when this page had more than
					// MyStaticData.pageNum rows and pageNo is not totalPage; otherwise it is
					// shown.
					if (lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage")) {
						helper.setFinishDismiss();
					} else {
						helper.setFinishShow();
					}
				}
				// The adapter is created on the first result and reused afterwards, since it holds
				// infoList itself.
				if (adapter == null) {
					adapter = new TenantAdapter(mContent, infoList);
					helper.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void error(String msg, int code) {
				// A failed request only stops the refresh; rows and page counter stay as they
				// were.
				helper.setRefreshComplete();
			}
		});
	}

	// 绑定房客到房屋/房间
	private void addTenant(final String render_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("houseId", house_id);
		params.put("renderId", render_id);
		// roomId is sent only for room rentals; without it the tenant is bound to the whole house.
		if (room_id != null) {
			params.put("roomId", room_id);
		}
		new MyHttpConn(this).postData(MyUrl.add_render_house_url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				Intent intentA = new Intent();
				intentA.putExtra("tenant_id", render_id);
				// Result 1053 carries the bound tenant's id back to the caller.
				setResult(1053, intentA);
				finishActivity();
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}
}
