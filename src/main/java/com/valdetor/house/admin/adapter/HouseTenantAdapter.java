/*
 * Shows the tenants of a house as item_house_tenant rows: real name, add time and an avatar chosen
 * by gender. getView inflates only when no recycled view is passed, caching the two TextViews and
 * the ImageView in a ViewHolder kept as the view tag. It then rebinds all three from the entry at
 * that position.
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

import com.valdetor.house.admin.bean.HouseTenantInfo;

import java.util.List;

/**
 * 房屋租客列表的适配器（租客名称、入住时间、头像）
 *
 */
public class HouseTenantAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<HouseTenantInfo> list;

	/**
	 * The list reference is kept as given and must not be null.
	 */
	public HouseTenantAdapter(Context context,List<HouseTenantInfo> list){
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
		// Ids equal positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_house_tenant, null);
			holder.item_house_tenant_man=convertView.findViewById(R.id.item_house_tenant_man);
			holder.item_house_tenant_time=convertView.findViewById(R.id.item_house_tenant_time);
			holder.item_house_tenant_man_icon=convertView.findViewById(R.id.item_house_tenant_man_icon);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		HouseTenantInfo info=list.get(position);
		holder.item_house_tenant_man.setText(info.getRealname());
		holder.item_house_tenant_time.setText(info.getAddtime());
		// Gender "2" selects personal_icon, and every other value, null included, selects
		// personal_man_icon. Both paths set the image, so a recycled row never keeps the previous
		// tenant's avatar.
		if("2".equals(info.getGender())){
			holder.item_house_tenant_man_icon.setImageResource(R.drawable.personal_icon);
		}else{
			holder.item_house_tenant_man_icon.setImageResource(R.drawable.personal_man_icon);
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView item_house_tenant_man,item_house_tenant_time;
		private ImageView item_house_tenant_man_icon;
	}
}
