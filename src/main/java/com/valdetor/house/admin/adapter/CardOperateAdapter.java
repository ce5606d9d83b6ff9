/*
 * Shows operation records, one item_card_operate row per CardOperateInfo, with the same
 * holder-and-tag recycling as the other list adapters. getView inflates a row and caches its child
 * views once, then initData fills them on every bind. Each row shows the time and an operation
 * label taken from cardTaskMap. It also shows a change amount built by adding the private and
 * public amounts with Arith. The last column adds the two pre-amounts the same way.
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.galvonex.utils.Arith;
import com.valdetor.house.admin.bean.CardOperateInfo;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

/**
 * 智能卡操作记录的列表适配器
 *
 */
public class CardOperateAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<CardOperateInfo> list;
	
	public CardOperateAdapter(Activity context,List<CardOperateInfo> list){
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
		// The position serves as the id, so ids are not stable when records are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_card_operate, null);
			initHolder(holder, convertView);
		}else{
			// The tag was set by initHolder when this view was first inflated.
			holder=(ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_card_operate_time=convertView.findViewById(R.id.item_card_operate_time);
		holder.item_card_operate_machine=convertView.findViewById(R.id.item_card_operate_machine);
		holder.item_card_operate_change=convertView.findViewById(R.id.item_card_operate_change);
		holder.item_card_operate_last=convertView.findViewById(R.id.item_card_operate_last);
		// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
		convertView.setTag(holder);
	}

	private void initData(ViewHolder holder, final int position) {
		CardOperateInfo coi=list.get(position);
		holder.item_card_operate_time.setText(coi.getAddtime());
		holder.item_card_operate_machine.setText(MyStaticData.cardTaskMap.get(coi.getType()));
		// The label comes from cardTaskMap by type; types "0" and "2" have their own text colour,
		// the others the layout's.
		if("0".equals(coi.getType())){
			holder.item_card_operate_machine.setTextColor(context.getResources().getColor(R.color.main_gress));
		}else if("2".equals(coi.getType())){
			holder.item_card_operate_machine.setTextColor(context.getResources().getColor(R.color.main_color));
		}else{
			// Each branch sets a colour, so a recycled row never keeps the previous record's
			// colour.
			holder.item_card_operate_machine.setTextColor(context.getResources().getColor(R.color.main_text3));
		}
		// Only a positive sum gets a "+" prefix. For example, 10 and 5 give "+" followed by 15,
		// while -3 and 0 print the sum with its own minus sign, and a zero sum prints unsigned.
		// Arith.add is called again for the text, with the same operands.
		if(Arith.add(coi.getPrivateAmount(),coi.getPublicAmount())>0){
			holder.item_card_operate_change.setText("+"+Arith.add(coi.getPrivateAmount(),coi.getPublicAmount()));
		}else{
			holder.item_card_operate_change.setText(""+Arith.add(coi.getPrivateAmount(),coi.getPublicAmount()));
		}
		// The last column is the private and public pre-amounts added with Arith, as the change
		// column above is.
		holder.item_card_operate_last.setText(""+Arith.add(coi.getPrePrivateAmount(),coi.getPrePublicAmount()));
	}

	/**
	 * 
	 * @describe 界面组件
	 *
	 */
	private class ViewHolder{
		private TextView item_card_operate_time,item_card_operate_machine,item_card_operate_change,item_card_operate_last;
	}
}
