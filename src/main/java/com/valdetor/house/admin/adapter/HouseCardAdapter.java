package com.valdetor.house.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import com.valdetor.house.admin.bean.HouseCardInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.galvonex.views.ToastView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the house cards of the tenant given by tenant_id. listType 0 gives each row a check-out
 * button, any other value a next arrow.
 */
public class HouseCardAdapter extends BaseAdapter{
	private Context context;
	private MyPromptDialog dialog;
	private String tenant_id;
	private List<HouseCardInfo> list;
	private LayoutInflater inflater;
	private int listType;
	
	public HouseCardAdapter(Context context,List<HouseCardInfo> list,int listType,String tenant_id){
		this.context=context;
		this.list=list;
		this.listType=listType;
		this.tenant_id=tenant_id;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so a placeholder reading "无" is shown instead of a
		// blank list; that row has no item, so getItem(0) would throw then.
		int lent=list.size();
		if(lent==0)
			lent=1;
		return lent;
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
			convertView=inflater.inflate(R.layout.item_house_card, null);
			initHolder(holder, convertView);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_house_card_text=convertView.findViewById(R.id.item_house_card_text);
		holder.item_house_card_button=convertView.findViewById(R.id.item_house_card_button);
		holder.item_house_card_next=convertView.findViewById(R.id.item_house_card_next);
		convertView.setTag(holder);
		// This visibility depends only on listType and is just the starting state of a new row;
		// initData adjusts it on every bind.
		if(listType==0){
			holder.item_house_card_next.setVisibility(View.GONE);
			holder.item_house_card_button.setVisibility(View.VISIBLE);
		}else{
			holder.item_house_card_next.setVisibility(View.VISIBLE);
			holder.item_house_card_button.setVisibility(View.GONE);
		}
	}

	private void initData(ViewHolder holder, final int position) {
		// The placeholder hides both controls, so a later non-empty bind must show the one that
		// listType selects again.
		if(list.size()==0){
			holder.item_house_card_button.setVisibility(View.GONE);
			holder.item_house_card_next.setVisibility(View.GONE);
			holder.item_house_card_text.setText("无");
		}else{
			if(listType==0){
				holder.item_house_card_button.setVisibility(View.VISIBLE);
			}else{
				holder.item_house_card_next.setVisibility(View.VISIBLE);
			}
			final HouseCardInfo info=list.get(position);
			holder.item_house_card_text.setText(info.getName());
			// The listener is replaced on each bind so it captures this row's info,
			// not that of the row the view was recycled from.
			holder.item_house_card_button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog=new MyPromptDialog(context,"确定当前房客“退房”？",context.getResources().getString(R.string.back_house)){

						@Override
						public void onClickSure() {
							// Nothing is removed until the user confirms in the dialog.
							deleteHouse(info.getId(), info);
						}
						
					};
					dialog.setContentColor(context.getResources().getColor(R.color.main_color));
					dialog.setButtonContent("取消","确定退房");
					dialog.show();
				}
				
			});
		}
	}
	
	//退房
	private void deleteHouse(String room_id, final HouseCardInfo info) {
		String url=MyUrl.back_render_house_url;
		Map<String,String>params=new HashMap<String,String>();
		// The room id and this adapter's tenant id are posted together to the check-out URL.
		params.put("id", room_id);
		params.put("renderId", tenant_id);
		new MyHttpConn(context).postData(url, params, new MyHttpConn.OnResponseListener() {

			@Override
			public void success(JSONObject json) {
				// The row is dropped only after the server reports success, by its item, so other
				// removals meanwhile can't shift it onto another row; an error leaves the list
				// unchanged. Removing the last room brings back the placeholder row.
				list.remove(info);
				HouseCardAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void error(String msg, int state) {
				if (state == -1) ToastView.setToasd(context, msg);
			}
			
		});
	}

	/**
	 * 
	 * @describe 界面组件
	 *
	 */
	private class ViewHolder{
		private TextView item_house_card_text,item_house_card_button;
		private ImageView item_house_card_next;
	}
}
