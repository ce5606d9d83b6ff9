/*
 * Shows a read-only list of account identities. Rows are recycled through a ViewHolder kept in the
 * view tag. initData fills the label, summary and icon according to whether staffId is empty, and
 * shows item_accountid_select_text only when status is "1". No click listeners, preferences or
 * network calls are set up here.
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.AccountIDInfo;

import java.util.List;

public class AccountIDSelectAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<AccountIDInfo> list;
	public AccountIDSelectAdapter(Activity context,List<AccountIDInfo> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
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
		TextView item_accountid_select_name,item_accountid_select_having,item_accountid_select_text;
		TextView item_accountid_select_button;
		ImageView item_accountid_select_icon;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means nothing to reuse, so a row is inflated and its views are cached
		// in a holder stored as the tag. A recycled row reads that holder back instead of
		// searching the views again.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_accountid_select, null);
			initHolder(holder, convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_accountid_select_name=convertView.findViewById(R.id.item_accountid_select_name);
		holder.item_accountid_select_having=convertView.findViewById(R.id.item_accountid_select_having);
		holder.item_accountid_select_text=convertView.findViewById(R.id.item_accountid_select_text);
		holder.item_accountid_select_icon=convertView.findViewById(R.id.item_accountid_select_icon);
		convertView.setTag(holder);
	}
	private void initData(ViewHolder holder,int position){
		AccountIDInfo info=list.get(position);
		// As in AccountIDAdapter, an empty staffId is the owner identity with its counts. A
		// non-empty staffId is a staff identity showing the owner's name and mobile.
		if(TextUtils.isEmpty(info.getStaffId())){
			holder.item_accountid_select_name.setText("房东身份");
			holder.item_accountid_select_having.setText("房屋 "+info.getHouseCount()+"    房间 "+info.getRoomCount()+"    在租房客 "+info.getRenderCount());
			holder.item_accountid_select_icon.setImageResource(R.drawable.admin_id_icon);
		}else{
			holder.item_accountid_select_name.setText("员工身份");
			holder.item_accountid_select_having.setText("房东："+info.getRealname()+"  "+info.getMobile());
			holder.item_accountid_select_icon.setImageResource(R.drawable.staff_id_icon);
		}
		// Visibility is set in both branches on every bind. Otherwise a recycled row would keep
		// the visibility of the row it showed before.
		if(info.getStatus()!=null&&"1".equals(info.getStatus())){
			holder.item_accountid_select_text.setVisibility(View.VISIBLE);
		}else{
			holder.item_accountid_select_text.setVisibility(View.GONE);
		}
	}
}
