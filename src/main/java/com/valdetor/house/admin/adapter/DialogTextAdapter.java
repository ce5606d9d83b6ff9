/*
 * Shows a list of TextInfo entries as single-line rows of the item_dialog_text layout, each row
 * displaying the entry's public name field. A row is inflated only when no recycled view is given,
 * and its TextView is cached in a ViewHolder set as the view tag.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.TextInfo;

import java.util.List;

/**
 * 对话框中文字列表的适配器
 *
 */
public class DialogTextAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<TextInfo> list;

	public DialogTextAdapter(Context context,List<TextInfo> list){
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
		// Positions double as ids, so an id names a slot in the list, not a particular entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_dialog_text, null);
			holder.item_dialog_text_name=convertView.findViewById(R.id.item_dialog_text_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.item_dialog_text_name.setText(list.get(position).name);
		return convertView;
	}

	private class ViewHolder{
		private TextView item_dialog_text_name;
	}
}
