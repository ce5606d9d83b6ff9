/*
 * Lists the owner's account identities in a pull-to-refresh list, with the owner's own account
 * first and then staff accounts, loaded page by page. onResume resets the page field to 1 and
 * calls getListData, and pulls on the helper set the same field before calling it again. Each
 * reply goes into infoList, which the adapter wraps directly, so initAdapter either attaches a new
 * adapter once or tells the existing one that the list changed.
 */
package com.valdetor.house.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.AccountIDAdapter;
import com.valdetor.house.admin.bean.AccountIDInfo;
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

public class AcountIDActivity extends BaseActivity{

	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private View acountid_list;
	private PullListViewHelper helper;
	
	private AccountIDAdapter adapter;
	/**
	 * Page to request next; written by onResume and by the helper's updateData, and read by
	 * getListData.
	 */
	private int page;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never replaced; a new
	 * list would not reach the adapter.
	 */
	private List<AccountIDInfo> infoList;
	private Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acountid);
		infoList = new ArrayList<AccountIDInfo>();
		gson = new Gson();
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from the first page on every resume rebuilds the list, so changes made on
		// other screens show when the user returns here.
		page = 1;
		getListData();
	}
	
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("账号身份");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcountIDActivity.this.finish();
				AcountIDActivity.this.overridePendingTransition(
						com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView(){
		acountid_list = findViewById(R.id.acountid_list);
		helper = new PullListViewHelper(this, acountid_list) {
			
			@Override
			public void updateData(int page) {
				// The page is stored in the field because getListData reads it from there.
				AcountIDActivity.this.page = page;
				AcountIDActivity.this.getListData();
			}
			
			@Override
			public void OnItemClick(int position) {
			}
		};
		// BOTH lets the user pull down to refresh and pull up to load the next page; both pulls
		// reach updateData.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setEmptyText("暂无身份");
		helper.setImageIcon(R.drawable.id_empty_icon);
	}
	
	private void initAdapter(){
		// The adapter is created on the first reply only; later replies have changed infoList in
		// place, so a notify is enough.
		if (adapter == null) {
			adapter = new AccountIDAdapter(mContent, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getListData(){
		String url = MyUrl.staff_owner_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page+"");
		// Starting over resets the helper's own page count to 1, so later pull-ups continue from
		// 2.
		if (page == 1) {
			helper.setPage(1);
		}
		// the page this request asks for; a later pull or resume changes the field before the reply
		final int requestPage = page;
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				helper.setRefreshComplete();
				// Only a first-page reply replaces the list; later pages append to it.
				if (requestPage==1) {
					infoList.clear();
				}
				
				// the owner's own account comes first, once, at the head of the first page
				AccountIDInfo accountInfo = new AccountIDInfo();
				accountInfo.setHouseCount(data.optString("houseCount"));
				accountInfo.setRoomCount(data.optString("roomCount"));
				accountInfo.setRenderCount(data.optString("renderCount"));
				accountInfo.setOwnerId(data.optString("ownerId"));
				accountInfo.setMobile(MyStaticData.mobile);
				// Flag "1" marks the entry built from the summary counts and the signed-in mobile,
				// while each staff entry below gets flag "2", so the two kinds can be told apart.
				accountInfo.setFlag("1");
				if (requestPage==1) {
					infoList.add(accountInfo);
				}
				
				int lent = 0;
				// If staffOwnerList is missing, lent stays 0 and only the owner entry, on page 1,
				// is added.
				JSONArray datas = data.optJSONArray("staffOwnerList");
				if (datas != null) {
					lent = datas.length();
					for (int i = 0; i < lent; i++) {
						String gsonStr = datas.optString(i);
						AccountIDInfo idInfo = gson.fromJson(gsonStr, AccountIDInfo.class);
						idInfo.setFlag("2");
						infoList.add(idInfo);
					}
				}
				if (infoList.size()==0) {
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// lent counts only the staff rows in this reply. With a pageNum of 10, a reply
					// of 10 or fewer rows shows the end-of-list footer, and 11 or more hides it.
					if (lent <= MyStaticData.pageNum) {
						helper.setFinishShow();
					}else{
						helper.setFinishDismiss();
					}
				}
				initAdapter();
			}
			
			@Override
			public void error(String msg, int flag) {
				// On failure only the pull spinner stops; the list keeps its previous contents.
				helper.setRefreshComplete();
			}
		});
	}
}
