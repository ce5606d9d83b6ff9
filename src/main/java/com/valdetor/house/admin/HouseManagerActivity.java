/*
 * Shows a paged list of houses that can be filtered by county and by village, using one drop-down
 * list for both filters. The intent extra temp_into picks the mode: it sets the title, hides the
 * add button in mode 0, and chooses which list endpoint getHouses calls. Each time the screen
 * resumes, selectCity reloads the county/village tree into addrList, allareaList and areaMap, and
 * getHouses(1) reloads the first page. A filter pick in the drop-down stores countyId or
 * villageId, then reloads page 1 through the pull-to-refresh helper. Tapping a house opens a
 * different screen depending on its type.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.HouseManagerAdapter;
import com.valdetor.house.admin.adapter.TextAdapter;
import com.valdetor.house.admin.bean.HouseManagerInfo;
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

public class HouseManagerActivity extends BaseActivity {
	
	private ImageView cell_title_back,cell_title_commit;
	private TextView cell_title_name,cell_title_sure;
	
	private TextView house_manager_add;
	private View house_manager_city,house_manager_area;
	private ImageView house_manager_city_icon,house_manager_area_icon;
	private TextView house_manager_city_text,house_manager_area_text;
	private View house_manager_remark;
	private ListView house_manager_cate_list;
	
	private View house_manager_pull;
	private PullListViewHelper helper;
	
	private int temp_into=0;			//0:空置出租  1： 房屋管理
	/**
	 * Decides what the shared drop-down shows: 0 means counties (addrList), 1 means villages for
	 * the current countyId.
	 */
	private int cate_temp=0;				//类别标识
	/**
	 * Tracks whether the drop-down and its backing overlay are visible, so tapping the same tab a
	 * second time closes them.
	 */
	private boolean isListShowing=false;	
	/**
	 * Passed to MyHttpConn by getHouses. It is set true on each filter change and cleared after
	 * the first successful load.
	 */
	private boolean isRefresh=true;
	
	/**
	 * Maps a county id string to that county's village list, with the "all" entry at index 0. Key
	 * "0" maps to allareaList. Counties whose JSON has no villageList get no key.
	 */
	private Map<String, List<TextInfo>> areaMap;

	private Gson gson;
	private List<TextInfo> addrList,allareaList;
	private TextAdapter textAdapter;
	private Intent intent;
	private HouseManagerAdapter adapter;
	private List<HouseManagerInfo> infoList;
	
	private int pro_id,city_id,dir_id;
	private String pro_name,city_name,dir_name;
	/**
	 * Current filters. A null, empty or "0" value means no filter and is left out of the request.
	 */
	private String countyId,villageId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_manager);
		
		intent=getIntent();
		// Defaults to 0, so an intent without the extra opens the vacant-house mode.
		temp_into=intent.getIntExtra("temp_into", 0);
		
		gson=new Gson();
		addrList=new ArrayList<TextInfo>();
		allareaList=new ArrayList<TextInfo>();
		areaMap=new HashMap<String, List<TextInfo>>();
		infoList=new ArrayList<HouseManagerInfo>();
		
		initTitle();
		initView();
		initPull();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both the filter data and page 1 are fetched on every resume, so returning from a detail
		// or add screen shows fresh data.
		selectCity();
		getHouses(1);
	}
	
	private void initTitle()
	{
		cell_title_back=findViewById(R.id.cell_title_back);
		cell_title_commit=findViewById(R.id.cell_title_commit);
		cell_title_name=findViewById(R.id.cell_title_name);
		cell_title_sure=findViewById(R.id.cell_title_sure);
		if(temp_into==0)
		{
			cell_title_name.setText("空置房屋");
		}else{
			cell_title_name.setText("房屋管理");
		}
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView()
	{
		house_manager_add=findViewById(R.id.house_manager_add);
		house_manager_city=findViewById(R.id.house_manager_city);
		house_manager_area=findViewById(R.id.house_manager_area);
		house_manager_city_text=findViewById(R.id.house_manager_city_text);
		house_manager_area_text=findViewById(R.id.house_manager_area_text);
		
		house_manager_city_icon=findViewById(R.id.house_manager_city_icon);
		house_manager_area_icon=findViewById(R.id.house_manager_area_icon);
		house_manager_remark=findViewById(R.id.house_manager_remark);
		house_manager_cate_list=findViewById(R.id.house_manager_cate_list);
		
		house_manager_city.setOnClickListener(onclick);
		house_manager_area.setOnClickListener(onclick);
		house_manager_remark.setOnClickListener(onclick);
		house_manager_add.setOnClickListener(onclick);
		
		if(temp_into==0)
		{
			house_manager_add.setVisibility(View.GONE);
		}
		
		house_manager_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position indexes straight into the list that showCateList gave the adapter, so
				// the list chosen here must match the one shown there. Index 0 is always the "all"
				// entry.
				if(cate_temp==0)		//城市
				{
					if(position==0)			//全部
					{
						countyId=null;
						house_manager_city_text.setText("全部城市");
					}else{
						// Changing the county always resets the village filter below, because the
						// old village may not belong to the new county.
						TextInfo info=addrList.get(position);
						countyId=info.id;
						
						house_manager_city_text.setText(info.name);
					}
					
					villageId=null;
					house_manager_area_text.setText("全部小区");
				}else if(cate_temp==1)		//小区
				{
					if(position==0)		//全部
					{
						villageId=null;
						house_manager_area_text.setText("全部小区");
					}else{
						// Example: with no county chosen, countyId becomes "0". areaMap.get("0")
						// is allareaList, the same list showCateList showed, because
						// areaMap.get(null) also falls back to allareaList. getHouses still leaves
						// "0" out of the request.
						if(null==countyId||"".equals(countyId))
						{
							countyId="0";
						}
						
						//没有小区列表的区县显示的是全部小区
						List<TextInfo> areas=areaMap.get(countyId);
						if(null==areas)
						{
							areas=allareaList;
						}
						// Example: county 7 has no villageList, so areaMap.get("7") is null. The
						// drop-down showed allareaList, and the same list is read here so the
						// position matches.
						TextInfo info=areas.get(position);
						villageId=info.id;
						
						house_manager_area_text.setText(info.name);
					}
				}
				
				// Every pick, including "all", reloads from page 1 and closes the drop-down.
				isRefresh=true;
				getHouses(1);
				dismissCateList();
			}
		});
		
	}
	
	private void initPull()
	{
		house_manager_pull=findViewById(R.id.house_manager_pull);
		helper=new PullListViewHelper(this,house_manager_pull) {
			@Override
			public void updateData(int page) {
				getHouses(page);
			}
			
			@Override
			public void OnItemClick(int position) {
				// Type "0" opens the tenant screen and type "1" opens the detail screen with
				// village plus house name as the title. Any other type does nothing.
				HouseManagerInfo info=infoList.get(position);
				if("0".equals(info.getType()))
				{
					Intent intent = new Intent();
					intent.setClass(HouseManagerActivity.this.mContent, HouseTenantManagerActivity.class);
					intent.putExtra("house_id", info.getId());
					intent.putExtra("house_type", info.getType());
					startActivity(intent);
					overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
				}else if("1".equals(info.getType())){
					Intent intent = new Intent();
					intent.setClass(HouseManagerActivity.this.mContent, HouseManagerDetailActivity.class);
					intent.putExtra("house_id", info.getId());
					intent.putExtra("house_type", info.getType());
					intent.putExtra("house_name", info.getVillageName()+info.getName());
					startActivity(intent);
					overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
				}
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(HouseManagerActivity.this, 8f),R.color.main_bg);
		helper.setEmptyText("暂无房屋");
		helper.setImageIcon(R.drawable.house_bg_icon);
	}
	
	private void initAdapter()
	{
		// The adapter keeps infoList itself, so later clear/add calls on that list only need
		// notifyDataSetChanged.
		if(null==adapter)
		{
			adapter=new HouseManagerAdapter(HouseManagerActivity.this, infoList,temp_into);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{
			case R.id.house_manager_add:		//添加房屋
				startIntent(HouseManagerAddActivity.class);
				break;
			case R.id.house_manager_city:		//点击城市
				// Tapping the other tab switches the mode and opens the list. Tapping the tab
				// already active toggles the list open or closed.
				if(cate_temp!=0)
				{
					cate_temp=0;
					showCateList();
				}else{
					if (isListShowing) 
					{
						dismissCateList();
					} else 
					{
						showCateList();
					}
				}
				
				break;
			case R.id.house_manager_area:		//点击小区
				if(cate_temp!=1)
				{
					cate_temp=1;
					showCateList();
				}else{
					if (isListShowing) 
					{
						dismissCateList();
					} else 
					{
						showCateList();
					}
				}
				
				break;
			case R.id.house_manager_remark:		//点击空白范围
				dismissCateList();
				break;
			}
		}
	};
	
	private void showCateList()
	{
		if(cate_temp==0)
		{
			house_manager_cate_list.setAdapter(new TextAdapter(HouseManagerActivity.this,addrList));
		}else{
			// Picks the village list for the current county, or every village when the county has
			// no entry or none is chosen.
			if(null==areaMap.get(countyId))
			{
				house_manager_cate_list.setAdapter(new TextAdapter(HouseManagerActivity.this,allareaList));
			}else{
				house_manager_cate_list.setAdapter(new TextAdapter(HouseManagerActivity.this,areaMap.get(countyId)));
			}
		}
		house_manager_remark.setVisibility(View.VISIBLE);
		house_manager_cate_list.setVisibility(View.VISIBLE);
		isListShowing=true;
	}
	
	private void dismissCateList()
	{
		house_manager_remark.setVisibility(View.GONE);
		house_manager_cate_list.setVisibility(View.GONE);
		isListShowing=false;
	}
	
	
	/**
	 * 
	 * @Title: getHouses 
	 * @return void
	 * 
	 * @Description :获取房屋列表
	 * @param page 页码
	 * 
	 */
	private void getHouses(final int page)
	{
		// Only temp_into values 0 and 1 set a URL; any other value leaves it empty.
		String url="";
		if(temp_into==0)
		{
			url=MyUrl.house_empty_list_url;
		}else if(temp_into==1)
		{
			url=MyUrl.select_houses_url;
		}
		Map<String, String> params=new HashMap<String, String>();
		params.put("pageNo", page+"");
		
		// Resets the helper's page counter so later load-more calls continue from page 1.
		if(page==1)
		{
			helper.setPage(1);
		}
		
		if(null!=countyId&&!"".equals(countyId)&&!"0".equals(countyId))
		{
			params.put("countyId", countyId);
		}
		
		if(null!=villageId&&!"".equals(villageId)&&!"0".equals(villageId))
		{
			params.put("villageId", villageId);
		}
		
		new MyHttpConn(HouseManagerActivity.this, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				isRefresh=false;
				helper.setRefreshComplete();
				
				// Page 1 replaces the list and later pages append to it. A missing "datas" array
				// adds nothing but still updates the empty and finish views.
				if(page==1)
				{
					infoList.clear();
				}
				JSONArray array=json.optJSONObject("data").optJSONArray("datas");
				int size=0;
				if(array!=null)
				{
					size=array.length();
					for (int i = 0; i < size; i++) 
					{
						String jsonObj=array.optString(i);
						HouseManagerInfo info=gson.fromJson(jsonObj, HouseManagerInfo.class);
						infoList.add(info);
					}
				}
				
				if(infoList.size()==0)
				{
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// The finish footer is toggled by comparing this page's item count with
					// MyStaticData.pageNum, not the total.
					if(size<=MyStaticData.pageNum)
					{
						helper.setFinishShow();
					}else{
						helper.setFinishDismiss();
					}
				}
				
				initAdapter();
			}
			@Override
			public void error(String msg, int code) {
				helper.setRefreshComplete();
			}
		});
	}
	
	private void selectCity()
	{
		String url=MyUrl.select_city_url;
		Map<String, String> params=new HashMap<String, String>();
		// Failures are ignored, so the lists from the last successful load stay in use.
		new MyHttpConn(HouseManagerActivity.this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONArray data=json.optJSONArray("data");
				int size=data.length();
				
				// All three collections are rebuilt from scratch on each response, because this
				// runs on every resume.
				addrList.clear();
				allareaList.clear();
				areaMap.clear();
				
				// Both flat lists start with an "all" entry with id "0" at index 0, which the
				// item-click handler treats as clearing the filter.
				addrList.add(0, new TextInfo("0", "全部"));
				allareaList.add(0, new TextInfo("0", "全部"));
				for (int i = 0; i < size; i++) 
				{
					JSONObject countyJson=data.optJSONObject(i);
					pro_id=countyJson.optInt("provinceId");
					pro_name=countyJson.optString("provinceName");
					city_id=countyJson.optInt("cityId");
					city_name=countyJson.optString("cityName");
					dir_id=countyJson.optInt("countyId");
					dir_name=countyJson.optString("countyName");
					
					String addr_name=city_name+dir_name;
					// When the city name equals this fixed label, the province name is used as the
					// prefix instead. Otherwise the label is city plus county.
					if("市辖区".equals(city_name))
					{
						addr_name=pro_name+dir_name;
					}
					addrList.add(new TextInfo(dir_id+"", addr_name));
					List<TextInfo> textInfos=new ArrayList<TextInfo>();
					textInfos.add(0, new TextInfo("0", "全部"));
					
					JSONArray array=countyJson.optJSONArray("villageList");
					if(array!=null)
					{
						int villSize=array.length();
						for (int j = 0; j < villSize; j++) 
						{
							JSONObject villJson=array.optJSONObject(j);
							String id=villJson.optString("id");
							String name=villJson.optString("name");
							textInfos.add(new TextInfo(id, name));
							
							allareaList.add(new TextInfo(id, name));
						}
						
						// Example: county 5 with villages v1 and v2 gives areaMap["5"] = [all, v1,
						// v2]. allareaList also gains v1 and v2 after its own "all" entry.
						areaMap.put(dir_id+"", textInfos);
					}
				}
				
				// Registered last so the "0" key points at the finished list of every village.
				areaMap.put("0", allareaList);
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}
	

}
