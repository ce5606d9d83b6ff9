/*
 * Lists houses as item_house rows, each showing the county, village and house name plus a
 * rent-type label looked up in MyStaticData.rentMap by the house type. A trailing arrow image
 * appears only for type "1"; every other type hides it with GONE, so it takes no space. Views are
 * recycled through a ViewHolder held in the view tag.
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

import com.valdetor.house.admin.bean.HouseInfo;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

/**
 * 选择入住（安装）房屋列表的适配器。分租房屋（type "1"）还要再选房间，行尾显示箭头。
 *
 */
public class HouseAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<HouseInfo> list;

	public HouseAdapter(Context context,List<HouseInfo> list){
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
			convertView=inflater.inflate(R.layout.item_house, null);
			holder.item_house_text=convertView.findViewById(R.id.item_house_text);
			holder.item_house_next=convertView.findViewById(R.id.item_house_next);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		HouseInfo info=list.get(position);
		// For example "西湖区  某小区  3幢1单元101(分租)".
		holder.item_house_text.setText(info.getCountyName()+"  "+info.getVillageName()+"  "+info.getName()+"("+MyStaticData.rentMap.get(info.getType())+")");
		// The literal is the receiver of equals, so a null type falls into the else branch and
		// hides the arrow instead of throwing. Both branches set visibility because a recycled row
		// may still show the arrow.
		if("1".equals(info.getType())){
			holder.item_house_next.setVisibility(View.VISIBLE);
		}else{
			holder.item_house_next.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder{
		private TextView item_house_text;
		private ImageView item_house_next;
	}
}
