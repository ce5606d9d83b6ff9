/*
 * Shows a list of OperateInfo entries, each row with a name, an address line and a warning icon,
 * reusing row views through a ViewHolder kept in the view tag. initData builds the address from
 * city, county, village, house and optional room names. It falls back to "-- --" when there is no
 * house name, and shows the icon only when the flag is "0".
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.OperateInfo;

import java.util.List;

public class OperateAdapter extends BaseAdapter {
	
	private Activity context;
	private List<OperateInfo> list;
	private LayoutInflater inflater;

	public OperateAdapter(Activity context, List<OperateInfo> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_operate, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Rebinding on every call keeps recycled rows from showing the previous entry's text or
		// icon state.
		initData(holder,position);
		return convertView;
	}
	
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_operate_name=convertView.findViewById(R.id.item_operate_name);//操作任务
		
		holder.item_operate_address=convertView.findViewById(R.id.item_operate_address);//操作地址
		holder.item_operate_warn_icon=convertView.findViewById(R.id.item_operate_warn_icon);//警示图标
		
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, int position){
			OperateInfo info = list.get(position);
			holder.item_operate_name.setText(info.getName());
			
			// A null or empty house name shows the placeholder, and the other name parts are not
			// read at all.
			if(info.getHouseName()==null || "".equals(info.getHouseName())){
				holder.item_operate_address.setText("-- --");
			}else{
				// City and county are separated by two spaces, but village, house and room are
				// joined directly: city X, county Y, village V, house H and no room give "X  Y
				// VH".
				String address = info.getCityName()+"  "+info.getCountyName()+"  "+info.getVillageName()+info.getHouseName();
				if(info.getRoomName()!=null){
					address += info.getRoomName();
				}
				holder.item_operate_address.setText(address);
			}
			// Visibility is set in both branches so a recycled row cannot keep the last row's
			// icon; GONE also frees the icon's space in the layout.
			if("0".equals(info.getFlag())){
				holder.item_operate_warn_icon.setVisibility(View.VISIBLE);
			}else{
				holder.item_operate_warn_icon.setVisibility(View.GONE);
			}
	}
	
	private class ViewHolder{
		private TextView item_operate_name;//操作任务
		private TextView item_operate_address;//操作地址
		private View item_operate_warn_icon;//操作警示图标
	}
}
