/*
 * Shows TextInfo entries as cell_text buttons in a grid, each with its name and a look chosen by
 * the entry's isChoiced flag. A value of 1 gives main_color_bg with white text; anything else
 * gives gray_border_bg with main_text6 text. The flag is read at bind time, so a change to it
 * shows only once the cell is bound again. Cells are recycled through a ViewHolder held in the
 * view tag.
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
 * 文字按钮网格的适配器，isChoiced 为 1 的按钮高亮
 *
 */
public class TextButtonAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<TextInfo> list;

	public TextButtonAdapter(Context context,List<TextInfo> list){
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
			convertView=inflater.inflate(R.layout.cell_text, null);
			holder.cell_textview=convertView.findViewById(R.id.cell_textview);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		TextInfo info=list.get(position);
		holder.cell_textview.setText(info.name);
		// Both states are set on every bind, since a recycled cell may come from a selected one.
		if(info.isChoiced==1){
			// Only the value 1 counts as chosen; 0, 2 or any other value takes the unselected
			// style.
			holder.cell_textview.setBackgroundResource(R.drawable.main_color_bg);
			holder.cell_textview.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			holder.cell_textview.setBackgroundResource(R.drawable.gray_border_bg);
			holder.cell_textview.setTextColor(context.getResources().getColor(R.color.main_text6));
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView cell_textview;
	}
}
