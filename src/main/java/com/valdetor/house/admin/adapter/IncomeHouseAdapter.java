/*
 * Lists per-house income as item_income_house rows, showing an address built from the village and
 * house names, and the total price as given. Rows are inflated only when no recycled view exists,
 * with both TextViews cached in a ViewHolder set as the view tag and refilled on every call.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.IncomeHouseInfo;

import java.util.List;

/**
 * 按房屋统计的收入列表的适配器
 *
 */
public class IncomeHouseAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<IncomeHouseInfo> list;

	public IncomeHouseAdapter(Context context,List<IncomeHouseInfo> list){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_income_house, null);
			holder.item_income_house_address=convertView.findViewById(R.id.item_income_house_address);
			holder.item_income_house_money=convertView.findViewById(R.id.item_income_house_money);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		IncomeHouseInfo info=list.get(position);
		// Two spaces separate the village and the house; for example, village "A" and house
		// "3-101" give "A  3-101". A null part prints as "null" under string concatenation.
		holder.item_income_house_address.setText(info.getVillageName()+"  "+info.getHouseName());
		holder.item_income_house_money.setText(info.getTotalPrice());
		return convertView;
	}

	private class ViewHolder{
		private TextView item_income_house_address,item_income_house_money;
	}
}
