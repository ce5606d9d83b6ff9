/*
 * Shows a paged list of operation records for one card, whose id and number arrive as intent
 * extras. onCreate sets up the title bar and the pull-to-refresh helper, and onResume reloads the
 * first page each time the screen returns. The helper asks for further pages through updateData,
 * which also goes through getData. Each response fills infoList, which the adapter shares, so the
 * adapter is built once and later only notified.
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
import com.valdetor.house.admin.adapter.CardOperateAdapter;
import com.valdetor.house.admin.bean.CardOperateInfo;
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
 * 卡片操作记录
 */
public class CardOperateActivity extends BaseActivity {
	private Intent intent;
	private Gson gson;
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	private TextView card_operate_number;
	
	private List<CardOperateInfo> infoList;
	
	private PullListViewHelper helper;
	private View card_operate_pull;

	private CardOperateAdapter adapter;

	private String card_id, card_no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_operate);
		infoList = new ArrayList<CardOperateInfo>();
		gson = new Gson();
		intent = getIntent();
		// card_id is sent to the server as cardId, while card_no is only displayed in the header.
		card_id = intent.getStringExtra("card_id");
		card_no = intent.getStringExtra("card_no");
		initTitle();
		initPull();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, not just after creation, so the list is always
		// reset to page 1.
		getData(1);
	}
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("操作记录");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	private void initPull(){
		card_operate_number = findViewById(R.id.card_operate_number);
		card_operate_number.setText(card_no);
		
		card_operate_pull = findViewById(R.id.card_operate_pull);
		// Pull gestures reach getData through updateData with the page to load; item clicks do
		// nothing on this screen.
		helper = new PullListViewHelper(this, card_operate_pull) {
			@Override
			public void updateData(int page) {
				getData(page);
			}
			@Override
			public void OnItemClick(int position) {
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_line, 1, R.color.main_bg);
		helper.setEmptyText("暂无操作记录");
		helper.setImageIcon(R.drawable.card_bg_icon);
	}
	private void initAdapter(){
		// The adapter holds infoList itself, so later loads only need notifyDataSetChanged rather
		// than a new adapter.
		if(adapter == null){
			adapter = new CardOperateAdapter(this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	private void getData(final int page){
		String url = MyUrl.card_logger_record_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("cardId", card_id);
		params.put("pageNo", page+"");
		// Page 1 resets the helper's own page counter so that later pulls continue from 2.
		if(page == 1){
			helper.setPage(1);
		}
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				helper.setRefreshComplete();
				// Page 1 replaces the list contents, while any other page appends to them.
				if(page == 1){
					infoList.clear();
				}
				int lent = 0;
				// When datas is absent, lent stays 0 and nothing is added, so an empty first page
				// shows the empty view.
				JSONArray datas = data.optJSONArray("datas");
				if(datas != null){
					lent = datas.length();
					for(int i=0;i<lent;i++){
						String gsonStr = datas.optString(i);
						infoList.add(gson.fromJson(gsonStr, CardOperateInfo.class));
					}
				}
				if(infoList.size() == 0){
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// Paging stays open only if this page returned more than pageNum items and
					// pageNo differs from totalPage; for example, with pageNum 10 and exactly 10
					// items, 10 > 10 fails, so the finish marker shows.
					if(lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage")){
						helper.setFinishDismiss();
					}else{
						helper.setFinishShow();
					}
				}
				
				initAdapter();
			}
			
			@Override
			public void error(String msg, int code) {
				// On failure only the refresh animation stops; the list keeps its earlier
				// contents.
				helper.setRefreshComplete();
			}
		});
	}
	
	
}
