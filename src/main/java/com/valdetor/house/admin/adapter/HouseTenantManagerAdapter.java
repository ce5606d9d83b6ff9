/*
 * Shows the tenants bound to one room, each row with a name, card count, gender, identity number,
 * app login, check-in time, remark and avatar. getView reuses rows through a tag-held ViewHolder,
 * and initData rebinds every field on each call. The details text opens TenantDetailActivity with
 * the tenant's render id. Check-out runs from the row button through showBackDialog, and then
 * deleteHouse once the user confirms. deleteHouse posts to the server and, on success, drops the
 * item from the shared list and redraws.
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

import com.valdetor.house.admin.TenantDetailActivity;
import com.valdetor.house.admin.bean.HouseTenantInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyStaticData;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.galvonex.views.ToastView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HouseTenantManagerAdapter extends BaseAdapter {
	
	private Activity context;
	private List<HouseTenantInfo> list;
	private LayoutInflater inflater;
	
	/**
	 * Set by the constructor; initData and deleteHouse take their ids from each item instead.
	 */
	private String room_id;

	public HouseTenantManagerAdapter(Activity context,List<HouseTenantInfo> list,String room_id) {
		super();
		this.context = context;
		this.list = list;
		this.room_id = room_id;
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
		// As in the other adapters, the holder is created and tagged once per inflated view and
		// read back from the tag on reuse.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_house_tenant_manager, null);
			initHolder(holder,convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		initData(holder,position);
		return convertView;
	}
	
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_htenantm_name=convertView.findViewById(R.id.item_htenantm_name);//租客名称
		holder.item_htenantm_card_num=convertView.findViewById(R.id.item_htenantm_card_num);//绑定数
		holder.item_htenantm_sex=convertView.findViewById(R.id.item_htenantm_sex);//性别
		holder.item_htenantm_id=convertView.findViewById(R.id.item_htenantm_id);//身份证
		holder.item_htenantm_appid=convertView.findViewById(R.id.item_htenantm_appid);//APP
		holder.item_htenantm_date=convertView.findViewById(R.id.item_htenantm_date);//入住日期
		holder.item_htenantm_remark=convertView.findViewById(R.id.item_htenantm_remark);//备注
		holder.item_htenantm_tenant=convertView.findViewById(R.id.item_htenantm_tenant);//房客详情
		holder.item_htenantm_back=convertView.findViewById(R.id.item_htenantm_back);//退房
		holder.item_htenantm_man_icon=convertView.findViewById(R.id.item_htenantm_man_icon);//住客头像
		
		convertView.setTag(holder);
	}
	
	private void initData(ViewHolder holder, final int position){
		final HouseTenantInfo info = list.get(position);
		holder.item_htenantm_name.setText(info.getRealname());
		holder.item_htenantm_card_num.setText(info.getCardCount());
		// The gender code is mapped to a label through MyStaticData.sexMap and shown after 性别：.
		holder.item_htenantm_sex.setText("性别："+MyStaticData.sexMap.get(info.getGender()));
		holder.item_htenantm_id.setText("身份证件："+info.getIdNumber());
		holder.item_htenantm_appid.setText("APP登陆账号："+info.getLoginCode());
		holder.item_htenantm_date.setText("入住时间："+info.getAddtime());
		
		// Only a null remark falls back to 无; an empty string is shown as is, leaving nothing
		// after 备注信息：.
		String remark = "无";
		if(info.getRemark()!=null){
			remark = info.getRemark();
		}
		holder.item_htenantm_remark.setText("备注信息："+remark);
		// Gender "2" selects personal_icon, and any other value selects personal_man_icon, so the
		// icon is reset on every bind.
		if("2".equals(info.getGender())){
			holder.item_htenantm_man_icon.setImageResource(R.drawable.personal_icon);
		}else{
			holder.item_htenantm_man_icon.setImageResource(R.drawable.personal_man_icon);
		}
		
		// The listener captures this bind's info, so the details screen opens for the tenant the
		// row now shows.
		holder.item_htenantm_tenant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TenantDetailActivity.class);
				// The render id, not the row id, is passed as tenant_id.
				intent.putExtra("tenant_id", info.getRenderId());
				context.startActivity(intent);
				context.overridePendingTransition(com.galvonex.mylibrary.R.anim.push_right_in, com.galvonex.mylibrary.R.anim.push_right_out);
			}
		});
		
		// position is captured as well, but the removal keys on info, since the position can be
		// stale after earlier check-outs.
		holder.item_htenantm_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// info is the tenant this row was bound to, and it is carried through to the removal
				// after success.
				showBackDialog(position, info);
			}
		});
		
	}
	
	/**
	 * Wraps the confirmation prompt; deleteHouse is reached only through onClickSure, so
	 * cancelling sends nothing.
	 */
	private void showBackDialog(final int position, final HouseTenantInfo info){
		MyPromptDialog dialog = new MyPromptDialog(context,"确定当前房客“退房”？", context.getResources().getString(R.string.back_home)) {
			@Override
			public void onClickSure() {
				// The render id goes into tenant_id and the row id into roomId, matching
				// deleteHouse's parameter order; swapping them would post each id under the
				// other's key.
				deleteHouse(info.getRenderId(), info.getId(), info);
			}
		};
		dialog.setContentColor(context.getResources().getColor(R.color.main_color));
		dialog.show();
	}
	
	/**
	 * Posts the row id as "id" and the tenant as "renderId". On success it removes that tenant's
	 * row, wherever other removals have moved it. On error the row stays: MyHttpConn shows any
	 * failure the server reports, and a request with no readable reply shows 请求失败 here.
	 */
	private void deleteHouse(final String tenant_id, final String roomId, final HouseTenantInfo info){
		String url = MyUrl.back_render_house_url;
		Map<String, String> params = new HashMap<String,String>();
		params.put("id", roomId);
		params.put("renderId", tenant_id);
		new MyHttpConn(context).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// The item is removed first and notifyDataSetChanged follows, so the list view's
				// row count matches getCount when it redraws.
				list.remove(info);
				notifyDataSetChanged();
			}
			@Override
			public void error(String msg, int code) {
				// Only code -1 shows msg in a toast; any other code shows nothing from this
				// callback and the row stays.
				if (code == -1) ToastView.setToasd(context, msg);
			}
		});
	}
	
	/**
	 * One holder per inflated row, kept in the row's tag by initHolder.
	 */
	private class ViewHolder{
		private TextView item_htenantm_name;//租客名称
		private TextView item_htenantm_card_num;//绑定数
		private TextView item_htenantm_sex;//性别
		private TextView item_htenantm_id;//身份证
		private TextView item_htenantm_appid;//APP
		private TextView item_htenantm_date;//入住日期
		private TextView item_htenantm_remark;//备注
		private TextView item_htenantm_tenant;//房客详情
		private TextView item_htenantm_back;//退房
		private ImageView item_htenantm_man_icon;//租客头像
	}
	
	
}
