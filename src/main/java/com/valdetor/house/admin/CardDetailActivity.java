/*
 * Shows one card's details and runs the card actions that start from them. Each resume fetches the
 * card by card_id into info, and fillData renders it. For status "1", fillData enables recharge
 * and labels the button for returning the card; for status "2", it disables recharge and labels it
 * for opening the card. All taps go through one shared listener, and the actions that need info do
 * nothing until the details have loaded. The field code links a prompt to its confirm action: it
 * is set before showPromptDialog and read when that dialog is confirmed. Returning a card can lead
 * to a chain of dialogs, a task cancel and a retry of the return.
 */
package com.valdetor.house.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.google.gson.Gson;
import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.CardInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.valdetor.house.admin.views.MyPromptSingleDialog;
import com.valdetor.house.admin.views.MyThreeButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardDetailActivity extends BaseActivity{
	private View card_detail_cancel_black;
	private View card_detail_button_ll;
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	
	private TextView card_detail_number;
	private TextView card_detail_status;
	private TextView card_detail_man;
	private View card_detail_sale;
	private View card_detail_job;
	private TextView card_detail_logout;
	private View card_detail_black;
	private View card_detail_recharge;
	private TextView card_detail_recharge_text1;
	private TextView card_detail_recharge_text2;
	
	private Gson gson;
	
	private String card_id;
	private CardInfo info;
	
	/**
	 * Filled from a successful return response and passed on to CardTaskDetailActivity by
	 * showBackDialog.
	 */
	private String card_task_id;
	
	private Intent intent;
	private List<String> strList;
	
	/**
	 * Holds either a value set before a prompt (10066 blacklist) or the server code stored by
	 * returnCard and cancelTask. showPromptDialog's confirm branches on whatever value is current,
	 * so a 1706 from the server makes the next confirm open BlacklistActivity.
	 */
	private int code;
	private int entry_temp=0;  //进入方式，1为从黑名单进入
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		intent=this.getIntent();
		entry_temp=intent.getIntExtra("entry_temp", 0);
		card_id=intent.getStringExtra("card_id");
		strList=new ArrayList<String>();
		gson=new Gson();
		initTitle();
		initView();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The details are refetched on each resume, so changes made in screens opened from here
		// appear on return.
		getCardDetail();
	}



	private void initTitle(){
		cell_title_back=this.findViewById(R.id.cell_title_back);
		cell_title_commit=this.findViewById(R.id.cell_title_commit);
		cell_title_name=this.findViewById(R.id.cell_title_name);
		cell_title_sure=this.findViewById(R.id.cell_title_sure);
		cell_title_name.setText("卡片详情");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardDetailActivity.this.finish();
				CardDetailActivity.this.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
			}
		});
	}
	private void initView(){
		card_detail_cancel_black=this.findViewById(R.id.card_detail_cancel_black);
		card_detail_button_ll=this.findViewById(R.id.card_detail_button_ll);
		card_detail_number=this.findViewById(R.id.card_detail_number);
		card_detail_status=this.findViewById(R.id.card_detail_status);
		card_detail_man=this.findViewById(R.id.card_detail_man);
		card_detail_sale=this.findViewById(R.id.card_detail_sale);
		card_detail_job=this.findViewById(R.id.card_detail_job);
		card_detail_logout=this.findViewById(R.id.card_detail_logout);
		card_detail_recharge=this.findViewById(R.id.card_detail_recharge);
		card_detail_black=this.findViewById(R.id.card_detail_black);
		card_detail_recharge_text1=this.findViewById(R.id.card_detail_recharge_text1);
		card_detail_recharge_text2=this.findViewById(R.id.card_detail_recharge_text2);
		card_detail_sale.setOnClickListener(onclick);
		card_detail_job.setOnClickListener(onclick);
		card_detail_logout.setOnClickListener(onclick);
		card_detail_black.setOnClickListener(onclick);
		card_detail_man.setOnClickListener(onclick);
		// When entered from the blacklist, the normal button row is hidden. Only here does the
		// remove-from-blacklist view get a click listener.
		if(entry_temp==1){
			card_detail_cancel_black.setVisibility(View.VISIBLE);
			card_detail_button_ll.setVisibility(View.GONE);
			card_detail_cancel_black.setOnClickListener(onclick);
		}
		// Visibility depends on the global flag_mark, but the view only becomes clickable when
		// enableRecharge runs for a status "1" card.
		if("1".equals(MyStaticData.flag_mark)){
			card_detail_recharge.setVisibility(View.VISIBLE);
		}else{	
			card_detail_recharge.setVisibility(View.GONE);
		}
	}
	
	private void fillData(){
		if(info!=null){
			card_detail_number.setText(info.getOutCode());
			card_detail_status.setText(MyStaticData.cardStatusMap.get(info.getStatus()));
			// A card with no holder name shows a placeholder, and its mobile is not displayed.
			if(info.getRenderName()==null||"".equals(info.getRenderName())){
				card_detail_man.setText("-- --");
			}else{
				card_detail_man.setText(info.getRenderName()+"  "+info.getMobile());
			}
			// Statuses other than "1" and "2" leave the recharge state and the button label as
			// they were from the layout or the previous load.
			if("1".equals(info.getStatus())){
				enableRecharge();
				card_detail_logout.setText("退卡");
			}else if("2".equals(info.getStatus())){
				disableRecharge();
				card_detail_logout.setText("开卡");
			}
		}
	}
	
	private void enableRecharge(){
		card_detail_recharge_text1.setTextColor(getResources().getColor(R.color.main_color));
		card_detail_recharge_text2.setTextColor(getResources().getColor(R.color.main_color));
		card_detail_recharge.setOnClickListener(onclick);
	}
	private void disableRecharge(){
		card_detail_recharge_text1.setTextColor(getResources().getColor(R.color.main_text9));
		card_detail_recharge_text2.setTextColor(getResources().getColor(R.color.main_text9));
		// Removing the listener, not just greying the text, is what stops recharge for a status
		// "2" card.
		card_detail_recharge.setOnClickListener(null);
	}
	
	private View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.card_detail_sale:
				// Records, return and recharge need the card's details; until they load these do nothing.
				if(info==null){break;}
				Intent intentG=new Intent();
				intentG.putExtra("card_id", card_id);
				intentG.putExtra("card_no", info.getOutCode());
				startIntent(intentG, CardConsumeActivity.class);
				break;
			case R.id.card_detail_job:
				if(info==null){break;}
				Intent intentL=new Intent();
				intentL.putExtra("card_id", card_id);
				intentL.putExtra("card_no", info.getOutCode());
				startIntent(intentL, CardOperateActivity.class);
				break;
			case R.id.card_detail_black:
				// Blacklisting needs only card_id, so it is allowed before the details load; the
				// 10066 code routes the dialog's confirm to addToBlackList.
				code=10066;
				showPromptDialog("卡片拉入黑名单后，所有设备上不可继续使用，但使用记录及余额将继续保留。", 
						"取消", "确定");
				break;
			case R.id.card_detail_logout:
				if(info==null){break;}
				if("1".equals(info.getStatus())){
					showDeleteDialog();
				}else if("2".equals(info.getStatus())){
					// For an unopened card, the button opens RecardAddActivity with entry_temp 1
					// and the card number. Recharge uses the same activity with entry_temp 2 plus
					// the holder's id and name.
					Intent intentC=new Intent();
					intentC.putExtra("entry_temp", 1);
					intentC.putExtra("card_no", info.getOutCode());
					startIntent(intentC, RecardAddActivity.class);
				}
				break;
			case R.id.card_detail_recharge:
				if(info==null){break;}
				Intent intent=new Intent();
				intent.setClass(CardDetailActivity.this, RecardAddActivity.class);
				intent.putExtra("card_no", info.getOutCode());
				intent.putExtra("tenant_id", info.getRenderId());
				intent.putExtra("card_id", card_id);
				intent.putExtra("tenant_name", info.getRenderName());
				intent.putExtra("entry_temp", 2);
				CardDetailActivity.this.startActivity(intent);
				CardDetailActivity.this.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
				break;
			case R.id.card_detail_man:
				// The holder row dials out only when a non-empty mobile is known; otherwise a tap
				// is ignored.
				if(info==null||info.getMobile()==null||"".equals(info.getMobile())){
					break;
				}else{
					callPhone(info.getMobile());
					break;
				}
			case R.id.card_detail_cancel_black:
				removeFromBlack();
				break;
			}
			
		}
	};
	private void showCancelDialog(){
		// Shown when the return request reports existing tasks. The middle button cancels the ids
		// collected in strList; the confirm button goes back to MainActivity with
		// FLAG_ACTIVITY_CLEAR_TOP and curently_temp 1.
		MyThreeButtonDialog dialog=new MyThreeButtonDialog(mContent, "温馨提示", 
				"当前卡片已经创建了开卡任务，需要先取消此任务，才可进行本次开卡操作。") {
			
			@Override
			public void onClickTwoButton() {
				cancelTask();
			}
			
			@Override
			public void onClickSure() {
				Intent intent=new Intent();
				intent.setClass(mContent, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("curently_temp", 1);
				startActivity(intent);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
			}
			
			@Override
			public void onClickCancel() {
				
			}
		};
		dialog.setButtonContent("取消", "取消已有任务", "查看已有任务");
		dialog.show();
	}
	//显示退卡确认对话框
	private void showDeleteDialog(){
		MyPromptDialog dialog=new MyPromptDialog(this, "确定创建退卡任务？", 
				"退卡后，本卡片将不再关联持卡房客、终端，并将清除当前的消费记录。") {
			
			@Override
			public void onClickSure() {
				returnCard();
			}
		};
		dialog.setButtonContent("取消", "确定退卡");
		dialog.show();
	}
	private void showSingleDialog(String mess){
		MyPromptSingleDialog dialog=new MyPromptSingleDialog(this, "温馨提示", mess);
		dialog.show();
	}
	
	private void showPromptDialog(String str,String cancel,String sure){
		MyPromptDialog dialog=new MyPromptDialog(this, "温馨提示", str) {
			@Override
			public void onClickSure() {
				// Only the codes 1706, 369 and 10066 trigger an action on confirm; 1 and every
				// other value close the dialog and do nothing more.
				if(code==1706){
					startIntent(BlacklistActivity.class);
				}else if(code==369){
					returnCard();
				}else if(code==1){
				}else if(code==10066){
					addToBlackList();
				}
			}
		};
		dialog.setButtonContent(cancel, sure);
		dialog.show();
	}
	private void showBackDialog(){
		// After a return task is created, the confirm button opens that task's detail using
		// card_task_id, and dismissing the dialog closes this screen.
		MyPromptDialog dialog =new MyPromptDialog(this, "温馨提示", "退卡任务已创建，请在充值终端或管理员读卡器上完成写卡操作；") {
			@Override
			public void onClickSure() {
				Intent intentD=new Intent();
				intentD.setClass(mContent, CardTaskDetailActivity.class);
				intentD.putExtra("status_temp", 1);
				intentD.putExtra("entry_temp", 1);
				intentD.putExtra("task_id", card_task_id);
				startActivity(intentD);
				overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
			}
		};
		dialog.setButtonContent("我知道了", "查看写卡任务");
		dialog.setCancleClick((new MyPromptDialog.CancleClick() {
			@Override
			public void onClickCancel() {
				finishActivity();
			}
			
		}));
		dialog.show();
	}

	//创建退卡任务
	private void returnCard(){
		String url=MyUrl.card_manager_return_url;
		Map<String, String> params=new HashMap<String, String>();
		params.put("cardId",card_id);
		new MyHttpConn(this).postDataS(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// The server code is kept in the shared field, so that a prompt shown from here
				// confirms according to it.
				code=json.optInt("code");
				if(code==1){
					JSONObject data=json.optJSONObject("data");
					// A success response without a data object creates no task id, and no dialog
					// is shown.
					if(data!=null){
						card_task_id=data.optString("id");
						showBackDialog();
					}
				}else if(code==1702){
					showSingleDialog("卡片不存在，如有疑问请联系客服。");
				}else if(code==1706){
					showPromptDialog("当前卡片已经被拉黑，请在卡片黑名单中进行处理", "取消", "查看拉片黑名单");
				}else if(code==1708){
					showSingleDialog("当前卡片还没有开卡。不能进行退卡操作。");
				}else if(code==1801){
					// For 1801 the ids of the existing tasks replace those in strList for
					// cancelTask, and then the cancel dialog is shown.
					strList.clear();
					JSONArray data=json.optJSONArray("data");
					if(data!=null){
						int lent=data.length();
						JSONObject jsonObj;
						for(int i=0;i<lent;i++){
							jsonObj=data.optJSONObject(i);
							strList.add(jsonObj.optString("id"));
						}
					}
					showCancelDialog();
				}
			}
			@Override
			public void error(String str, int code) {}
		});
	}
	private void cancelTask(){
		// If the 1801 response listed no tasks, nothing is sent and a toast is shown instead.
		if(strList.size()!=0){
			String url=MyUrl.card_task_cancel_url;
			Map<String, String> params=new HashMap<String, String>();
			// All task ids go into a single "id" parameter, separated by commas; for strList
			// ["a","b","c"] the loop yields "a,b,c".
			for (String strId : strList) {
				params.put("id", params.containsKey("id") ? params.get("id") + "," + strId : strId);
			}
			new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
				@Override
				public void success(JSONObject json) {
					// Setting 369 makes the follow-up prompt's confirm call returnCard again now
					// that the blocking tasks are gone.
					code=369;
					showPromptDialog("写卡任务已删除，是否退卡继续", "取消", "继续");
				}
				@Override
				public void error(String str, int code) {}
			});
		}else{
			ToastView.setToasd(mContent, "没有任务。");
		}
	}
	private void addToBlackList(){
		String url=MyUrl.card_black_add_url;
		Map<String, String> params=new HashMap<String, String>();
		params.put("id",card_id);
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				ToastView.setToasd(mContent, "已添入黑名单");
				// The screen closes after a blacklist add, since this card's actions no longer
				// apply here.
				finishActivity();
			}
			@Override
			public void error(String str, int code) {}
		});
	}
	private void getCardDetail(){
		String url=MyUrl.card_detail_url;
		Map<String, String> params=new HashMap<String, String>();
		params.put("id", card_id);
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// The data field is read as a string and mapped by Gson onto CardInfo; fillData
				// then renders the result.
				String data=json.optString("data");
				info=gson.fromJson(data, CardInfo.class);
				fillData();
			}
			@Override
			public void error(String str, int code) {}
		});
	}
	//removeFromBlack 从黑名单中删除
	private void removeFromBlack(){
		String url=MyUrl.card_black_remove_url;
		Map<String, String> params=new HashMap<String, String>();
		params.put("id", card_id);
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// As with blacklisting, success closes the screen, which hands control back to the
				// blacklist screen this was entered from.
				ToastView.setToasd(mContent, "移出黑名单成功。");
				finishActivity();
			}
			@Override
			public void error(String str, int code) {
			}
		});
	}
}
