/*
 * Binds a list of card consumption records to rows of the item_card_consume layout. getView
 * inflates a row only when no recycled view is offered, caching its four TextViews in a ViewHolder
 * stored as the view's tag. It then fills the time, the device name, the summed amount change and
 * the summed balance before the change from the record at that position.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.CardConsumeInfo;

import java.util.List;

/**
 * 智能卡消费记录的列表适配器（时间、消费终端、金额变动、变动前余额）
 *
 */
public class CardConsumeAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<CardConsumeInfo> list;

	/**
	 * Keeps the caller's list object itself, not a copy, so rows follow later changes to it once
	 * the widget rebinds. The list must not be null, because getCount calls size() on it.
	 */
	public CardConsumeAdapter(Context context,List<CardConsumeInfo> list){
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
		// Ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row gets its holder attached with setTag. A recycled row already carries that
		// holder, which the else branch reads back instead of repeating findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_card_consume, null);
			holder.item_card_consume_time=convertView.findViewById(R.id.item_card_consume_time);
			holder.item_card_consume_machine=convertView.findViewById(R.id.item_card_consume_machine);
			holder.item_card_consume_change=convertView.findViewById(R.id.item_card_consume_change);
			holder.item_card_consume_last=convertView.findViewById(R.id.item_card_consume_last);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		CardConsumeInfo info=list.get(position);
		holder.item_card_consume_time.setText(info.getAddtime());
		holder.item_card_consume_machine.setText(info.getDeviceName());
		// As in CardOperateAdapter: the change is the private plus the public amount, "+" only when
		// positive, and the last column the sum of the amounts before the change.
		double change=info.getPrivateAmount()+info.getPublicAmount();
		// Example: -3.5 shows as "-3.5", 2.0 as "+2.0", and 0.0 as "0.0" with no sign.
		if(change>0){
			holder.item_card_consume_change.setText("+"+change);
		}else{
			holder.item_card_consume_change.setText(""+change);
		}
		holder.item_card_consume_last.setText(""+(info.getPrePrivateAmount()+info.getPrePublicAmount()));
		return convertView;
	}

	private class ViewHolder{
		private TextView item_card_consume_time,item_card_consume_machine,item_card_consume_change,item_card_consume_last;
	}
}
