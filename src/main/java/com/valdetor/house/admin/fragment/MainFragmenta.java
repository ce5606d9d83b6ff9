/*
 * Shows a paged, pull-to-refresh list of tenants that can be narrowed by county, village and
 * house, with the choices shown in a drop-down list owned by MainActivity. Each time the fragment
 * is shown, it reloads the counties and villages through selectCity and the first page of tenants
 * through getRenderList. Tapping a header sets cate_temp to pick which of the three choice lists
 * MainActivity shows. The one item listener registered in initView reads cate_temp to decide which
 * of countyId, villageId and houseId to set before reloading page one. Once loaded, each choice
 * list starts with an "all" entry whose id is "0".
 */
package com.valdetor.house.admin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.MainActivity;
import com.valdetor.house.admin.SearchTenantActivity;
import com.valdetor.house.admin.TenantAddActivity;
import com.valdetor.house.admin.TenantDetailActivity;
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

public class MainFragmenta extends Fragment {

	private View mainView;
	private TextView maina_search, maina_add, maina_city_text, maina_area_text,
			maina_house_text;
	private LinearLayout maina_city, maina_area, maina_house;
	private ImageView maina_city_icon, maina_area_icon, maina_house_icon;
	/**
	 * Eight density-independent pixels converted to pixels in onActivityCreated, passed to the
	 * list divider setup.
	 */
	private int dp8;
	private PullListViewHelper helper;
	private Gson gson;
	/**
	 * County choices: index 0 is the "all" entry, then one entry per county in response order,
	 * each with the county id as its id.
	 */
	private List<TextInfo> addrList;
	/**
	 * Every village of every county that has a village list, after a leading "all" entry; also
	 * stored in areaMap under key "0".
	 */
	private List<TextInfo> allareaList;
	private List<TextInfo> houseList;
	/**
	 * Maps a county id string to that county's village list; a county whose response has no
	 * villageList gets no key.
	 */
	private Map<String, List<TextInfo>> areaMap;
	/**
	 * Tenant rows shown by TenantAdapter; a page 1 response replaces them and later pages append.
	 */
	private List<TenantInfo> infoList;
	private TenantAdapter adapter;
	private TextAdapter textAdapter;
	private int cate_temp = 0; // 0:城市，1：小区，2：房屋
	/**
	 * Scratch values overwritten for each county while selectCity parses its response.
	 */
	private int dir_id;
	private String dir_name;
	/**
	 * isListShowing lets a second tap on the same header close the drop-down; isProgressShow is
	 * true until the first tenant page loads, and getRenderList passes it to MyHttpConn.
	 */
	private boolean isListShowing = false, isProgressShow = true;
	/**
	 * Current filters: "0", null and empty all mean no filter, and houseId is set to null whenever
	 * a wider filter changes.
	 */
	private String countyId, villageId, houseId;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	        @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_fragmenta, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These lists are created here and afterwards only cleared and refilled, never replaced.
		gson = new Gson();
		addrList = new ArrayList<TextInfo>();
		allareaList = new ArrayList<TextInfo>();
		houseList = new ArrayList<TextInfo>();
		areaMap = new HashMap<String, List<TextInfo>>();
		infoList = new ArrayList<TenantInfo>();
		textInfoList = new ArrayList<TextInfo>();
		
