/*
 * Shows the blacklisted cards in a pull-to-refresh list and opens a card's details when one is
 * tapped. Each resume reloads page 1, and pulls on the helper call getCardList with the helper's
 * page number. Each reply is parsed into CardInfo objects in infoList, which the adapter wraps in
 * place. The page travels as a final parameter, so each callback knows which page it answers.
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

public class BlacklistActivity extends BaseActivity{

	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private View blacklist_pull;
	private PullListViewHelper helper;
	
	private CardAdapter adapter;
	
	private List<CardInfo> infoList;
	private Gson gson;
	/**
	 * Passed to MyHttpConn with each request. It is true until the first successful reply, so
	 * later requests get false.
	 */
	private boolean isRefresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		infoList = new ArrayList<CardInfo>();
		gson = new Gson();
		initTitle();
		initPull();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getCardList(1);
	}
	
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("黑名单");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlacklistActivity.this.finish();
				BlacklistActivity.this.overridePendingTransition(
						com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
		
	private void initPull(){
		blacklist_pull = findViewById(R.id.blacklist_pull);
		helper = new PullListViewHelper(this, blacklist_pull) {
			
			@Override
			public void updateData(int page) {
				BlacklistActivity.this.getCardList(page);
			}
			
			@Override
			public void OnItemClick(int position) {
				Intent intent = new Intent();
				intent.setClass(BlacklistActivity.this, CardDetailActivity.class);
				// position indexes infoList directly, so it relies on the list order matching the
				// order the adapter shows.
				intent.putExtra("card_id", infoList.get(position).getId());
				intent.putExtra("entry_temp", 1);
				BlacklistActivity.this.startActivity(intent);
				BlacklistActivity.this.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in,
						com.galvonex.mylibrary.R.anim.push_right_out);
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setEmptyText("暂无黑名单");
		helper.setImageIcon(R.drawable.card_bg_icon);
	}
	
	private void initAdapter(){
		if (adapter==null) {
			adapter = new CardAdapter(this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	
	private void getCardList(final int page){
		String url = MyUrl.card_black_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page+"");
		// A first-page load resets the helper's page count, so later pulls continue from 1.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(this,isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
		
			@Override
			public void success(JSONObject json) {
				isRefresh = false;
				JSONObject data = json.optJSONObject("data");
				helper.setRefreshComplete();
				// A first-page reply replaces the list; any other page appends to it.
				if (page==1) {
					infoList.clear();
				}
				int lent = 0;
				JSONArray datas = data.optJSONArray("datas");
				if (datas != null) {
					lent = datas.length();
					for (int i = 0; i < lent; i++) {
						String gsonStr = datas.optString(i);
						infoList.add(gson.fromJson(gsonStr, CardInfo.class));
					}
				}
				if (infoList.size()==0) {
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// The footer shows when the reply has no more rows than pageNum, or when the
					// server reports the last page. For example, pageNo 3 of totalPage 3 shows it
					// even with a full page.
					if (lent <= MyStaticData.pageNum || data.optInt("pageNo")==data.optInt("totalPage")) {
						helper.setFinishShow();
					}else{
						helper.setFinishDismiss();
					}
				}
				// The first successful reply creates and attaches the adapter; later replies only
				// notify it.
				initAdapter();
			}
			
			@Override
			public void error(String msg, int flag) {
				// Failure stops the spinner and keeps the current rows. isRefresh stays true, so
				// the next request is sent with the same flag.
				helper.setRefreshComplete();
			}
		});
	}
}
