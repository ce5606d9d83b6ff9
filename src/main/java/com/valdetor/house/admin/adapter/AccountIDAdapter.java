/*
 * Lists the user's account identities, owner or staff, and lets the user switch between them.
 * getView recycles rows through a ViewHolder kept in the view tag. initData picks the label,
 * summary and icon by whether staffId is empty, then sets the button state. A row is disabled when
 * its status is "1", marked in use when it matches the current identity held in
 * MyStaticData.flag_mark and staff_owner_id, and otherwise offers a switch. A switch posts the
 * row's ownerId to the server; on success it updates the static fields and preferences, rebinds
 * push and closes the hosting activity.
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.valdetor.house.admin.bean.AccountIDInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountIDAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<AccountIDInfo> list;
	/**
	 * Handle to the "valdetor_user_info" preferences; updateFlag writes the newly selected
	 * identity here.
	 */
	private SharedPreferences preferences;
	public AccountIDAdapter(Activity context,List<AccountIDInfo> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		preferences = context.getSharedPreferences("valdetor_user_info",Context.MODE_PRIVATE);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	private class ViewHolder {
		View item_accountid_border;
		TextView item_accountid_name,item_accountid_having,item_accountid_button;
		ImageView item_accountid_icon;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated and its child
		// views are cached in a new holder. Otherwise the holder stored as the tag by initHolder
		// is reused. initData therefore has to set every text, color, background and listener on
		// each bind, or a recycled row would keep the previous row's state.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_accountid, null);
			initHolder(holder, convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_accountid_border=convertView.findViewById(R.id.item_accountid_border);
		holder.item_accountid_name=convertView.findViewById(R.id.item_accountid_name);
		holder.item_accountid_having=convertView.findViewById(R.id.item_accountid_having);
		holder.item_accountid_button=convertView.findViewById(R.id.item_accountid_button);
		holder.item_accountid_icon=convertView.findViewById(R.id.item_accountid_icon);
		convertView.setTag(holder);
	}
	private void initData(ViewHolder holder,int position){
		final AccountIDInfo info=list.get(position);
		// An empty staffId marks the owner identity, which shows house, room and in-rent tenant
		// counts. Any non-empty staffId is a staff identity, which shows its owner's real name and
		// mobile instead.
		if(TextUtils.isEmpty(info.getStaffId())){
			holder.item_accountid_name.setText("房东身份");
			holder.item_accountid_having.setText("房屋 "+info.getHouseCount()+"    房间 "+info.getRoomCount()+"    在租房客 "+info.getRenderCount());
			holder.item_accountid_icon.setImageResource(R.drawable.admin_id_icon);
		}else{
			holder.item_accountid_name.setText("员工身份");
			holder.item_accountid_having.setText("房东："+info.getRealname()+"  "+info.getMobile());
			holder.item_accountid_icon.setImageResource(R.drawable.staff_id_icon);
		}
		// A disabled row clears its listener explicitly, because a recycled button may still carry
		// a switch or in-use listener from an earlier row.
		if(info.getStatus()!=null&&"1".equals(info.getStatus())){
			holder.item_accountid_button.setText("已禁用");
			holder.item_accountid_button.setTextColor(context.getResources().getColor(R.color.main_text3));
			holder.item_accountid_button.setBackgroundResource(R.drawable.tabline_right_bg);
			holder.item_accountid_border.setBackgroundResource(R.drawable.login_search_border);
			holder.item_accountid_button.setOnClickListener(null);
		}else{
			// The owner row is in use when flag_mark is "1". A staff row is in use only when
			// flag_mark is "2" and its ownerId equals staff_owner_id, so among several staff rows
			// only the current owner's is marked. Example: with flag_mark "2" and staff_owner_id
			// "7", a staff row with ownerId "7" shows in use, while one with "9" shows the switch
			// button.
			if(TextUtils.isEmpty(info.getStaffId())&&"1".equals(MyStaticData.flag_mark)){
				holder.item_accountid_button.setText("正在使用");
				holder.item_accountid_button.setTextColor(context.getResources().getColor(com.galvonex.mylibrary.R.color.white));
				holder.item_accountid_button.setBackgroundResource(R.drawable.main_color_right_bg);
				holder.item_accountid_border.setBackgroundResource(R.drawable.main_color_border);
				holder.item_accountid_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startToMain();
					}
				});
			}else if(!TextUtils.isEmpty(info.getStaffId())&&"2".equals(MyStaticData.flag_mark)&&info.getOwnerId().equals(MyStaticData.staff_owner_id)){
				holder.item_accountid_button.setText("正在使用");
				holder.item_accountid_button.setTextColor(context.getResources().getColor(com.galvonex.mylibrary.R.color.white));
				holder.item_accountid_button.setBackgroundResource(R.drawable.main_color_right_bg);
				holder.item_accountid_border.setBackgroundResource(R.drawable.main_color_border);
				holder.item_accountid_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startToMain();
					}
				});
			}else{
				holder.item_accountid_button.setText("点击切换");
				holder.item_accountid_button.setTextColor(context.getResources().getColor(R.color.main_text3));
				holder.item_accountid_button.setBackgroundResource(R.drawable.tabline_right_bg);
				holder.item_accountid_border.setBackgroundResource(R.drawable.login_search_border);
				holder.item_accountid_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateFlag(info);
					}
				});
			}
		}
	}
	/**
	 * Tapping the current identity and completing a switch both end here: the activity closes with
	 * the slide animation and nothing is reloaded.
	 */
	private void startToMain(){
		context.finish();
		context.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_left_in, com.galvonex.mylibrary.R.anim.push_left_out);
	}
	/**
	 * Asks the server to make the row's owner current. Local state changes only in the success
	 * callback; the error callback leaves the static fields, preferences and push binding as they
	 * were.
	 */
	private void updateFlag(final AccountIDInfo info) {
		String url=MyUrl.staff_owner_update_url;
		Map<String, String> map=new HashMap<String, String>();
		map.put("ownerId", info.getOwnerId());
		MyHttpConn myHttpConn=new MyHttpConn(context);
		myHttpConn.postData(url, map, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				// The static fields are set first and then written under the same keys to
				// "valdetor_user_info". commit() writes synchronously, so the choice survives a
				// restart.
				MyStaticData.staff_owner_id=info.getOwnerId();
				MyStaticData.flag_mark=info.getFlag();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("staff_owner_id",MyStaticData.staff_owner_id);
				editor.putString("flag_mark", MyStaticData.flag_mark);
				editor.commit();
				// rebind push notifications to the selected account
				AlibabaSDK.getService(CloudPushService.class).unbindAccount();
				AlibabaSDK.getService(CloudPushService.class).bindAccount(info.getMobile());
				startToMain();
			}
			
			@Override
			public void error(String msg, int requestCode) {
				
			}
		});
	}
}
