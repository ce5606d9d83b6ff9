/*
 * Shows card task records, one row per CardTaskInfo. Each row shows the add time, card number and
 * tenant name, plus a type label looked up in MyStaticData.cardTaskMap. It also shows the private
 * and public amounts summed for display and a head icon chosen by gender. Rows are recycled
 * through a ViewHolder kept in the view tag, so initData sets every view on each bind.
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.utils.Arith;
import com.valdetor.house.admin.bean.CardTaskInfo;
import com.valdetor.house.admin.utils.MyPublic;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

public class AccountRecordAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<CardTaskInfo> list;
	private SharedPreferences preferences;
	public AccountRecordAdapter(Activity context,List<CardTaskInfo> list){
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
		TextView item_account_record_time,item_account_record_name,item_account_record_state;
		TextView item_account_record_card_number,item_account_record_money;
		ImageView item_account_record_head_icon;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views cached only when there is no convertView; recycled
		// rows reuse the holder saved by initHolder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_account_record, null);
			initHolder(holder, convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_account_record_time=convertView.findViewById(R.id.item_account_record_time);
		holder.item_account_record_name=convertView.findViewById(R.id.item_account_record_name);
		holder.item_account_record_card_number=convertView.findViewById(R.id.item_account_record_card_number);
		holder.item_account_record_state=convertView.findViewById(R.id.item_account_record_state);
		holder.item_account_record_money=convertView.findViewById(R.id.item_account_record_money);
		holder.item_account_record_head_icon=convertView.findViewById(R.id.item_account_record_head_icon);
		convertView.setTag(holder);
	}
	private void initData(ViewHolder holder,int position){
		CardTaskInfo info=list.get(position);
		holder.item_account_record_time.setText(info.getAddtime());
		// The record's type code is looked up in cardTaskMap and appended to the fixed card
		// prefix. A code absent from the map makes get return null, which string concatenation
		// renders as the text null.
		holder.item_account_record_state.setText("一卡通"+MyStaticData.cardTaskMap.get(info.getType()));
		holder.item_account_record_card_number.setText(info.getCardOutNo());
		holder.item_account_record_name.setText(info.getRenderName());
		// The shown amount is the private plus the public amount. Each string is parsed by
		// MyPublic.stringToDouble and the two are summed with Arith.add. For example, "12.5" and
		// "3.25" give 15.75, which convertTwo then formats for the money view.
		double money=Arith.add(MyPublic.stringToDouble(info.getPrivateAmount()), MyPublic.stringToDouble(info.getPublicAmount()));
		holder.item_account_record_money.setText(com.galvonex.utils.MyPublic.convertTwo(money)+"");
		// Gender "1" picks the man icon. Any other value falls to the default icon, including
		// null, because the literal-first equals cannot throw.
		if("1".equals(info.getGender())){
			holder.item_account_record_head_icon.setImageResource(R.drawable.personal_man_icon);
		}else{
			holder.item_account_record_head_icon.setImageResource(R.drawable.personal_icon);
		}
	}
}
