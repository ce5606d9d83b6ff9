/*
 * Android screen that lists tenants page by page, filtered by a county, a village and a house
 * chosen from one shared drop-down ListView, and acts on a tapped tenant according to the
 * entry_temp extra. Each onResume reloads the county and village tree through selectCity and the
 * first tenant page through getRenderList. The picker's item handler writes countyId, villageId
 * and houseId, and getRenderList reads them to build its request. cate_temp decides which list the
 * picker shows, and every picker position indexes that same list, whose entry 0 is a "全部" item
 * with id "0" once loaded.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.adapter.TenantAdapter;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.TenantInfo;
import com.valdetor.house.admin.bean.TextInfo;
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

/**
 * 类   名：ManagerTenantActivity<br/> 
 * 功  能: 租客<br/>
 */
public class ManagerTenantActivity extends BaseActivity {

	/**
	 * Maps each tenant JSON object into a TenantInfo before address fields are added by hand.
	 */
	private Gson gson;
	private Intent intent;
	/**
	 * Mode from the caller: 0 lists renting tenants and opens details on tap, 1 picks a tenant to
	 * check in and posts the assignment, 3 picks a card-holding tenant and returns it with result
	 * 1056.
	 */
	private int entry_temp;
	/**
	 * dir_id and dir_name are scratch values overwritten for each county while selectCity parses
	 * the response.
	 */
	private int dir_id, dp8;
	/**
	 * countyId, villageId and houseId are the active filters, where null, "" and "0" all mean
	 * "all" and the parameter is left out of the request; house_id and room_id come from the
	 * intent and are the target of addTenant.
	 */
	private String dir_name, countyId, villageId, houseId, house_id, room_id;

	/**
	 * Which list the picker shows: 0 counties, 1 villages, 2 houses.
	 */
	private int cate_temp = 0;
	/**
	 * isListShowing lets a second tap on the same header close the picker; isRefresh is true only
	 * until the first tenant page loads successfully and is passed to MyHttpConn.
	 */
	private boolean isListShowing = false, // 列表是否显示
			isRefresh = true;
	/**
	 * addrList holds counties, allareaList every village of every county, houseList the houses of
	 * the chosen village; each gets a "全部" entry at index 0 when loaded.
	 */
	private List<TextInfo> addrList, allareaList, houseList;
	/**
	 * Keyed by county id as a string; each value starts with "全部", and key "0" maps to allareaList
	 * so "all counties" offers every village.
	 */
	private Map<String, List<TextInfo>> areaMap;
	/**
	 * Backs TenantAdapter by reference, so later loads change this list in place and only need
	 * notifyDataSetChanged.
	 */
	private List<TenantInfo> infoList;
	private List<TextInfo> textInfoList;

	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	private LinearLayout manager_tenant_city, manager_tenant_area,
			manager_tenant_house;
	private TextView manager_tenant_city_text, manager_tenant_area_text,
			manager_tenant_house_text;
	private ImageView manager_tenant_house_icon, manager_tenant_area_icon,
			manager_tenant_city_icon;
	private View manager_tenant_remark, manager_tenant_add;
	private ListView manager_tenant_cate_list;