		dp8 = DisplayUtil.dip2px(getActivity(), 8);
		// initView needs mainView from onCreateView, and initPull needs dp8 to be set first.
		initView();
		initPull();
	}

	@Override
	public void onResume() {
		super.onResume();
		// hidden starts true, so the first load comes from onHiddenChanged(false) and not from
		// here; after the first tenant page succeeds, resuming while visible reloads both the
		// counties and the tenants.
		if (!hidden && !isProgressShow) {
			selectCity();
			getRenderList(1);
		}
	}
	
	/**
	 * Holds the last onHiddenChanged value; true until the fragment is first shown.
	 */
	private boolean hidden = true;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Each show reloads the county lists and restarts the tenant list at page one, keeping the
		// current filters.
		if (!hidden) {
			selectCity();
			getRenderList(1);
		}
	}
	
	private void initView() {
		maina_search = mainView.findViewById(R.id.maina_search);
		maina_add = mainView.findViewById(R.id.maina_add);
		maina_city = mainView.findViewById(R.id.maina_city);
		maina_area = mainView.findViewById(R.id.maina_area);
		maina_house = mainView.findViewById(R.id.maina_house);
		maina_city_text = mainView
				.findViewById(R.id.maina_city_text);
		maina_area_text = mainView
				.findViewById(R.id.maina_area_text);
		maina_house_text = mainView
				.findViewById(R.id.maina_house_text);
		maina_city_icon = mainView
				.findViewById(R.id.maina_city_icon);
		maina_area_icon = mainView
				.findViewById(R.id.maina_area_icon);
		maina_house_icon = mainView
				.findViewById(R.id.maina_house_icon);

		maina_search.setOnClickListener(onclick);
		maina_add.setOnClickListener(onclick);
		maina_city.setOnClickListener(onclick);
		maina_area.setOnClickListener(onclick);
		maina_house.setOnClickListener(onclick);

		((MainActivity) getActivity())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// MainActivity shows one choice list at a time, so cate_temp tells which list
					// the row position belongs to.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (cate_temp == 0) {
							// Row 0 is the "all" entry; picking a county resets the village to
							// "all" and clears the house, since both belonged to the old county.
							if (position == 0) {
								countyId = "0";
								maina_city_text.setText("全部城市");
							} else {
								TextInfo info = addrList.get(position);
								countyId = info.id;
								maina_city_text.setText(info.name);
							}
							villageId = "0";
							maina_area_text.setText("全部小区");
							houseId = null;
							maina_house_text.setText("全部房屋");
						} else if (cate_temp == 1) {

							if (position == 0) {
								villageId = "0";
								maina_area_text.setText("全部小区");
							} else {
								// A null or empty county counts as "0", the key that selectCity
								// maps to allareaList.
								if (countyId == null || "".equals(countyId)) {
									countyId = "0";
								}
								// For a county with no village list, showCateList falls back to
								// allareaList, and so does this lookup, so the row index points
								// into the same list the user saw.
								TextInfo info = (areaMap.get(countyId) == null ? allareaList
										: areaMap.get(countyId)).get(position);
								villageId = info.id;
								maina_area_text.setText(info.name);
							}
							// A new village makes the old house choice invalid.
							houseId = null;
							maina_house_text.setText("全部房屋");
						} else if (cate_temp == 2) {
							if (position == 0) {
								houseId = "0";
								maina_house_text.setText("全部房屋");
							} else {
								TextInfo info = houseList.get(position);
								houseId = info.id;
								maina_house_text.setText(info.name);
							}
						}
						// The filters changed, so the tenant list restarts at page one before the
						// drop-down closes.
						getRenderList(1);
						dismissCateList();
					}
				});
	}

	private void initPull() {
		maina_list = mainView.findViewById(R.id.maina_list);
		// updateData receives the page to load, and OnItemClick opens the detail screen for the
		// tapped tenant.
		helper = new PullListViewHelper(getActivity(), maina_list) {

			@Override
			public void updateData(int page) {
				getRenderList(page);
			}

			@Override
			public void OnItemClick(int position) {
				// The position indexes infoList, the list the adapter was built on.
				TenantInfo info = infoList.get(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), TenantDetailActivity.class);
				intent.putExtra("tenant_id", info.getId());
				startActivity(intent);
				getActivity().overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, dp8, R.color.main_bg);
		helper.setImageIcon(R.drawable.tenant_bg_icon);
		helper.setEmptyText("暂无房屋");
	}

	private void initAdapter() {
		// The adapter is built and attached on the first successful load; later loads only notify
		// it, since infoList is refilled in place.
		if (adapter == null) {
			adapter = new TenantAdapter(getActivity(), infoList);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A tap on a header of a different category switches the drop-down to that list and opens it;
	 * a tap on the current category's header toggles it open or closed.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.maina_search:
				startIntent(SearchTenantActivity.class);
				break;
			case R.id.maina_add:
				Intent intentH = new Intent();
				intentH.setClass(getActivity(), TenantAddActivity.class);
				startActivityForResult(intentH, 0x0418);
				getActivity().overridePendingTransition(
						com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.maina_city:
				if (cate_temp != 0) {
					cate_temp = 0;
					showCateList();
					return;
				}

				if (isListShowing) {
					dismissCateList();
				} else {
					showCateList();
				}
				break;
			case R.id.maina_area:
				if (cate_temp != 1) {
					cate_temp = 1;
					showCateList();
					return;
				}

				if (isListShowing) {
					dismissCateList();
				} else {
					showCateList();
				}
				break;
			case R.id.maina_house:
				// Houses are listed per village, so the house list stays closed and a toast asks
				// for a village until a specific village, not "all", is chosen.
				if (villageId == null || "".equals(villageId)
						|| "0".equals(villageId)) {
					ToastView.setToasd(getActivity(), "请先选择小区");
					return;
				} else if (cate_temp != 2) {
					cate_temp = 2;
					showCateList();
					return;
				}

				if (isListShowing) {
					dismissCateList();
				} else {
					showCateList();
				}
				break;
			}

		}
	};

	/**
	 * Gives MainActivity a new TextAdapter for the current category, then opens the drop-down;
	 * with cate_temp 1 and countyId "5" absent from areaMap, allareaList is shown.
	 */
	private void showCateList() {
		if (cate_temp == 0) {
			((MainActivity) getActivity()).setAdapter(new TextAdapter(
					getActivity(), addrList));
		} else if (cate_temp == 1) {
			if (areaMap.get(countyId) == null) {
				((MainActivity) getActivity()).setAdapter(new TextAdapter(
						getActivity(), allareaList));
			} else {
				((MainActivity) getActivity()).setAdapter(new TextAdapter(
						getActivity(), areaMap.get(countyId)));
			}
		} else if (cate_temp == 2) {
			// The house list comes from the server, so getHouse shows an empty adapter now and
			// replaces it when the response arrives.
			getHouse();
		}

		((MainActivity) getActivity()).showView();
		isListShowing = true;
	}

	private void dismissCateList() {
		((MainActivity) getActivity()).dismissView();
		isListShowing = false;
	}

	/**
	 * Opens the given activity with the same slide-in animation used elsewhere in this fragment.
	 */
	public void startIntent(Class<?> intentClass) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), intentClass);
		startActivity(intent);
		getActivity().overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
				com.galvonex.mylibrary.R.anim.push_right_out);
	}

	/**
	 * 获取租户列表
	 */
	private void getRenderList(final int page) {
		// Page 1 also resets the helper's page counter, and on success it replaces infoList
		// instead of appending to it.
		String url = MyUrl.select_render_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		if (page == 1) {
			helper.setPage(1);
		}
		// A null, empty or "0" filter is left out of the request; countyId "12", villageId "0" and
		// houseId null send only pageNo and countyId.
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
		new MyHttpConn(getActivity(), isProgressShow).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						// After the first success, later loads pass false as the progress flag.
						isProgressShow = false;
						helper.setRefreshComplete();
						JSONObject data = json.optJSONObject("data");
						if (page == 1) {
							infoList.clear();
						}
						TenantInfo tenantInfo;
						// A response without datas adds no rows, and lent stays 0.
						JSONArray datas = data.optJSONArray("datas");
						int lent = 0;
						if (datas != null) {
							lent = datas.length();
							for (int i = 0; i < lent; i++) {
								JSONObject gJson = datas.optJSONObject(i);
								tenantInfo = gson.fromJson(gJson.toString(),
										TenantInfo.class);
								// The address text depends on houseCount: 0 gives a dashes
								// placeholder and houseId "0"; 3 gives "3套房屋" and houseId "0";
								// exactly 1 builds the text from the first houseList entry.
								if (tenantInfo.getHouseCount() == 0) {
									tenantInfo.setAddress("----  ----");
									tenantInfo.setHouseId("0");
								} else if (tenantInfo.getHouseCount() > 1) {
									tenantInfo.setAddress(tenantInfo.getHouseCount() + "套房屋");
									tenantInfo.setHouseId("0");
								} else if (tenantInfo.getHouseCount() == 1) {
									JSONArray houseList = gJson
											.optJSONArray("houseList");
									if (houseList != null) {
										int hlent = houseList.length();
										if (hlent > 0) {
											JSONObject jsonObj = houseList
													.optJSONObject(0);
											// With countyName A, villageName B and houseName 101
											// this gives "A  B  101"; type 1 with name R2 appends
											// "(R2)", and any other type appends "(整租)". houseId
											// then takes that entry's id.
											String address = jsonObj.optString("countyName") + "  "
													+ jsonObj.optString("villageName") + "  "
													+ jsonObj.optString("houseName");
											if (jsonObj.optInt("type") == 1) {
												address = address + "("
														+ jsonObj.optString("name")
														+ ")";
											} else {
												address += "(整租)";
											}
											tenantInfo.setAddress(address);
											tenantInfo.setHouseId(jsonObj
													.optString("id"));
										}
									}
								}
								infoList.add(tenantInfo);
							}
						}
						if (infoList.size() == 0) {
							helper.setEmptyShow();
						} else {
							helper.setEmptyDismiss();
							// The finish marker is hidden only when this page returned more rows
							// than MyStaticData.pageNum and pageNo differs from totalPage;
							// otherwise it is shown.
							if (lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage")) {
								helper.setFinishDismiss();
							}else{
								helper.setFinishShow();
							}
							
						}
						initAdapter();
					}

					@Override
					public void error(String msg, int code) {
						// On failure only the pull indicator stops; infoList and the rows on
						// screen stay as they were.
						helper.setRefreshComplete();
					}
				});
	}

	/**
	 * The pull-to-refresh list view, looked up in initPull and wrapped by helper.
	 */
	View maina_list;

	/**
	 * 获取城市
	 */
	private void selectCity() {
		// Rebuilds addrList, allareaList and areaMap from the response; it sends no parameters,
		// and on error the previous lists stay.
		String url = MyUrl.select_city_url;
		Map<String, String> params = new HashMap<String, String>();
		new MyHttpConn(getActivity(), false).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						String city_name, addr_name;
						JSONObject countyJson;
						JSONArray data = json.optJSONArray("data");
						int size = data.length();
						addrList.clear();
						allareaList.clear();
						areaMap.clear();
						// Each list starts with an "all" entry with id "0", which the item
						// listener treats as clearing that filter.
						addrList.add(0, new TextInfo("0", "全部"));
						allareaList.add(0, new TextInfo("0", "全部"));
						for (int i = 0; i < size; i++) {
							countyJson = data.optJSONObject(i);
							dir_id = countyJson.optInt("countyId");
							dir_name = countyJson.optString("countyName");
							city_name = countyJson.optString("cityName");
							addr_name = city_name + dir_name;
							// The county label is the city name plus the county name, except that
							// for city name 市辖区 the province name replaces it; city X and county Y
							// give "XY".
							if ("市辖区".equals(city_name)) {
								addr_name = countyJson
										.optString("provinceName") + dir_name;
							}
							addrList.add(new TextInfo(dir_id + "", addr_name));
							List<TextInfo> textInfos = new ArrayList<TextInfo>();
							textInfos.add(0, new TextInfo("0", "全部"));

							JSONArray villageList = countyJson
									.optJSONArray("villageList");
							// A county without villageList gets no areaMap key, so its village
							// choices fall back to allareaList.
							if (villageList != null) {
								int villSize = villageList.length();
								for (int j = 0; j < villSize; j++) {
									JSONObject villJson = villageList
											.optJSONObject(j);
									String id = villJson.optString("id");
									String name = villJson.optString("name");
									textInfos.add(new TextInfo(id, name));
									allareaList
											.add(new TextInfo(id, name));
								}
								// The key is the county id as a string, matching the ids stored in
								// addrList and copied into countyId.
								areaMap.put(dir_id + "", textInfos);
							}
						}
						// Key "0" is the all-counties choice, so picking all cities lists every
						// village.
						areaMap.put("0", allareaList);
					}

					@Override
					public void error(String msg, int code) {
					}
				});
	}

	private List<TextInfo> textInfoList;

	/**
	 * 展示房屋信息
	 */
	private void getHouse() {
		// Called only from showCateList with cate_temp 2, which the house header sets only after
		// its village check passes.
		String url = MyUrl.house_select_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("villageId", villageId);
		// Clearing first and showing the empty list keeps the previous village's houses out of the
		// drop-down while the request runs.
		houseList.clear();
		((MainActivity) getActivity()).setAdapter(new TextAdapter(getActivity(),
				houseList));

		new MyHttpConn(getActivity()).getData(url, params,
				new MyHttpConn.OnResponseListener() {

					@Override
					public void success(JSONObject json) {
						JSONArray data = json.optJSONArray("data");
						// The list is rebuilt with the "all" entry first, then one row per house
						// in response order, and a new adapter is given to MainActivity.
						houseList.clear();
						houseList.add(0, new TextInfo("0", "全部"));
						TextInfo info;
						if (data != null) {
							int lent = data.length();
							JSONObject jsonObj;
							for (int i = 0; i < lent; i++) {
								jsonObj = data.optJSONObject(i);

								info = new TextInfo();
								info.id = jsonObj.optString("id");
								info.name = jsonObj.optString("name");
								houseList.add(info);
							}
						}
						((MainActivity) getActivity())
								.setAdapter(new TextAdapter(getActivity(),
										houseList));
					}

					@Override
					public void error(String msg, int code) {
					}
				});
	}

}
