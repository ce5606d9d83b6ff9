/*
 * Shows a paged list of operation records, either charge or recharge records, filtered by county,
 * village and house. The user picks these from one shared dropdown list. onCreate creates the
 * collections and wires the views, and onResume reloads the county and village data (selectCity)
 * and the first page of records (getOperaterList). cate_temp decides which level the dropdown
 * shows. Picking an item stores that level's id, resets the levels below it and reloads page 1.
 * operaterType picks the endpoint; switching it clears every filter. An id that is null, empty or
 * "0" is left out of the request, so it means "all".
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
import com.valdetor.house.admin.adapter.OperateAdapter;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.OperateInfo;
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

public class OperaterManagerActivity extends BaseActivity {
	/**
	 * Dim overlay shown together with the dropdown list. Tapping it closes the list, and its
	 * visibility is the test for whether the list is open when a level header is tapped again.
	 */
	private View operater_manager_remark;
	private ListView operater_manager_cate_list;// 类别菜单列表
	
	private TextView operater_manager_charge;
	private TextView operater_manager_recharge;
	// 点击切换收支状态
	private int operaterType;
	
	// 添加按钮
	private TextView operater_manager_add;
	// 返回按钮
	private ImageView operater_manager_back;
	// 城市按钮
	private LinearLayout operater_manager_city;
	// 小区按钮
	private LinearLayout operater_manager_area;
	// 房屋按钮
	private LinearLayout operater_manager_house;
	// 城市文字
	private TextView operater_manager_city_text;
	// 小区文字
	private TextView operater_manager_area_text;
	// 房屋文字
	private TextView operater_manager_house_text;
	
	// 城市三角
	private ImageView operater_manager_city_icon;
	// 小区三角
	private ImageView operater_manager_area_icon;
	// 房屋三角
	private ImageView operater_manager_house_icon;
	
	// 类别点击
	private int cate_temp = 0;
	// ID
	private String countyId;
	/**
	 * villageId must be a real id, not null, empty or "0", before the house dropdown can open,
	 * because getHouse sends it as the query.
	 */
	private String villageId;
	private String houseId;
	// 城市集合
	private List<TextInfo> addrList;
	/**
	 * Every village of every county after a leading "全部" entry. It is also stored in areaMap under
	 * key "0" and used when a county has no entry.
	 */
	private List<TextInfo> allareaList;
	// 小区集合
	private Map<String, List<TextInfo>> areaMap;
	// 房屋集合
	private List<TextInfo> houseList;
	
	private List<TextInfo> textInfoList;
	private TextAdapter textAdapter;
	
	// gson
	private Gson gson;
	
	/**
	 * Scratch values for the county being parsed in selectCity's loop.
	 */
	private int dir_id ;
	private String dir_name;
	/**
	 * Passed to MyHttpConn for the next list request. Set back to true whenever a filter changes
	 * and cleared after a successful load.
	 */
	private boolean isFrist = true;
	private View operater_manager_pull;
	private PullListViewHelper helper;
	/**
	 * Backing list shared with OperateAdapter and indexed by the helper's item click. A page-1
	 * response replaces it; later pages append.
	 */
	private List<OperateInfo> infoList;
	private OperateAdapter adapter;
	/**
	 * 8dp converted to pixels, passed to the helper as the divider size.
	 */
	private int dp8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operater_manager);
		gson = new Gson();
		addrList = new ArrayList<TextInfo>();
		allareaList = new ArrayList<TextInfo>();
		houseList = new ArrayList<TextInfo>();
		areaMap = new HashMap<String, List<TextInfo>>();
		infoList = new ArrayList<OperateInfo>();
		textInfoList = new ArrayList<TextInfo>();
		dp8 = DisplayUtil.dip2px(this, 8);
		initView();
		initCage();
		initPull();
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so records added elsewhere appear. Both requests
		// are asynchronous, and their responses may arrive in either order.
		selectCity();
		getOperaterList(1);
	}
	private void initView() {
		operater_manager_remark = findViewById(R.id.operater_manager_remark);
		operater_manager_cate_list = findViewById(R.id.operater_manager_cate_list);
		operater_manager_charge = findViewById(R.id.operater_manager_charge);
		operater_manager_recharge = findViewById(R.id.operater_manager_recharge);
		operater_manager_add = findViewById(R.id.operater_manager_add);
		operater_manager_back = findViewById(R.id.operater_manager_back);
		operater_manager_add.setOnClickListener(onclick);
		operater_manager_charge.setOnClickListener(onclick);
		operater_manager_recharge.setOnClickListener(onclick);
		operater_manager_back.setOnClickListener(onclick);
		operater_manager_remark.setOnClickListener(onclick);
	}
	private void initCage() {
		operater_manager_city = findViewById(R.id.operater_manager_city);
		operater_manager_area = findViewById(R.id.operater_manager_area);
		operater_manager_house = findViewById(R.id.operater_manager_house);
		operater_manager_city_text = findViewById(R.id.operater_manager_city_text);
		operater_manager_area_text = findViewById(R.id.operater_manager_area_text);
		operater_manager_house_text = findViewById(R.id.operater_manager_house_text);
		operater_manager_city_icon = findViewById(R.id.operater_manager_city_icon);
		operater_manager_area_icon = findViewById(R.id.operater_manager_area_icon);
		operater_manager_house_icon = findViewById(R.id.operater_manager_house_icon);
		
		operater_manager_city.setOnClickListener(onclick);
		operater_manager_area.setOnClickListener(onclick);
		operater_manager_house.setOnClickListener(onclick);
		operater_manager_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cate_temp picks which list is open: 0 means cities, 1 means villages, 2 means
				// houses. Position 0 always means "all" for that level. Other positions index
				// straight into the backing list, which works because selectCity and getHouse put
				// the "全部" entry at index 0.
				if(cate_temp==0){
					if(position==0){
						countyId = "0";
						operater_manager_city_text.setText("全部城市");
						
					}else{
						TextInfo info = addrList.get(position);
						countyId = info.id;
						operater_manager_city_text.setText(info.name);
					}
					
					
					// A new county invalidates the old village and house, so both fall back to
					// "all". houseId uses null where villageId uses "0"; both are skipped by
					// getOperaterList.
					villageId = "0";
					operater_manager_area_text.setText("全部小区");
					houseId = null;
					operater_manager_house_text.setText("全部房屋");
					
				}else if(cate_temp==1){
					if(position==0){
						villageId = "0";
						operater_manager_area_text.setText("全部小区");
					}else{
						// Before any city is picked, countyId may be null. The "0" key maps to
						// allareaList (see selectCity), so villages from all counties are offered;
						// a county without a village list offers them too, as showCateList does.
						if(countyId ==null||"".equals(countyId)){
							countyId = "0";
						}
						
						// Example: countyId "12" maps to [全部, A, B]; position 2 gives B. With no
						// entry for the county, the same position indexes allareaList, matching
						// what showCateList displayed.
						TextInfo info = (areaMap.get(countyId)==null ? allareaList : areaMap.get(countyId)).get(position);
						villageId = info.id;
						operater_manager_area_text.setText(info.name);
					}
					
					houseId = null;
					operater_manager_house_text.setText("全部房屋");
				}else if(cate_temp==2){
					if(position==0){
						houseId = "0";
						operater_manager_house_text.setText("全部房屋");
					}else{
						TextInfo info = houseList.get(position);
						houseId = info.id;
						operater_manager_house_text.setText(info.name);
					}
					
				}
				// A filter change is treated like a first load for the next request.
				isFrist = true;
				
				getOperaterList(1);
				dismissCateList();
				
			}
			});
	
	}
	/**
	 * Clears all three filters and empties the shown records so the other type's rows don't linger
	 * before the reload. The list is cleared only once an adapter exists.
	 */
	private void resetCage(){
		countyId = "0";
		operater_manager_city_text.setText("全部城市");
		villageId = "0";
		operater_manager_area_text.setText("全部小区");
		houseId = null;
		operater_manager_house_text.setText("全部房屋");
		if(adapter!=null){
			infoList.clear();
			adapter.notifyDataSetChanged();
		}
		
	}
	private void initPull() {
		operater_manager_pull = findViewById(R.id.operater_manager_pull);
		// The helper calls updateData with the page number to fetch on refresh or load-more.
		// OnItemClick opens the detail screen with the tapped record and the current operaterType.
		helper = new PullListViewHelper(this, operater_manager_pull){
			@Override
			public void updateData(int page) {
				getOperaterList(page);
			}
			@Override
			public void OnItemClick(int position) {
				OperateInfo info = infoList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContent, OperaterDetailActivity.class);
				intent.putExtra("operater_type", operaterType);
				intent.putExtra("operate_detail", info);
				startActivity(intent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,com.galvonex.mylibrary.R.anim.push_right_out);
			}};
			// BOTH allows pull-down refresh and pull-up loading of the next page.
			helper.setMode(PullToRefreshBase.Mode.BOTH);
			helper.setDivider(R.color.main_bg, dp8, R.color.main_bg);
			helper.setEmptyText("暂无终端");
			helper.setImageIcon(R.drawable.oprate_bg_icon);
	}
	
	/**
	 * 初始化Adapter
	 */
	private void initAdapter(){
		// The adapter is created on the first successful load and bound to infoList. Later loads
		// only notify it, because the list object stays the same.
		if(adapter==null){
			adapter = new OperateAdapter(this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operater_manager_back:
				finishActivity();
				break;
			case R.id.operater_manager_city:
				// Tapping a different level header switches the dropdown to that level and opens
				// it. Tapping the current one toggles it open or closed.
				if(cate_temp!=0){
					cate_temp = 0;
					showCateList();
				}else{
					if(operater_manager_remark.getVisibility()==View.VISIBLE){
						dismissCateList();
					}else{
						showCateList();
					}
				}
				break;
			case R.id.operater_manager_area:
				if(cate_temp!=1){
					cate_temp = 1;
					showCateList();
				}else{
					if(operater_manager_remark.getVisibility()==View.VISIBLE){
						dismissCateList();
					}else{
						showCateList();
					}
				}
				break;
			case R.id.operater_manager_house:
				// Houses are fetched per village, so "all" or no village blocks this dropdown.
				if(villageId!=null&&!"".equals(villageId)&&!"0".equals(villageId)){
					
					if(cate_temp!=2){
						cate_temp = 2;
						showCateList();
					}else{
						if(operater_manager_remark.getVisibility()==View.VISIBLE){
							dismissCateList();
						}else{
							showCateList();
						}
					}
					
					
				}else{
					ToastView.setToasd(mContent, "请先选择小区");
				}
				
				break;
			case R.id.operater_manager_add:
				startIntent(OperateAddActivity.class);
				break;
			case R.id.operater_manager_charge:
				// Tapping the tab that is already active does nothing. Switching resets the
				// filters before reloading page 1 of the other list.
				if(operaterType!=0){
					operaterType = 0;
					resetCage();
					operater_manager_charge.setTextColor(getResources().getColor(R.color.main_color));
					operater_manager_charge.setBackgroundResource(R.drawable.income_button_left);
					operater_manager_recharge.setTextColor(getResources().getColor(com.galvonex.mylibrary.R.color.white));
					operater_manager_recharge.setBackgroundResource(0);
					
					getOperaterList(1);
				}
				break;
			case R.id.operater_manager_recharge:
				if(operaterType!=1){
					operaterType = 1;
					resetCage();
					
					operater_manager_recharge.setTextColor(getResources().getColor(R.color.main_color));
					operater_manager_recharge.setBackgroundResource(R.drawable.income_button_rigth);
					operater_manager_charge.setTextColor(getResources().getColor(com.galvonex.mylibrary.R.color.white));
					operater_manager_charge.setBackgroundResource(0);
					getOperaterList(1);
				}
				break;
			case R.id.operater_manager_remark:
				dismissCateList();
				break;
				
			}
		}
	};

	private void showCateList() {
		if(cate_temp==0){
			// A new TextAdapter is built on each open, so changes from a later selectCity response
			// are shown.
			operater_manager_cate_list.setAdapter(new TextAdapter(this, addrList));
		}else if(cate_temp==1){
			if(areaMap.get(countyId)==null){
				operater_manager_cate_list.setAdapter(new TextAdapter(this, allareaList));
			}else{
				operater_manager_cate_list.setAdapter(new TextAdapter(this, areaMap.get(countyId)));
			}
			
		}else if(cate_temp==2){
			// getHouse binds an empty list at once and replaces it when the request returns, so
			// the list may show empty at first.
			getHouse();
		}
		showListView();
	}
	private void dismissCateList(){
		operater_manager_remark.setVisibility(View.GONE);
		operater_manager_cate_list.setVisibility(View.GONE);
	}
	/**
	 * 展示类别列表
	 */
	public void showListView(){
		operater_manager_remark.setVisibility(View.VISIBLE);
		operater_manager_cate_list.setVisibility(View.VISIBLE);
	}
	/**
	 * 获取数据
	 */
	private void getOperaterList(final int page){
		String url = "";
		if(operaterType==0){//充电指令
			url = MyUrl.charge_list_url;
		}else if(operaterType==1){//给充值指令
			url = MyUrl.rechange_list_url;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		// A page-1 request also resets the helper's page counter so later load-mores count from 1.
		if(page==1){
			helper.setPage(1);
		}
		
		// Each filter is sent only when it names a specific item. Null, empty and "0" all mean no
		// restriction.
		if(countyId!=null&&!"".equals(countyId)&&!"0".equals(countyId)){
			params.put("countyId", countyId);
		}
		
		if(villageId!=null&&!"".equals(villageId)&&!"0".equals(villageId)){
			params.put("villageId", villageId);
		}
		
		if(houseId!=null&&!"".equals(houseId)&&!"0".equals(houseId)){
			params.put("houseId", houseId);
		}
		new MyHttpConn(this, isFrist).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// The request flag stays true until a load succeeds, so a failed first load passes
				// true again next time.
				isFrist = false;
				helper.setRefreshComplete();
				JSONObject data = json.optJSONObject("data");
				// Page 1 replaces the list; any other page appends to it.
				if(page==1){
					infoList.clear();
				}
				
				JSONArray datas = data.optJSONArray("datas");
				int lent = 0;
				// With no "datas" array, lent stays 0 and only the existing rows remain.
				if(datas!=null){
					lent = datas.length();
					for(int i = 0; i<lent; i++){
						JSONObject gJson =datas.optJSONObject(i);
						infoList.add(gson.fromJson(gJson.toString(), OperateInfo.class));
					}
				}
				if(infoList.size()==0){
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// The "finished" footer stays hidden only when this page returned more rows
					// than MyStaticData.pageNum and pageNo differs from totalPage. Otherwise it is
					// shown. Example: a page of exactly pageNum rows shows the footer.
					if(lent>MyStaticData.pageNum&&(data.optInt("pageNo")!=data.optInt("totalPage"))){
						helper.setFinishDismiss();	
					}else{
						helper.setFinishShow();
					}
				}
				initAdapter();
			}
			@Override
			public void error(String msg,int code) {
				helper.setRefreshComplete();
			}
			

		});
	}
	private void selectCity() {
		String url = MyUrl.select_city_url;
		Map<String, String> params = new HashMap<String, String>();
		new MyHttpConn(this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONArray data = json.optJSONArray("data");
				int size = data.length();
				// All three collections are rebuilt from scratch, each starting with "全部" at index
				// 0 so that position 0 in the dropdown means "all".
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
					// Labels join city name and county name. When the city name is "市辖区", the
					// province name replaces it as the prefix.
					String addr_name = city_name + dir_name;
					if("市辖区".equals(city_name)){
						addr_name = countyJson.optString("provinceName") + dir_name;
					}
					
					addrList.add(new TextInfo(dir_id + "", addr_name));
					
					// Each county gets its own village list with "全部" at index 0, so item
					// positions line up with areaMap lookups in the click handler.
					List<TextInfo> textInfos = new ArrayList<TextInfo>();
					textInfos.add(0, new TextInfo("0", "全部"));
					JSONArray villageList = countyJson.optJSONArray("villageList");
					if (villageList != null) {
						int villSize = villageList.length();
						for (int j = 0; j < villSize; j++) {
							JSONObject villJson = villageList.optJSONObject(j);
							String id = villJson.optString("id");
							String name = villJson.optString("name");
							textInfos.add(new TextInfo(id, name ));
							allareaList.add(new TextInfo(id, name ));
						}
					}
					// Counties are keyed by the string form of their numeric id, the same form
					// stored in addrList and later copied into countyId.
					areaMap.put(dir_id + "", textInfos);
				}
				// Key "0" covers the "all counties" choice with the combined village list.
				areaMap.put("0", allareaList);
			}

			@Override
			public void error(String msg,int code) {

			}
		});
	}
	private void getHouse(){
		String url = MyUrl.house_select_url;
		Map<String, String> params = new HashMap<String, String>();
		// villageId is always a specific village here, because the house header refuses to open
		// otherwise.
		params.put("villageId", villageId);
		houseList.clear();
		// Binding the emptied list right away hides houses from the previous village while the
		// request is pending.
		operater_manager_cate_list.setAdapter(new TextAdapter(mContent, houseList));
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONArray data = json.optJSONArray("data");
				houseList.clear();
				// Index 0 is "全部" so that position 0 in the click handler means all houses; real
				// houses start at index 1.
				houseList.add(new TextInfo("0", "全部"));
				if(data!=null){
					int lent =data.length();
					for (int i = 0; i < lent; i++) {
						JSONObject jsonObj = data.optJSONObject(i);
						TextInfo info = new TextInfo();
						info.id = jsonObj.optString("id");
						info.name = jsonObj.optString("name");
						
						houseList.add(info);
					}
				}
				// A fresh adapter is bound on success. On error the list stays empty.
				operater_manager_cate_list.setAdapter(new TextAdapter(mContent, houseList));
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}
}
