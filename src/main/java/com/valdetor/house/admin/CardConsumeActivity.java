/*
 * Shows the paged consumption records of one card, identified by the "card_id" and "card_no"
 * extras. onCreate reads the extras and sets up the title, the card number label and the
 * pull-to-refresh helper. onResume and each pull both go through getData, which requests one page
 * and appends the parsed records to infoList. A page 1 request resets the helper's page counter
 * and clears the list once the response arrives, so a resume or pull-down replaces the list while
 * later pages add to it. initAdapter builds the adapter on the first response and afterwards only
 * notifies it, because the adapter holds this same infoList.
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
import com.valdetor.house.admin.adapter.CardConsumeAdapter;
import com.valdetor.house.admin.bean.CardConsumeInfo;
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

public class CardConsumeActivity extends BaseActivity{
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	
	private TextView card_consume_number;
	private View card_consume_pull;
	
	private List<CardConsumeInfo> infoList;
	private Gson gson;
	private Intent intent;
	
	private CardConsumeAdapter adapter;
	private String card_no="";
	private String card_id="";
	
	private PullListViewHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_consume);
		infoList=new ArrayList<CardConsumeInfo>();
		gson=new Gson();
		
		intent=getIntent();
		card_id=intent.getStringExtra("card_id");
		card_no=intent.getStringExtra("card_no");
		initTitle();
		initView();
		initPull();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page 1 is reloaded on every resume, so the list is rebuilt each time the screen comes
		// back into view.
		getData(1);
	}
	
	private void initTitle(){
		cell_title_back=this.findViewById(R.id.cell_title_back);
		cell_title_commit=this.findViewById(R.id.cell_title_commit);
		cell_title_name=this.findViewById(R.id.cell_title_name);
		cell_title_sure=this.findViewById(R.id.cell_title_sure);
		cell_title_name.setText("消费记录");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardConsumeActivity.this.finish();
				CardConsumeActivity.this.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	
	private void initView(){
		card_consume_number=this.findViewById(R.id.card_consume_number);
		card_consume_number.setText(card_no);
	}
	
	private void initPull(){
		card_consume_pull=this.findViewById(R.id.card_consume_pull);
		// The helper reports a pull by calling updateData with a page number, which goes straight
		// to getData; item clicks are not handled.
		helper=new PullListViewHelper(this,card_consume_pull) {
			
			@Override
			public void updateData(int page) {
				getData(page);
			}
			@Override
			public void OnItemClick(int index) {
				
			}
		};
		
		// With BOTH, a pull-down and a pull-up can each trigger a load.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_line, 1, R.color.main_bg);
		helper.setEmptyText("暂无消费记录");
		helper.setImageIcon(R.drawable.card_bg_icon);
	}
	
	
	private void initAdapter(){
		if(adapter==null){
			adapter=new CardConsumeAdapter(this, infoList);
			helper.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	//获取列表信息
	private void getData(final int page){
		String url=MyUrl.card_charge_record_url;
		Map<String, String> params=new HashMap<String, String>();
		params.put("cardId",card_id);
		params.put("pageNo",page+"");
		// The page counter is reset before the request, but the list itself is cleared only when
		// the response arrives, so the old records stay visible while loading.
		if(page==1){
			helper.setPage(1);
		}
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				
				JSONObject data=json.optJSONObject("data");
				String gsonStr;
				// The refresh indicator is stopped on success and on error alike.
				helper.setRefreshComplete();
				if(page==1){
					infoList.clear();
				}
				JSONArray datas=data.optJSONArray("datas");
				int lent=0;
				if(datas!=null){
					lent=datas.length();
					for (int i = 0; i < lent; i++) {
						gsonStr=datas.optString(i);
						infoList.add(gson.fromJson(gsonStr, CardConsumeInfo.class));
					}
				}
				// The empty state depends on the whole accumulated list, not just this page, so an
				// empty later page still leaves earlier records shown.
				if(infoList.size()==0){
					helper.setEmptyShow();
				}else{
					helper.setEmptyDismiss();
					// More pages are offered only when this page held more than
					// MyStaticData.pageNum items and the server's pageNo differs from totalPage; a
					// page with exactly pageNum items shows the finish marker.
					if(lent>MyStaticData.pageNum && data.optInt("pageNo")!=data.optInt("totalPage")){
						helper.setFinishDismiss();
					}else{
						helper.setFinishShow();
					}
				}
				initAdapter();
			}
			
			@Override
			public void error(String str, int code) {
				helper.setRefreshComplete();
			}
		});
	}
}
