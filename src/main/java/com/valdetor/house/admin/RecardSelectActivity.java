/*
 * Shows a paged pull-to-refresh list of unused cards and opens RecardAddActivity with the tapped
 * card's number and the tenant passed in. The title button opens it with no card number so a new
 * card can be added. getCard loads a page; page 1 clears infoList and resets the helper's page
 * count, while later pages append. The adapter is created on the first load and only notified
 * afterwards. The activity registers itself with BaseApplication under the name RecardAddActivity
 * uses once a task is created.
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

/***
 * 选择配发卡片
 * 
 */
public class RecardSelectActivity extends BaseActivity {
	private PullListViewHelper helper;
	private View recard_select_pull;
	private TextView cell_title_name, cell_title_sure;
	private ImageView cell_title_back, cell_title_commit;
	private CardAdapter adapter;
	private Gson gson;
	private List<CardInfo> infoList;
	private Intent intent;
	private String tenant_id, tenant_name;
	/**
	 * Stays true until the first successful reply and is passed to MyHttpConn on each request, so
	 * only requests before then get the true value.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This name must match the one RecardAddActivity passes to BaseApplication.removeActivity.
		BaseApplication.addActivity("RecardSelectActivity", this);
		setContentView(R.layout.activity_recard_select);
		infoList = new ArrayList<CardInfo>();
		intent = getIntent();
		tenant_id = intent.getStringExtra("tenant_id");
		tenant_name = intent.getStringExtra("tenant_name");
		gson = new Gson();
		initTitle();
		initPull();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from RecardAddActivity, so the list always
		// restarts from page 1.
		getCard(1);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure=findViewById(R.id.cell_title_sure);
		cell_title_sure.setVisibility(View.VISIBLE);
		cell_title_name.setText("选择配发卡片");
		cell_title_sure.setText("+添加新卡");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in,
						com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
		cell_title_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tenant_id", tenant_id);
				intent.putExtra("tenant_name", tenant_name);
				// With entry_temp 0 the tenant is fixed and no card number is passed, so the
				// number field stays editable.
				intent.putExtra("entry_temp", 0);
				startIntent(intent, RecardAddActivity.class);
			}
		});
	}
	
	/**
	 * 初始化拉伸组件
	 */
	private void initPull() {
		recard_select_pull = findViewById(R.id.recard_select_pull);
		helper = new PullListViewHelper(this, recard_select_pull) {
			@Override
			public void updateData(int page) {
				getCard(page);
			}

			@Override
			public void OnItemClick(int position) {
				CardInfo info = infoList.get(position);
				Intent intentE = new Intent();
				intentE.putExtra("card_no", info.getOutCode());
				intentE.putExtra("tenant_id", tenant_id);
				intentE.putExtra("tenant_name", tenant_name);
				startIntent(intentE, RecardAddActivity.class);
			}
		};
		// BOTH lets a pull down reload and a pull up load the next page through updateData.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg,
				DisplayUtil.dip2px(RecardSelectActivity.this, 8), R.color.main_bg);
		helper.setEmptyText("暂无卡片");
		helper.setImageIcon(R.drawable.card_bg_icon);
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The first load creates the adapter over infoList; later loads only notify it that
		// infoList changed.
		if (adapter == null) {
			adapter = new CardAdapter(RecardSelectActivity.this, infoList);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取卡片管理
	 */
	private void getCard(int page) {
		String url = MyUrl.card_unusing_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		// A page-1 load resets the helper's page count before the request, so paging restarts
		// after a refresh or resume.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(this, isRefresh).getData(url, params,
				new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						isRefresh = false;
						helper.setRefreshComplete();
						// page 1 replaces the list, and any other page appends to it.
						if (page==1) {
							infoList.clear();
						}
						int lent = 0;
						JSONArray data = json.optJSONArray("data");
						if (data != null) {
							lent = data.length();
							for (int i = 0; i < lent; i++) {
								String gsonStr = data.optString(i);
								infoList.add(gson.fromJson(gsonStr,
										CardInfo.class));
							}
						}
						if (infoList.size() == 0) {
							helper.setEmptyShow();
						} else {
							helper.setEmptyDismiss();
							// lent is the size of this reply only. For example, if pageNum were
							// 10, a reply of 7 or 10 cards shows the finish marker and 11 hides
							// it.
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
						// On failure only the refresh indicator is stopped; infoList and the
						// adapter are left as they were.
						helper.setRefreshComplete();
					}
				});
	}
}
