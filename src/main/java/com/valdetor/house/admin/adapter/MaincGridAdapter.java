/*
 * Fills a grid with item_mainc_grid cells, each an icon and a label taken from an IconInfo entry's
 * public icon_id and name fields. Cells are inflated only when no recycled view is offered, with
 * the ImageView and TextView cached in a ViewHolder set as the view tag.
 */
package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.IconInfo;

import java.util.List;

/**
 * "我的"页面功能入口网格的适配器（图标加名称）
 *
 */
public class MaincGridAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<IconInfo> list;

	public MaincGridAdapter(Context context,List<IconInfo> list){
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
		// Ids are positions, not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_mainc_grid, null);
			holder.item_mainc_grid_icon=convertView.findViewById(R.id.item_mainc_grid_icon);
			holder.item_mainc_grid_text=convertView.findViewById(R.id.item_mainc_grid_text);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		IconInfo info=list.get(position);
		// icon_id goes to setImageResource, so it must be a drawable resource id rather than image
		// data.
		holder.item_mainc_grid_icon.setImageResource(info.icon_id);
		holder.item_mainc_grid_text.setText(info.name);
		return convertView;
	}

	private class ViewHolder{
		private ImageView item_mainc_grid_icon;
		private TextView item_mainc_grid_text;
	}
}
