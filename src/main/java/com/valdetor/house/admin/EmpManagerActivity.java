/*
 * Lists staff in a pull-to-refresh list backed by infoList, with paging. Tapping an item opens the
 * detail screen, and a bottom button opens the add screen. onResume resets page to 1 and reloads,
 * so additions, edits and deletions made elsewhere appear on return. PullListViewHelper's
 * updateData stores the page it requests and calls getListData. Each reply is appended to
 * infoList, which is cleared first for page 1, and initAdapter creates the adapter once and
 * afterwards only notifies it. OnItemClick positions index infoList directly.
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
import com.valdetor.house.admin.adapter.EmpAdapter;
import com.valdetor.house.admin.bean.EmpInfo;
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
 * 员工管理
 */
public class EmpManagerActivity extends BaseActivity {

	// 头部控件
	private ImageView cell_title_back;
	private ImageView cell_title_commit; // 提交图标
	private TextView cell_title_name; // 标题栏名称
	private TextView cell_title_sure;

	// 控件
	private View emp_manager_list;
	private TextView emp_manager_bottom; // 添加员工

	// 变量
	private EmpAdapter adapter;
	private List<EmpInfo> infoList;
	private PullListViewHelper helper;
	private Gson gson;
	/**
	 * One-based page number, sent as the pageNo parameter. Page 1 also means replace the list
	 * rather than append to it.
	 */
	private int page = 1;
	/**
	 * Passed to MyHttpConn when the request is built; it becomes false after the first successful
	 * reply, so only requests before then pass true.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emp_manager);
		infoList = new ArrayList<EmpInfo>();
		gson = new Gson();
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		page = 1;
		getListData();
	}

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("员工管理");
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
		emp_manager_list = findViewById(R.id.emp_manager_list);
		emp_manager_bottom = findViewById(R.id.emp_manager_bottom);
		emp_manager_bottom.setOnClickListener(onclick);

		helper = new PullListViewHelper(this, emp_manager_list) {
			@Override
			public void updateData(int page) {
				// The helper supplies the page to load; storing it first lets getListData and its
				// callback both decide on clearing from this value.
				EmpManagerActivity.this.page = page;
				EmpManagerActivity.this.getListData();
			}

			@Override
			public void OnItemClick(int position) {
				EmpInfo info = EmpManagerActivity.this.infoList.get(position);
				Intent intentO = new Intent();
				intentO.putExtra("staff_id", info.getId());
				EmpManagerActivity.this.startIntent(intentO, EmpDetailActivity.class);
			}
		};
		// BOTH enables pulling down to refresh and pulling up to load the next page.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8),
				R.color.main_bg);
		helper.setEmptyText("暂无员工");
	}

	private void initAdapter() {
		// The adapter is created on the first reply only; later replies change infoList in place
		// and just notify it.
		if (adapter == null) {
			adapter = new EmpAdapter(mContent, infoList);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emp_manager_bottom:
				Intent intentH=new Intent();
				// entry_temp 0 opens EmpAddActivity in add mode; no staff_id is passed.
				intentH.putExtra("entry_temp", 0);
				startIntent(intentH, EmpAddActivity.class);
				break;
			}
		}
	};

	private void getListData() {
		String url = MyUrl.staff_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page + "");
		// Resets the helper's own page counter too, so the next pull-up continues from page 2.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(this, isRefresh).getData(url, params,
				new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						isRefresh=false;
						JSONObject data = json.optJSONObject("data");
						JSONArray datas;
						helper.setRefreshComplete();
						// Clearing happens in the success callback, so the old rows stay visible
						// until the page-1 reply arrives.
						if (page == 1) {
							infoList.clear();
						}
						int lent = 0;
						datas = data.optJSONArray("datas");
						if (datas != null) {
							lent = datas.length();
							for (int i = 0; i < lent; i++) {
								String gsonStr = datas.optString(i);
								infoList.add(gson.fromJson(gsonStr,
										EmpInfo.class));
							}
						}
						// An empty list shows the empty text. Otherwise the finish marker depends
						// on this reply's count: if MyStaticData.pageNum were 10, a reply of 10 or
						// fewer items shows it, and only 11 or more hides it.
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
						// On error only the refresh animation stops; infoList and the adapter are
						// left as they were.
						helper.setRefreshComplete();
					}
				});
	}
}
