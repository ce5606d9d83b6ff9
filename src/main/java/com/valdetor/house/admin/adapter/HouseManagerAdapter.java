/*
 * Feeds a list view with one row per house item from a list held by reference, so the caller's
 * changes appear after notifyDataSetChanged. getView inflates a row only when no recycled view is
 * given, and initHolder caches the row's child views once in a ViewHolder kept as the view's tag.
 * initData then fills the address, region, rent type and count line for that position on every
 * bind. The edit icon starts HouseManagerAddActivity for the bound house with the
 * push_right_in/push_right_out transition.
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.HouseManagerAddActivity;
import com.valdetor.house.admin.bean.HouseManagerInfo;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

/**
 * Shows the list of houses. listMode picks the count line: 0 shows the vacant-room count, and 1 shows
 * tenant or room counts based on the house type.
 */
public class HouseManagerAdapter extends BaseAdapter {
	
	private Activity context;
	private List<HouseManagerInfo> list;
	private LayoutInflater inflater;
	
	/**
	 * Fixed at construction; a value other than 0 or 1 leaves the count line unset by initData.
	 */
	private int listMode;

	public HouseManagerAdapter(Activity context, List<HouseManagerInfo> list, int listMode) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.listMode = listMode;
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
		// The position doubles as the id, so an id follows the slot, not the house, once items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means nothing can be recycled, so the row is inflated and its child
		// views looked up once; a recycled view already carries the holder that initHolder stored
		// as its tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_house_manager, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every field initData sets is overwritten with
		// the current item's value.
		initData(holder,position);
		return convertView;
	}
	
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_house_manager_detail=convertView.findViewById(R.id.item_house_manager_detail);//上面详细信息
		holder.item_house_manager_more=convertView.findViewById(R.id.item_house_manager_more);//下面留白
		holder.item_house_manager_address=convertView.findViewById(R.id.item_house_manager_address);//地址
		holder.item_house_manager_city=convertView.findViewById(R.id.item_house_manager_city);//地区
		holder.item_house_manager_way=convertView.findViewById(R.id.item_house_manager_way);//房型
		holder.item_house_manager_man=convertView.findViewById(R.id.item_house_manager_man);//房客人数或者空置房间数量
		holder.item_house_manager_edit=convertView.findViewById(R.id.item_house_manager_edit);//编辑
		
		// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, int position){
			final HouseManagerInfo info = list.get(position);
			// Village and house name are joined by two spaces, e.g. "A" and "3栋" give "A  3栋"; the
			// region line below uses the same separator.
			holder.item_house_manager_address.setText(info.getVillageName()+"  "+info.getName());
			holder.item_house_manager_city.setText(info.getProvinceName()+"  "+info.getCityName()+"  "+info.getCountyName());
			// The rent-type label is looked up in MyStaticData.rentMap using the item's type code.
			holder.item_house_manager_way.setText(MyStaticData.rentMap.get(info.getType()));
			if(listMode==0){
				holder.item_house_manager_man.setText("空置房屋："+info.getRoomCount());
			}else if(listMode==1){
				// With listMode 1, type "0" shows only tenants and type "1" shows rooms and tenants.
				// Any other type sets no text here.
				if("0".equals(info.getType())){
					holder.item_house_manager_man.setText("房客："+info.getRenderCount());
				}else if("1".equals(info.getType())){
					holder.item_house_manager_man.setText("房间："+info.getRoomCount()+"      房客："+info.getRenderCount());
				}
			}
			
			// The listener is set again on each bind and captures this row's info, so a recycled
			// row opens the house it now shows, not the one it first showed.
			holder.item_house_manager_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, HouseManagerAddActivity.class);
					// entry_temp 1 and the bound house's id travel as extras to
					// HouseManagerAddActivity.
					intent.putExtra("entry_temp", 1);
					intent.putExtra("house_id", info.getId());
					context.startActivity(intent);
					context.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
				}
			});
	}
	
	private class ViewHolder{
		private View item_house_manager_detail;
		private View item_house_manager_more;
		private TextView item_house_manager_address;//地址
		private TextView item_house_manager_city;//地区
		private TextView item_house_manager_way;//房型
		private TextView item_house_manager_man;
		private ImageView item_house_manager_edit;
	}
}
