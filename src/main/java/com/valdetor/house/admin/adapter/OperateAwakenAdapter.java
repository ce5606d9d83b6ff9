/*
 * Shows the card operations logged on one terminal as item_operate_awaken rows: the add time and
 * an operation label looked up in MyStaticData.cardTaskMap by type. The label's colour depends on
 * the type and is resolved through the adapter's Context. Rows are recycled through a ViewHolder
 * kept as the view tag.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.CardOperateInfo;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

/**
 * 终端启动日志的适配器：每行是在该终端上进行的一次卡操作（时间与操作类型）
 *
 */
public class OperateAwakenAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<CardOperateInfo> list;

	/**
	 * The Context is used again on every bind to resolve colours, not only here to obtain the
	 * inflater.
	 */
	public OperateAwakenAdapter(Context context,List<CardOperateInfo> list){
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
		// Ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_operate_awaken, null);
			holder.item_operate_awaken_time=convertView.findViewById(R.id.item_operate_awaken_time);
			holder.item_operate_awaken_status=convertView.findViewById(R.id.item_operate_awaken_status);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		CardOperateInfo info=list.get(position);
		holder.item_operate_awaken_time.setText(info.getAddtime());
		holder.item_operate_awaken_status.setText(MyStaticData.cardTaskMap.get(info.getType()));
		// Colours as in CardOperateAdapter (开卡 main_gress, 退卡 main_color); other types are reset
		// because rows are recycled.
		if("0".equals(info.getType())){
			// Only type "0" gets here. A null type falls to the final else, since the literal is
			// the receiver of equals.
			holder.item_operate_awaken_status.setTextColor(context.getResources().getColor(R.color.main_gress));
		}else if("2".equals(info.getType())){
			holder.item_operate_awaken_status.setTextColor(context.getResources().getColor(R.color.main_color));
		}else{
			holder.item_operate_awaken_status.setTextColor(context.getResources().getColor(R.color.main_text3));
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView item_operate_awaken_time,item_operate_awaken_status;
	}
}
