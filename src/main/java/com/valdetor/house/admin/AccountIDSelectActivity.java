/*
 * Lists the identities the logged-in account can act as and switches to the chosen one. Each
 * resume reloads page 1 from staff_owner_url. The reply's top-level counts become an owner entry
 * flagged "1" at the head of page 1, and staffOwnerList items are appended flagged "2". Tapping an
 * entry whose status is not "1" posts its ownerId to staff_owner_update_url. On success the id and
 * flag are written to MyStaticData and the "valdetor_user_info" preferences, push is rebound to
 * the entry's mobile, and MainActivity is brought forward.
 */
package com.valdetor.house.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.valdetor.house.admin.adapter.AccountIDSelectAdapter;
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

public class AccountIDSelectActivity extends BaseActivity{
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private Gson gson;
	private int page;
	private View acountid_select_list;
	private PullListViewHelper helper;
	private List<AccountIDInfo> infoList;
	private AccountIDSelectAdapter adapter;
	/**
	 * Private preferences file where the chosen identity's owner id and flag are kept.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountid_select);
		infoList = new ArrayList<AccountIDInfo>();
		gson = new Gson();
		preferences = getSharedPreferences("valdetor_user_info", Context.MODE_PRIVATE);
		initTitle();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen restarts from page 1, which rebuilds the owner entry.
		page = 1;
		getListData();
	}
	
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("账号身份");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView(){
		acountid_select_list = findViewById(R.id.acountid_select_list);
		helper = new PullListViewHelper(this, acountid_select_list){
			@Override
			public void updateData(int page) {
				// The requested page is stored in the field before reloading so getListData sends
				// it as pageNo.
				AccountIDSelectActivity.this.page = page;
				getListData();
			}
			@Override
			public void OnItemClick(int position) {
				AccountIDInfo info = infoList.get(position);
				// Only entries whose status is exactly "1" are ignored. A null status or any other
				// value, such as "0", starts the switch.
				if(info.getStatus()==null||!"1".equals(info.getStatus())){
					updateFlag(info);
				}
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setEmptyText("暂无身份");
		helper.setImageIcon(R.drawable.id_empty_icon);
	}
	
	private void initAdapter(){
		if(adapter==null){
			adapter = new AccountIDSelectAdapter(mContent, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getListData(){
		String url = MyUrl.staff_owner_url;
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the wallet list, no page size is sent, so the server's default applies.
		params.put("pageNo", page+"");
		if(page==1){
			helper.setPage(1);	
		}
		// the page this request asks for; a later pull or resume changes the field before the reply
		final int requestPage = page;
		
		MyHttpConn conn = new MyHttpConn(this);
		conn.getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				helper.setRefreshComplete();
				if(requestPage==1){
					infoList.clear();
				}
				
				// the account's own owner identity (flag "1") heads the first page, followed by staff
				// identities (flag "2")
				AccountIDInfo accountInfo = new AccountIDInfo();
				// The owner entry's counts and ownerId come from the reply's top-level data
				// object, and its mobile from MyStaticData.mobile.
				accountInfo.setHouseCount(data.optString("houseCount"));
				accountInfo.setRoomCount(data.optString("roomCount"));
				accountInfo.setRenderCount(data.optString("renderCount"));
				accountInfo.setOwnerId(data.optString("ownerId"));
				accountInfo.setMobile(MyStaticData.mobile);
				accountInfo.setFlag("1");
				// Built on every reply but added only for page 1, so the owner entry appears once,
				// at the top.
				if(requestPage==1){
					infoList.add(accountInfo);
				}
				
				int lent = 0;
				JSONArray datas = data.optJSONArray("staffOwnerList"); 
				if(datas!=null){
					lent = datas.length();
					for(int i = 0;i<lent;i++){
						String gsonStr = datas.optString(i);
						AccountIDInfo idInfo = gson.fromJson(gsonStr, AccountIDInfo.class);
						// The flag is set after parsing, so every server entry is marked "2"
						// whatever the JSON holds.
						idInfo.setFlag("2");
						infoList.add(idInfo);
					}
				}
				
				// A page-1 reply always leaves the owner entry in the list, so the empty view
				// cannot appear after one.
				if(infoList.size()==0){
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// lent counts only staff entries, not the owner entry. A page holding exactly
					// pageNum entries already shows the finish marker, and loading stays enabled
					// only when more than pageNum arrive.
					if(lent<=MyStaticData.pageNum){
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
	
	private void startToMain(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are cleared and it is
		// brought forward rather than stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
	}
	
	private void updateFlag(final AccountIDInfo info){
		String url = MyUrl.staff_owner_update_url;
		Map<String, String> params = new HashMap<String, String>();
		// For the owner entry this is the ownerId from the reply's data object. For staff entries
		// it is the ownerId parsed by Gson.
		params.put("ownerId", info.getOwnerId());
		
		MyHttpConn conn = new MyHttpConn(this);
		conn.postData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				// The in-memory values are updated first, then written to preferences. commit
				// writes synchronously, so the stored values are in place before MainActivity
				// starts.
				MyStaticData.staff_owner_id = info.getOwnerId();
				MyStaticData.flag_mark = info.getFlag();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("staff_owner_id", MyStaticData.staff_owner_id);
				editor.putString("flag_mark", MyStaticData.flag_mark);
				editor.commit();
				
				// rebind push notifications to the selected identity
				AlibabaSDK.getService(CloudPushService.class).unbindAccount();
				// Staff entries carry the mobile parsed from the server JSON. The owner entry
				// carries the logged-in mobile.
				AlibabaSDK.getService(CloudPushService.class).bindAccount(info.getMobile());
				
				startToMain();
			}
			@Override
			public void error(String msg, int code) {
				
			}
		});
	}
}
