/*
 * Shows one row per HouseOperateInfo item, with a name, the tenants' real names and a gender icon,
 * and lets the user rename or delete an item on the server. Rows are built by inflating once,
 * caching child views in a ViewHolder kept as the tag, and rebinding in initData. The delete icon
 * asks for confirmation in a MyPromptDialog before deleteRoom posts the id. The edit icon opens a
 * MyEditDialog whose text goes to updateRoom. Each success callback changes the shared list or the
 * bound item and then calls notifyDataSetChanged to redraw. On error, neither callback changes the
 * list.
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

import com.galvonex.views.ToastView;
import com.valdetor.house.admin.bean.HouseOperateInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyEditDialog;
import com.valdetor.house.admin.views.MyPromptDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HouseOperateAdapter extends BaseAdapter {
	
	private Activity context;
	private List<HouseOperateInfo> list;
	private LayoutInflater inflater;
	
	/**
	 * Fixed per adapter: "0" makes every row read 整租 in place of the item's own name.
	 */
	private String type;

	public HouseOperateAdapter(Activity context, List<HouseOperateInfo> list, String type) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.type = type;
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
		// New rows get a holder through initHolder; recycled rows reuse the one stored in their
		// tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_house_operate, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		initData(holder,position);
		return convertView;
	}
	
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_house_operate_address=convertView.findViewById(R.id.item_house_operate_address);//房间号
		holder.item_house_operate_man=convertView.findViewById(R.id.item_house_operate_man);//租客名称
		holder.item_house_operate_delete=convertView.findViewById(R.id.item_house_operate_delete);//删除
		holder.item_house_operate_modify=convertView.findViewById(R.id.item_house_operate_modify);//编辑
		holder.item_house_operate_icon=convertView.findViewById(R.id.item_house_operate_icon);//头像
		
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, int position){
			final HouseOperateInfo info = list.get(position);
			// The string comparison is written as "0".equals(type), so a null type falls to the
			// else branch and shows the item name.
			if("0".equals(type)){
				holder.item_house_operate_address.setText("整租");
			}else{
				holder.item_house_operate_address.setText(info.getName());
			}
			holder.item_house_operate_man.setText(info.getRealnames());
			// Gender "2" picks personal_icon; any other value, null included, picks
			// personal_man_icon. Both branches set an image, so a recycled row never keeps the old
			// icon.
			if("2".equals(info.getGender())){
				holder.item_house_operate_icon.setImageResource(R.drawable.personal_icon);
			}else{
				holder.item_house_operate_icon.setImageResource(R.drawable.personal_man_icon);
			}
			// Both listeners capture the info object, not the position, so the action hits the
			// item this row shows even after earlier rows were removed.
			holder.item_house_operate_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt quotes the item's name, and deleteRoom runs only from
					// onClickSure, that is, after the user confirms.
					MyPromptDialog dialog = new MyPromptDialog(context,"确定删除当前房屋“"+info.getName()+"”？", context.getResources().getString(R.string.delete_housein_info)) {
						@Override
						public void onClickSure() {
							deleteRoom(info);
						}
					};
					dialog.setContentColor(context.getResources().getColor(R.color.main_color));
					dialog.show();
				}
			});
			holder.item_house_operate_modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Whatever text the dialog hands to onClickSure becomes the new name and is
					// sent as entered.
					MyEditDialog dialog = new MyEditDialog(context, "修改房间名称") {
						@Override
						public void onClickSure(String content) {
							updateRoom(content,info);
						}
					};
					dialog.show();
				}
			});
	}
	
	/**
	 * Posts the item id and the new name. The local item is renamed only in success, so a failed
	 * request leaves the row showing its old name.
	 */
	private void updateRoom(final String name, final HouseOperateInfo info){
		String url = MyUrl.update_room_url;
		Map<String, String> params = new HashMap<String,String>();
		params.put("id", info.getId());
		params.put("name", name);
		new MyHttpConn(context).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				ToastView.setToasd(context, "修改成功");
				// The item is renamed in place and notifyDataSetChanged rebinds the row with the
				// new text.
				info.setName(name);
				notifyDataSetChanged();
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}
	
	/**
	 * Posts only the item id. On success, List.remove(Object) drops the first element equal to
	 * info, so the row goes even if its position has shifted since it was bound.
	 */
	private void deleteRoom(final HouseOperateInfo info){
		String url = MyUrl.delete_room_url;
		Map<String, String> params = new HashMap<String,String>();
		params.put("id", info.getId());
		new MyHttpConn(context).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				ToastView.setToasd(context, "删除成功");
				list.remove(info);
				notifyDataSetChanged();
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}
	
	private class ViewHolder{
		private TextView item_house_operate_address;//地址
		private TextView item_house_operate_man;//租客名称
		private ImageView item_house_operate_delete;//删除
		private ImageView item_house_operate_modify;//编辑
		private ImageView item_house_operate_icon;//头像
	}
	
}
