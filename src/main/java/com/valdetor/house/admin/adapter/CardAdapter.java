/*
 * Binds a list of CardInfo objects to list rows, one item_card layout per card. getView reuses a
 * recycled row when the list view passes one and reads its ViewHolder back from the view's tag.
 * Otherwise it inflates a new row and has initHolder cache the child views in a fresh holder. In
 * both cases initData then fills the row from the card at that position. The list is held by
 * reference, so changes to it appear once notifyDataSetChanged is called.
 */
package com.valdetor.house.admin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.CardInfo;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

/**
 * 智能卡列表的适配器
 *
 */
public class CardAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<CardInfo> list;
	
	public CardAdapter(Activity context,List<CardInfo> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count follows the held list directly, so an empty list gives no rows at all.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids move when items are inserted or removed before a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_card, null);
			initHolder(holder, convertView);
		}else{
			// Every recycled view came from the branch above, where initHolder stored the holder
			// in its tag, so this cast finds one.
			holder=(ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_card_num=convertView.findViewById(R.id.item_card_num);
		holder.item_card_phone=convertView.findViewById(R.id.item_card_phone);
		holder.item_card_name=convertView.findViewById(R.id.item_card_name);
		holder.item_card_status=convertView.findViewById(R.id.item_card_status);
		holder.item_card_man_icon=convertView.findViewById(R.id.item_card_man_icon);
		// Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
		convertView.setTag(holder);
	}

	private void initData(ViewHolder holder, final int position) {
		CardInfo ci=list.get(position);
		holder.item_card_num.setText(ci.getOutCode());
		// A null mobile is cleared explicitly so a recycled row does not keep the previous card's
		// number.
		if(ci.getMobile()==null){
			holder.item_card_phone.setText("");
		}else{
			holder.item_card_phone.setText(ci.getMobile());
		}
		if(ci.getRenderName()==null){
			holder.item_card_name.setText("-- --");
		}else{
			holder.item_card_name.setText(ci.getRenderName());
		}
		// The status code is used as a key into the shared cardStatusMap, and whatever it maps to
		// becomes the label.
		holder.item_card_status.setText(MyStaticData.cardStatusMap.get(ci.getStatus()));
		/*
		 * 人物头像性别
		 * 2：女，其他：男
		 */
		if("2".equals(ci.getGender())){
			holder.item_card_man_icon.setImageResource(R.drawable.personal_icon);
		}else{
			holder.item_card_man_icon.setImageResource(R.drawable.personal_man_icon);
		}
	}

	/**
	 * 
	 * @describe 界面组件
	 *
	 */
	private class ViewHolder{
		private TextView item_card_num,item_card_phone,item_card_name,item_card_status;
		private ImageView item_card_man_icon;
	}
}
