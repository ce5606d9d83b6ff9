/*
 * Binds income entries to item_income rows that show the report time and total price exactly as
 * the entry gives them, with no formatting. A row is inflated only when no recycled view is
 * offered. Its two TextViews are cached in a ViewHolder stored as the view tag and refilled on
 * each call.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.IncomeInfo;

import java.util.List;

/**
 * 收入明细（按天或按月）的适配器
 *
 */
public class IncomeAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<IncomeInfo> list;
	/**
	 * The IncomeFragment page's status_temp (0/1 待入账 by day/month, 4/5 入账 by day/month);
	 * the rows look the same for all of them.
	 */
	private int status_temp;

	/**
	 * All three arguments are stored as given. The list must not be null, since getCount reads its
	 * size.
	 */
	public IncomeAdapter(Context context,List<IncomeInfo> list,int status_temp){
		this.context=context;
		this.list=list;
		this.status_temp=status_temp;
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
			convertView=inflater.inflate(R.layout.item_income, null);
			holder.item_income_date=convertView.findViewById(R.id.item_income_date);
			holder.item_income_money=convertView.findViewById(R.id.item_income_money);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Both fields are set on every bind, so a recycled row shows only this entry's values.
		IncomeInfo info=list.get(position);
		holder.item_income_date.setText(info.getReportTime());
		holder.item_income_money.setText(info.getTotalPrice());
		return convertView;
	}

	private class ViewHolder{
		private TextView item_income_date,item_income_money;
	}
}
