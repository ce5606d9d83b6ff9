/*
 * Shows a paged, pull-to-refresh list of cards loaded from card_list_url, either as the normal
 * list or as search results filtered by the typed card number. The listMode field is the shared
 * state: each successful load sets it, and the helper's updateData reads it to pick getCardList or
 * searchCardList for later pulls. Both loaders pass their JSON to analyCardList, which fills
 * infoList, sets the empty and finished states, and creates or refreshes the adapter. onResume
 * reloads page 1 of the normal list each time the screen returns to the front.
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
import com.valdetor.house.admin.adapter.CardAdapter;
import com.valdetor.house.admin.bean.CardInfo;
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
 * 卡片管理
 */
public class ManagerCardActivity extends BaseActivity{
	private ImageView cell_title_back; // 左边返回键
	@SuppressWarnings("unused")
	private ImageView cell_title_commit;
	private TextView cell_title_name; // 中间标题
	private TextView cell_title_sure; // 右边按钮
	
	private TextView manager_card_add; // 新建卡片
	private TextView manager_card_button; // 搜索
	private EditText manager_card_search;
	private View manager_card_pull;
	private PullListViewHelper helper;
	
	private List<CardInfo> infoList;
	private CardAdapter adapter;
	
	private Gson gson;
	/**
	 * Read only in updateData, so pulling down or loading more keeps paging in the mode of the
	 * last successful load.
	 */
	private int listMode = 0; // 0-普通展示,1-搜索结果
	/**
	 * Passed as MyHttpConn's second argument until the first successful normal-list load, after
	 * which getCardList passes false.
	 */
	private boolean isRefresh = true; // 首次进入刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_card);
		infoList = new ArrayList<CardInfo>();
		gson = new Gson();
		initTitle();
		initView();
		initPull();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This also runs when returning from detail, add or blacklist screens, so a shown search
		// result is replaced by page 1 of the normal list once that request succeeds.
		getCardList(1);
	}
	
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		
		cell_title_sure.setVisibility(View.VISIBLE);
		cell_title_name.setText("卡片管理");
		cell_title_sure.setText("黑名单");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(onclick);
	}
	
	private void initView(){
		manager_card_add = findViewById(R.id.manager_card_add);
		manager_card_button = findViewById(R.id.manager_card_button);
		manager_card_search =findViewById(R.id.manager_card_search);
		manager_card_add.setOnClickListener(onclick);
		manager_card_button.setOnClickListener(onclick);
	}
	
	private void initPull(){
		manager_card_pull = findViewById(R.id.manager_card_pull);
		// The helper calls updateData with the page it wants, and OnItemClick with the row
		// position.
		helper = new PullListViewHelper(this, manager_card_pull) {
			@Override
			public void updateData(int page) {
				if(listMode == 0){
					getCardList(page);
				}else{
					searchCardList(page);
				}
				
			}
			@Override
			public void OnItemClick(int position) {
				Intent intent = new Intent();
				intent.setClass(ManagerCardActivity.this, CardDetailActivity.class);
				// The position indexes infoList directly, which works because the adapter is built
				// over this same list.
				intent.putExtra("card_id", infoList.get(position).getId());
				startActivity(intent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setEmptyText("暂无卡片");
		helper.setImageIcon(R.drawable.card_bg_icon);
	}
	
	/**
	 * The first call wraps infoList in a new adapter; later calls only notify it, because infoList
	 * is changed in place and never reassigned.
	 */
	private void initAdapter(){
		if(adapter == null){
			adapter = new CardAdapter(this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 卡片列表 - 非黑名单,非搜索结果 - 过程：带分页加载、下拉刷新
	 * @param page
	 */
	private void getCardList(int page){
		String url = MyUrl.card_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page+"");
		if(page == 1){helper.setPage(1);} // 此处需要注意,中途可能会由于搜索结果,人为设置页码
		new MyHttpConn(ManagerCardActivity.this, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				isRefresh = false;
				// listMode changes only on success, so a failed request leaves updateData paging in
				// whichever mode was last loaded.
				listMode = 0;
				analyCardList(page, json);
			}
			@Override
			public void error(String msg, int code) {
				// On failure only the pull indicator stops; infoList and listMode stay as they
				// were.
				helper.setRefreshComplete();
			}
		});
	}
	
	/**
	 * 解析卡片结果 - 非黑名单,非搜索结果 - 过程：带分页加载、下拉刷新
	 * @param page
	 */
	private void analyCardList(int page, JSONObject json){
		JSONObject data = json.optJSONObject("data");
		// The refresh indicator stops before parsing, so it also stops when the response has no
		// items.
		helper.setRefreshComplete();
		int lent = 0;
		// Page 1 replaces the list; any other page appends to it.
		if(page == 1){infoList.clear();}
		JSONArray datas = data.optJSONArray("datas");
		if(datas != null){
			lent = datas.length();
			for (int i = 0; i < lent; i++) {
				String gsonStr = datas.optString(i);
				infoList.add(gson.fromJson(gsonStr, CardInfo.class));
			}
		}
		if(infoList.size() == 0){
			helper.setEmptyShow();
		}else{
			helper.setEmptyDismiss();
			// Example: with pageNo 2 and totalPage 3, more than pageNum items keeps loading open,
			// while pageNo 3 of 3 shows the finish state; a page of pageNum items or fewer always
			// shows the finish state.
			if(lent > MyStaticData.pageNum){
				if(data.optInt("pageNo") == data.optInt("totalPage")){
					helper.setFinishShow();
				}else{
					helper.setFinishDismiss();
				}
			}else{
				helper.setFinishShow();
			}
		}
		initAdapter();
	}
	
	/**
	 * 卡片列表 - 非黑名单,搜索结果 - 过程：带分页加载、下拉刷新
	 * @param page
	 */
	private void searchCardList(int page){
		// The trimmed text is sent as outCode, so leading or trailing spaces never reach the
		// request.
		String outCode = manager_card_search.getText().toString().trim();
		// An empty search shows a toast and sends no request; a pull under way stops.
		if("".equals(outCode)){
			ToastView.setToasd(ManagerCardActivity.this, "请输入卡片号码");
			helper.setRefreshComplete();
		}else{
			String url = MyUrl.card_list_url;
			Map<String, String> params = new HashMap<String, String>();
			params.put("outCode", outCode);
			params.put("pageNo", page+"");
			if(page == 1){helper.setPage(1);} // 此处需要注意,中途可能会由于搜索结果,人为设置页码
			// Unlike getCardList, no isRefresh flag is passed here.
			new MyHttpConn(ManagerCardActivity.this).getData(url, params, new MyHttpConn.OnResponseListener() {
				@Override
				public void success(JSONObject json) {
					// Setting search mode here makes later pulls call searchCardList with the text
					// currently in the search box.
					listMode = 1;
					analyCardList(page, json);
				}
				@Override
				public void error(String msg, int code) {
					helper.setRefreshComplete();
				}
			});
		}
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.manager_card_add:
				Intent intent = new Intent();
				intent.setClass(ManagerCardActivity.this, RecardAddActivity.class);
				intent.putExtra("entry_temp", 1);
				startActivity(intent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			
			case R.id.manager_card_button:
				// Each button press starts the search again from page 1, which also resets the
				// helper's page counter.
				searchCardList(1);
				break;
			
			case R.id.cell_title_sure:
				startIntent(BlacklistActivity.class);
				break;
	
			default:
				break;
			}
		}
	};

}