	private View manager_tenant_pull;
	private PullListViewHelper helper;
	private TenantAdapter adapter;
	private TextAdapter textAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_tenant);
		BaseApplication.addActivity("ManagerTenantActivity", this);

		gson = new Gson();

		intent = getIntent();
		entry_temp = intent.getIntExtra("entry_temp", 0);// 获取传过来的数据 0:在租房客
		// 1：选择入住房客 3：选择持卡房客
		house_id = intent.getStringExtra("house_id");// 房源id
		room_id = intent.getStringExtra("room_id");// 房间id

		// The lists are created before initView and initPull so the handlers registered there
		// never see null lists.
		addrList = new ArrayList<TextInfo>();
		allareaList = new ArrayList<TextInfo>();
		houseList = new ArrayList<TextInfo>();
		areaMap = new HashMap<String, List<TextInfo>>();
		infoList = new ArrayList<TenantInfo>();
		textInfoList = new ArrayList<TextInfo>();

		initTitle();// 初始化自定义标题栏控件
		initView();// 主界面控件
		initPull();// 初始化列表相关控件

	}

	/**
	 * 每次回到界面时重新加载城市数据和房客列表 <br>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every return to the screen, independently, so either may finish
		// first.
		selectCity();// 获取城市数据 0--城市列表 1--小区列表
		getRenderList(1);// 加载房客数据
	}

	/**
	 * 方法: 初始化自定义标题栏 <br/>
	 */
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);

		cell_title_commit.setVisibility(View.VISIBLE);
		cell_title_commit.setImageResource(R.drawable.search_white_icon);

		if (entry_temp == 1) {
			cell_title_name.setText("选择入住房客");
		} else if (entry_temp == 0) {
			cell_title_name.setText("在租房客");
		} else if (entry_temp == 3) {
			cell_title_name.setText("选择持卡房客");
		}

		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});

		cell_title_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 高级检索
				Intent intentB = new Intent();
				// The search screen gets the mode shifted by two, e.g. 0 becomes 2 and 3 becomes
				// 5.
				intentB.putExtra("entry_temp", entry_temp + 2);
				intentB.putExtra("house_id", house_id);
				if (room_id != null) {
					intentB.putExtra("room_id", room_id);
				}
				// Its result comes back through onActivityResult under request code 1039.
				startIntentForResult(intentB, SearchTenantActivity.class, 1039);

			}
		});

	}

	/**
	 * 方法: 初始化主界面相关控件 <br/>
	 */
	private void initView() {
		manager_tenant_city = findViewById(R.id.manager_tenant_city);
		manager_tenant_area = findViewById(R.id.manager_tenant_area);
		manager_tenant_house = findViewById(R.id.manager_tenant_house);

		manager_tenant_city_text = findViewById(R.id.manager_tenant_city_text);
		manager_tenant_area_text = findViewById(R.id.manager_tenant_area_text);
		manager_tenant_house_text = findViewById(R.id.manager_tenant_house_text);

		manager_tenant_city_icon = findViewById(R.id.manager_tenant_city_icon);
		manager_tenant_area_icon = findViewById(R.id.manager_tenant_area_icon);
		manager_tenant_house_icon = findViewById(R.id.manager_tenant_house_icon);

		manager_tenant_remark = findViewById(R.id.manager_tenant_remark);
		manager_tenant_add = findViewById(R.id.manager_tenant_add);
		manager_tenant_cate_list = findViewById(R.id.manager_tenant_cate_list);

		manager_tenant_city.setOnClickListener(onclick);
		manager_tenant_area.setOnClickListener(onclick);
		manager_tenant_house.setOnClickListener(onclick);
		manager_tenant_remark.setOnClickListener(onclick);
		manager_tenant_add.setOnClickListener(onclick);
		manager_tenant_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the list showCateList installed, so 0 is the "全部" row; choosing
				// a county resets village and house to "all" because they belonged to the previous
				// county.
				if (cate_temp == 0) {
					if (position == 0) {
						countyId = "0";
						manager_tenant_city_text.setText("全部城市");
					} else {
						TextInfo info = addrList.get(position);
						countyId = info.id;
						manager_tenant_city_text.setText(info.name);
					}

					villageId = "0";
					manager_tenant_area_text.setText("全部小区");

					houseId = "0";
					manager_tenant_house_text.setText("全部房屋");

				} else if (cate_temp == 1) {
					if (position == 0) {
						villageId = "0";
						manager_tenant_area_text.setText("全部小区");

					} else {
						// A null or empty county is normalized to "0", whose areaMap key holds
						// allareaList, so the lookup matches the list that was displayed.
						if (countyId == null || "".equals(countyId)) {
							countyId = "0";
						}
						// 与显示列表时一致：该城市没有小区列表时使用全部小区
						List<TextInfo> areaList = areaMap.get(countyId);
						if (areaList == null) {
							areaList = allareaList;
						}
						TextInfo info = areaList.get(position);
						villageId = info.id;
						manager_tenant_area_text.setText(info.name);
					}

					// A new village invalidates any chosen house.
					houseId = "0";
					manager_tenant_house_text.setText("全部房屋");

				} else if(cate_temp == 2){
					if (position == 0) {
						houseId = "0";
						manager_tenant_house_text.setText("全部房屋");
					} else {
						TextInfo info = houseList.get(position);
						houseId = info.id;
						manager_tenant_house_text.setText(info.name);
					}
				}
				// The tenant list restarts at page 1 with the new filter before the picker closes.
				getRenderList(1);
				dismissCateList();
			}
		});

		// The add-tenant button appears only in check-in pick mode.
		if (entry_temp == 1) {
			manager_tenant_add.setVisibility(View.VISIBLE);
		} else {
			manager_tenant_add.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法:(初始化列表) <br/>
	 */
	private void initPull() {
		manager_tenant_pull = findViewById(R.id.manager_tenant_pull);
		helper = new PullListViewHelper(this, manager_tenant_pull) {
			@Override
			public void updateData(int page) {
				// The helper calls this with the page to load on pull-down and pull-up.
				getRenderList(page);
			}

			@Override
			public void OnItemClick(int position) {
				// position is used directly as an index into infoList.
				TenantInfo info = infoList.get(position);
				if (entry_temp == 1) {
					addTenant(info.getId());
				} else if (entry_temp == 0) {
					Intent intent = new Intent();
					intent.putExtra("tenant_id", info.getId());
					startIntent(intent, TenantDetailActivity.class);
				} else if (entry_temp == 3) {
					Intent intentC = new Intent();
					intentC.putExtra("tenant_id", info.getId());
					intentC.putExtra("tenant_name", info.getRealname());
					// Card-holder mode returns id and name to the caller under result code 1056
					// and closes.
					setResult(1056, intentC);
					finishActivity();
				}
			}
		};

		// 设置上拉下拉
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置分割线----设置item分割线样式
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8.0F), R.color.main_bg);
		// 设置没有数据时显示的文字
		helper.setEmptyText("暂无房客");
		helper.setImageIcon(R.drawable.tenant_bg_icon);
	}

	/**
	 * 方法:初始化房客列表 <br/>
	 */
	private void initAdapter() {
		// The adapter is created on the first successful load only.
		if (adapter == null) {// 适配器未创建时创建
			adapter = new TenantAdapter(this, infoList);
			helper.setAdapter(adapter);// 设置列表适配器,显示列表
		} else {
			adapter.notifyDataSetChanged();// 适配器已存在,通知改变
		}
	}

	/**
	 * 方法: 显示城市小区列表 <br/>
	 */
	private void showCateList() {
		if (cate_temp == 0) {
			manager_tenant_cate_list.setAdapter(new TextAdapter(this, addrList));
		} else if (cate_temp == 1) {
			// A county with no village list, or an unset countyId, falls back to allareaList,
			// which the item handler mirrors.
			if (areaMap.get(countyId) == null) {
				manager_tenant_cate_list.setAdapter(new TextAdapter(this,
						allareaList));
			} else {
				manager_tenant_cate_list.setAdapter(new TextAdapter(this,
						areaMap.get(countyId)));
			}
		} else if (cate_temp == 2) {
			// The house list fills asynchronously; getHouse installs an empty adapter first.
			getHouse();// 获取房屋
		}
		// The remark view is the backdrop behind the picker; tapping it closes the picker.
		manager_tenant_remark.setVisibility(View.VISIBLE);
		manager_tenant_cate_list.setVisibility(View.VISIBLE);
		isListShowing = true;
	}

	/**
	 * 方法: 隐藏城市小区列表 <br/>
	 */
	private void dismissCateList() {
		manager_tenant_remark.setVisibility(View.GONE);
		manager_tenant_cate_list.setVisibility(View.GONE);
		isListShowing = false;
	}

	/**
	 * 方法: 获取数据列表<br/>
	 * 
	 * 实现: 1. 根据(page)请求数据 <br/>
	 * 2. 数据请求成功，视图更新<br/>
	 * 3. 数据为空，提示 -> 没有获取到数据 <br/>
	 * 
	 */
	private void getRenderList(final int page) {
		String url = "";
		// Mode 0 asks for renting tenants, modes 1 and 3 share the selection URL.
		if (entry_temp == 0) {
			url = MyUrl.render_using_url; // 在租房客
		} else if (entry_temp == 1 || entry_temp == 3) {
			url = MyUrl.select_render_url; // 选择入住房客
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		// Loading page 1 resets the helper's page counter so later pull-ups continue from page 2.
		if (page == 1) {
			helper.setPage(1);
		}
		// Only specific ids are sent; e.g. countyId "0" omits countyId and the server gets no
		// county filter.
		if (countyId != null && !"".equals(countyId) && !"0".equals(countyId)) {
			params.put("countyId", countyId);
		}
		if (villageId != null && !"".equals(villageId)
				&& !"0".equals(villageId)) {
			params.put("villageId", villageId);
		}
		if (houseId != null && !"".equals(houseId) && !"0".equals(houseId)) {
			params.put("houseId", houseId);
		}

		new MyHttpConn(this, isRefresh).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						isRefresh = false;
						helper.setRefreshComplete();
						JSONObject data = json.optJSONObject("data");

						// Page 1 replaces the list, other pages append to it.
						if (page == 1) {
							infoList.clear();
						}
						JSONArray datas = data.optJSONArray("datas");
						int lent = 0;
						if (datas != null) {
							lent = datas.length();
							for (int i = 0; i < lent; i++) {
								JSONObject gJson = datas.optJSONObject(i);
								TenantInfo tenantInfo = gson.fromJson(gJson.toString(), TenantInfo.class);
								// This local houseList shadows the field; each house overwrites
								// address and houseId, so with several houses the tenant shows the
								// last one.
								JSONArray houseList = gJson.optJSONArray("houseList");// 房源集合
								if (houseList != null) {
									int hlent = houseList.length();
									for (int j = 0; j < hlent; j++) {
										JSONObject jsonObj = houseList.optJSONObject(j);
										String address = jsonObj.optString("countyName") + "  "
												+ jsonObj.optString("villageName") + "  "
												+ jsonObj.optString("houseName");
										// Type 1 is a shared room and appends the room name in
										// brackets; any other type is marked "(整租)".
										if (jsonObj.optInt("type") == 1) {// 合租房间
											address += "("+jsonObj.optString("name")+")";
										}else{
											address += "(整租)";
										}
										tenantInfo.setAddress(address);
										tenantInfo.setHouseId(jsonObj.optString("id"));
									}
								}else{
									// A tenant without houses gets placeholder text and houseId
									// "0".
									tenantInfo.setAddress("----"+"  "+"----");
									tenantInfo.setHouseId("0");
								}
								infoList.add(tenantInfo);
							}
						}

						/* 空字符串（无数据）的处理 */
						if (infoList.size() == 0) {// 数据为空
							helper.setEmptyShow();
						} else {// 数据非空
							helper.setEmptyDismiss();
							// Load-more stays enabled only when this page returned more than
							// MyStaticData.pageNum items and pageNo differs from totalPage;
							// otherwise the end marker is shown.
							if (lent > MyStaticData.pageNum
									&& data.optInt("pageNo") != data
											.optInt("totalPage")) {
								/* 满页，显示加载更多 */
								helper.setFinishDismiss();

							} else {
								helper.setFinishShow();
							}
						}

						// Runs after every success so the first load creates the adapter and later
						// ones refresh it.
						initAdapter();

					}

					@Override
					public void error(String msg, int code) {
						// On failure only the pull indicator stops; the current list stays.
						helper.setRefreshComplete();
					}
				});

	}

	/**
	 * 方法: 获取城市信息 <br/>
	 * 
	 */
	private void selectCity() {
		String url = MyUrl.select_city_url;
		Map<String, String> params = new HashMap<String, String>();
		new MyHttpConn(this, false).getData(url, params,
				new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						JSONArray data = json.optJSONArray("data");
						int size = data.length();

						// Clearing first keeps repeated onResume calls from duplicating entries.
						addrList.clear();
						allareaList.clear();
						areaMap.clear();
						addrList.add(0, new TextInfo("0", "全部"));
						allareaList.add(0, new TextInfo("0", "全部"));

						for (int i = 0; i < size; i++) {
							JSONObject countyJson = data.optJSONObject(i);

							dir_id = countyJson.optInt("countyId");
							dir_name = countyJson.optString("countyName");
							String city_name = countyJson.optString("cityName");
							String addr_name = city_name + dir_name;
							// When the city name is "市辖区", the province name is used as the prefix
							// instead.
							if ("市辖区".equals(city_name)) {
								addr_name = countyJson.optString("provinceName") + dir_name;
							}
							// The int countyId is stored as a string so it matches the areaMap
							// keys and the request parameter.
							addrList.add(new TextInfo(dir_id + "", addr_name));

							List<TextInfo> textInfos = new ArrayList<TextInfo>();
							textInfos.add(0, new TextInfo("0", "全部"));
							JSONArray villageList = countyJson.optJSONArray("villageList");
							if (villageList != null) {
								int villSize = villageList.length();
								for (int j = 0; j < villSize; j++) {
									JSONObject villJson = villageList.optJSONObject(j);
									String id = villJson.optString("id");
									String name = villJson.optString("name");
									textInfos.add(new TextInfo(id, name));
									allareaList.add(new TextInfo(id, name));

								}
								// Only counties whose JSON has a villageList get an areaMap entry.
								areaMap.put(dir_id + "", textInfos);
							}
						}
						// Written after the loop so key "0" always holds the combined village
						// list.
						areaMap.put("0", allareaList);

					}

					@Override
					public void error(String msg, int code) {
					}
				});
	}

	/**
	 * 方法: 获取房屋<br/>
	 */
	private void getHouse() {
		String url = MyUrl.house_select_url;
		Map<String, String> params = new HashMap<String, String>();
		// The house header only reaches here with a specific villageId, checked in the click
		// handler.
		params.put("villageId", villageId);
		houseList.clear();
		// Shows an empty list immediately so stale houses from a previous village are not tapped
		// meanwhile.
		manager_tenant_cate_list.setAdapter(new TextAdapter(this, houseList));
		new MyHttpConn(this).getData(url, params,new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						JSONArray data = json.optJSONArray("data");
						houseList.clear();
						// Index 0 is "全部" with id "0", matching the position 0 branch of the item
						// handler.
						houseList.add(0, new TextInfo("0", "全部"));
						if (data != null) {
							int lent = data.length();
							for (int i = 0; i < lent; i++) {
								JSONObject jsonObj = data.optJSONObject(i);
								TextInfo info = new TextInfo();
								info.id = jsonObj.optString("id");
								info.name = jsonObj.optString("name");
								houseList.add(info);
							}
						}

						manager_tenant_cate_list.setAdapter(new TextAdapter(
								mContent, houseList));
					}

					@Override
					public void error(String msg, int code) {
					}
				});
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 城市
			case R.id.manager_tenant_city:
				// Switching category opens the new list; tapping the same header toggles the
				// picker.
				if (cate_temp != 0) {
					cate_temp = 0;
					showCateList();
				} else {
					if (isListShowing) {
						dismissCateList();
					} else {
						showCateList();
					}
				}
				break;

			// 小区
			case R.id.manager_tenant_area:
				if (cate_temp != 1) {
					cate_temp = 1;
					showCateList();
				} else {
					if (isListShowing) {
						dismissCateList();
					} else {
						showCateList();
					}
				}
				break;
			// 房屋
			case R.id.manager_tenant_house:
				// Houses can only be listed after a specific village is chosen, otherwise a toast
				// asks for one.
				if (villageId != null && !"".equals(villageId)&& !"0".equals(villageId)) {
					if (cate_temp != 2) {
						cate_temp = 2;
						showCateList();
					} else {
						if (isListShowing) {
							dismissCateList();
						} else {
							showCateList();
						}
					}
				}else{
					ToastView.setToasd(mContent, "请先选择小区");
				}
				break;

			// 点击背景
			case R.id.manager_tenant_remark:
				dismissCateList();
				break;
				
			// 添加租客
			case R.id.manager_tenant_add:
				Intent intent = new Intent();
				intent.setClass(mContent, TenantAddActivity.class);
				// The add screen opens with mode 2 under request code 1048.
				intent.putExtra("entry_temp", 2);
				startActivityForResult(intent, 1048);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			// A search result is forwarded to this screen's caller as 1053 and this screen closes.
			if (requestCode == 1039) {
				setResult(1053, data);
				finishActivity();
			}else if(1048 == requestCode && 1034 == resultCode){
				countyId = "";villageId="";houseId="";
				getRenderList(1);
			}
		}
	}

	/**
	 * Posts the house, tenant and optional room; on success returns tenant_id with result 1053 and
	 * closes, while on error the screen stays open.
	 */
	private void addTenant(final String render_id) {
		String url = MyUrl.add_render_house_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("houseId", house_id);// 房源id
		params.put("renderId", render_id);// 房客id
		if (room_id != null) {
			params.put("roomId", room_id);
		}

		new MyHttpConn(this).postData(url, params,
				new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						Intent intentA = new Intent();
						intentA.putExtra("tenant_id", render_id);
						setResult(1053, intentA);
						finishActivity();
					}

					@Override
					public void error(String msg, int code) {
					}
				});
	}

}
