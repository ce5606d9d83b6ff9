/*
 * Lists bank accounts for CashActivity. Each row shows a selected or unselected mark from
 * isChoice. A row with isHaving set shows its account number and holder name with a delete button;
 * otherwise it shows a fixed other-account caption with no delete button. Delete posts the row's
 * id to the server. On success it removes the entry, moves the selection to the first entry if the
 * removed one was selected, calls back into CashActivity and redraws. The context must be a
 * CashActivity, since the success callback casts it.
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

import com.valdetor.house.admin.CashActivity;
import com.valdetor.house.admin.bean.BankInfo;
import com.valdetor.house.admin.utils.MyHttpConn;
import com.valdetor.house.admin.utils.MyUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BankAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<BankInfo> list;
	public BankAdapter(Activity context,List<BankInfo> list){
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
	private class ViewHolder {
		TextView item_bank_name;
		ImageView item_bank_choice,item_bank_delete;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank, null);
			initHolder(holder, convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}
	private void initHolder(ViewHolder holder,View convertView){
		holder.item_bank_name=convertView.findViewById(R.id.item_bank_name);
		holder.item_bank_choice=convertView.findViewById(R.id.item_bank_choice);
		holder.item_bank_delete=convertView.findViewById(R.id.item_bank_delete);
		convertView.setTag(holder);
	}
	private void initData(ViewHolder holder,final int position){
		final BankInfo info=list.get(position);
		// isChoice and isHaving are public fields read straight off the bean. The choice image is
		// set in both branches so that a recycled row never keeps the previous row's mark.
		if(info.isChoice){
			holder.item_bank_choice.setImageResource(R.drawable.selected);
		}else{
			holder.item_bank_choice.setImageResource(R.drawable.selectno);
		}
		if(info.isHaving){
			holder.item_bank_name.setText(info.getBankNo()+"\n"+info.getAcctName());
			holder.item_bank_delete.setVisibility(View.VISIBLE);
		}else{
			holder.item_bank_name.setText("指定其他账户");
			holder.item_bank_delete.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind and captures this row's info. A recycled delete
		// button therefore always acts on the entry it currently shows.
		holder.item_bank_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=MyUrl.bank_delete_url;
				Map<String, String> map=new HashMap<String, String>();
				map.put("id", info.getId());
				MyHttpConn myHttpConn=new MyHttpConn(context);
				myHttpConn.postData(url, map, new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						// Removes this row's entry itself; an earlier delete may have shifted its
						// position since the row was drawn.
						list.remove(info);
						// the deleted account was selected: select the first entry instead
						if(info.isChoice){
							// The first remaining entry takes the selection. If that entry is the
							// other-account row, meaning isHaving is false, CashActivity.showLL is
							// called as well.
							list.get(0).isChoice=true;
							if(!list.get(0).isHaving){
								((CashActivity)context).showLL();
							}
						}
						((CashActivity)context).choicePosition();
						notifyDataSetChanged();
					}
					
					@Override
					public void error(String msg, int requestCode) {
						
					}
				});
			}
		});
	}
}
