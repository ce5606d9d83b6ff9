/*
 * Shows the account's total and available balances above a paged list of card-task records, all
 * loaded from MyUrl.wallet_url. Each resume resets to page 1 and reloads. Pull gestures go through
 * PullListViewHelper.updateData, which stores the requested page before reloading. Each reply
 * updates both balances, clears the list on page 1, appends that page's CardTaskInfo items, sets
 * the empty and finish markers, and creates or refreshes the adapter. Tapping a record opens
 * AccountRecordActivity with its id, and two buttons open the cash and cash-record screens.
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
import com.galvonex.utils.MyPublic;
import com.valdetor.house.admin.adapter.AccountRecordAdapter;
import com.valdetor.house.admin.bean.CardTaskInfo;
import com.valdetor.house.admin.factory.PullListViewHelper;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private Gson gson;
	private TextView account_total_money;
	private TextView account_enable_money;
	private TextView account_enable_tocash;
	private TextView account_enable_cash_record;
	private View account_list;
	/**
	 * Page to request next. It is reset to 1 on each resume and otherwise set by the pull helper.
	 */
	private int page;
	private PullListViewHelper helper;
	/**
	 * The adapter is built over this same list instance, so clearing or appending here followed by
	 * notifyDataSetChanged is what updates the view.
	 */
	private List<CardTaskInfo> infoList;
	private AccountRecordAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		infoList = new ArrayList<CardTaskInfo>();
		gson = new Gson();
		initTitle();
		initView();
		// helper has to exist before onResume runs getData, which uses it.
		initPull();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from page 1 on every return to the front refreshes the balances and the list,
		// for example after coming back from the cash screen.
		page = 1 ;
		getData();
	}
	
	private void initTitle(){
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("安居账户");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView(){
		account_total_money = findViewById(R.id.account_total_money);
		account_enable_money = findViewById(R.id.account_enable_money);
		account_enable_tocash = findViewById(R.id.account_enable_tocash);
		account_enable_cash_record = findViewById(R.id.account_enable_cash_record);
		account_enable_tocash.setOnClickListener(onclick);
		account_enable_cash_record.setOnClickListener(onclick);
	}
	
	private void initPull(){
		account_list = findViewById(R.id.account_list);
		
		helper = new PullListViewHelper(this, account_list){
			@Override
			public void updateData(int page) {
				// The helper supplies the page it wants. It is stored in the field first so
				// getData sends it as pageNo.
				AccountActivity.this.page = page;
				getData();
			}
			@Override
			public void OnItemClick(int position) {
				Intent intentC = new Intent();
				// position is used directly as an index into infoList.
				intentC.putExtra("card_task_id",infoList.get(position).getId());
				startIntent(intentC,AccountRecordActivity.class);
			}
			
		};
		// Enables both pull-down refresh and pull-up loading.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setEmptyText("暂无交易信息");
		helper.setImageIcon(R.drawable.money_empty_icon);
	}
	
	private void getData(){
		String url = MyUrl.wallet_url;
		Map<String, String> params = new HashMap<String, String>();
		// Asks for 30 records per page. The finish check in the reply compares against the same
		// 30.
		params.put("pageSize", "30");
		params.put("pageNo",page+"");
		if(page==1){
			// A fresh load also resets the helper's own page counter so later pull-ups continue
			// from page 1.
			helper.setPage(1);
		}
		// the page this request asks for; a later pull or resume changes the field before the reply
		final int requestPage = page;
		
		MyHttpConn conn = new MyHttpConn(this);
		conn.getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				// optString yields an empty string when a key is absent, and that value is then
				// passed to convertTwo.
				String enableMoney = data.optString("enableMoney");
				String totalMoney = data.optString("totalMoney");
				account_enable_money.setText(MyPublic.convertTwo(enableMoney));
				account_total_money.setText(MyPublic.convertTwo(totalMoney));
				
				// The refresh indicator is stopped before the reply is processed.
				helper.setRefreshComplete();
				if(requestPage==1){
					// Page 1 replaces the list. Later pages append to it.
					infoList.clear();
				}
				
				int lent = 0;
				JSONArray datas = data.optJSONArray("cardTaskList");
				if(datas!=null){
					lent = datas.length();
					for(int i = 0;i<lent;i++){
						// Each array element is taken as a JSON string and parsed into a
						// CardTaskInfo by Gson.
						String gsonStr = datas.optString(i);
						infoList.add(gson.fromJson(gsonStr, CardTaskInfo.class));
					}
				}
				
				// Checks the accumulated list, so an empty later page still keeps earlier records
				// visible.
				if(infoList.size()==0){
					helper.setEmptyShow();
				}else{
					// Only this response's item count is checked, not the list total. For example,
					// 29 items shows the finish marker, while a full page of 30 keeps loading enabled.
					helper.setEmptyDismiss();
					// a short page means there is nothing more to load
					if(lent<30){
						helper.setFinishShow();
					}else{
						helper.setFinishDismiss();
					}
				}
				
				// Runs after every successful reply so the list reflects the new contents.
				initAdapter();
			}
			@Override
			public void error(String msg, int code) {
				// A failed request only stops the refresh indicator. The balances and list keep
				// their previous contents.
				helper.setRefreshComplete();
			}
		});
	}
	
	private void initAdapter(){
		// The first call creates the adapter over infoList and attaches it to the helper. Later
		// calls only notify it of changes.
		if(adapter==null){
			adapter = new AccountRecordAdapter(mContent, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.account_enable_tocash:
					startIntent(CashActivity.class);
				    break;
				case R.id.account_enable_cash_record:
					startIntent(CashRecordActivity.class);
					break;
			}
		}
	};
}
