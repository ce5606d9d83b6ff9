/*
 * Binds billing-terminal log entries to item_operate_bill rows with five columns: time, card out
 * number, device name, signed amount change and balance before the change. Both money columns are
 * sums of a private and a public amount, computed at bind time. Rows are inflated only when no
 * recycled view exists, and their five TextViews are cached in a ViewHolder set as the view tag.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.OperateBillInfo;

import java.util.List;

/**
 * 计费终端消费日志的列表适配器（时间、卡号、终端、金额变动、变动前余额）
 *
 */
public class OperateBillAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<OperateBillInfo> list;

	public OperateBillAdapter(Context context,List<OperateBillInfo> list){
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_operate_bill, null);
			holder.item_operate_bill_time=convertView.findViewById(R.id.item_operate_bill_time);
			holder.item_operate_bill_card=convertView.findViewById(R.id.item_operate_bill_card);
			holder.item_operate_bill_machine=convertView.findViewById(R.id.item_operate_bill_machine);
			holder.item_operate_bill_change=convertView.findViewById(R.id.item_operate_bill_change);
			holder.item_operate_bill_last=convertView.findViewById(R.id.item_operate_bill_last);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		OperateBillInfo info=list.get(position);
		holder.item_operate_bill_time.setText(info.getAddtime());
		holder.item_operate_bill_card.setText(info.getCardOutNo());
		holder.item_operate_bill_machine.setText(info.getDeviceName());
		// As in CardOperateAdapter: the change is the private plus the public amount, "+" only when
		// positive, and the last column the sum of the amounts before the change.
		double change=info.getPrivateAmount()+info.getPublicAmount();
		// Example: private -3.0 and public -1.5 give -4.5, shown as "-4.5". Amounts of 2.0 and 0.0
		// show "+2.0", and exactly 0.0 shows "0.0" with no sign.
		if(change>0){
			holder.item_operate_bill_change.setText("+"+change);
		}else{
			holder.item_operate_bill_change.setText(""+change);
		}
		// Example: prior amounts 20.0 and 5.0 show as "25.0", because Java's double-to-string
		// keeps the trailing ".0".
		holder.item_operate_bill_last.setText(""+(info.getPrePrivateAmount()+info.getPrePublicAmount()));
		return convertView;
	}

	private class ViewHolder{
		private TextView item_operate_bill_time,item_operate_bill_card,item_operate_bill_machine,item_operate_bill_change,item_operate_bill_last;
	}
}
