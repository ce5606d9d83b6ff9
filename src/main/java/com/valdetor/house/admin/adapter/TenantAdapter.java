/*
 * Lists tenants as item_tenant rows showing name, mobile, address, card count and a gender-based
 * avatar. getView splits the work between two methods. initHolder runs only for a freshly inflated
 * row, to look up the views and attach the holder as its tag. initData runs on every call to copy
 * the entry at that position into those views, with the address shown as the entry holds it.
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

import com.valdetor.house.admin.bean.TenantInfo;

import java.util.List;

/**
 * 租客列表的适配器。地址由列表界面根据 houseList 填好（无房屋、一套、多套，整租或房间）。
 *
 */
public class TenantAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<TenantInfo> list;

	public TenantAdapter(Context context,List<TenantInfo> list){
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
			convertView=inflater.inflate(R.layout.item_tenant, null);
			// initHolder must set the tag here, since the else branch relies on getTag of a
			// recycled view returning this holder.
			initHolder(holder, convertView);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Rebinding every field each time keeps a recycled row from showing the previous tenant's
		// data.
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_tenant_name=convertView.findViewById(R.id.item_tenant_name);//租客名称
		holder.item_tenant_phone=convertView.findViewById(R.id.item_tenant_phone);//手机号
		holder.item_tenant_address=convertView.findViewById(R.id.item_tenant_address);//租住地址
		holder.item_tenant_card_num=convertView.findViewById(R.id.item_tenant_card_num);//卡片数
		holder.item_tenant_man_icon=convertView.findViewById(R.id.item_tenant_man_icon);//租客头像
		convertView.setTag(holder);
	}

	private void initData(ViewHolder holder, int position) {
		TenantInfo info=list.get(position);
		holder.item_tenant_name.setText(info.getRealname());
		holder.item_tenant_phone.setText(info.getMobile());
		holder.item_tenant_address.setText(info.getAddress());
		holder.item_tenant_card_num.setText(info.getCardCount());
		/*
		 * 人物头像性别
		 * 2：女，其他：男
		 */
		if("2".equals(info.getGender())){
			// A null gender takes the else branch, because the literal is the receiver of equals.
			holder.item_tenant_man_icon.setImageResource(R.drawable.personal_icon);
		}else{
			holder.item_tenant_man_icon.setImageResource(R.drawable.personal_man_icon);
		}
	}

	private class ViewHolder{
		private TextView item_tenant_name,item_tenant_phone,item_tenant_address,item_tenant_card_num;
		private ImageView item_tenant_man_icon;
	}
}
