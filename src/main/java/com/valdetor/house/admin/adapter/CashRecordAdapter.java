/*
 * Lists withdrawal records, one item_cash_record row per CashInfo. Rows are recycled through a
 * ViewHolder kept in each view's tag. initData fills the time and a state label looked up in the
 * shared cashStateMap. It picks the state icon from the state code and shows the bank number. It
 * also shows the owner money and fee, each passed through convertTwo.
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

import com.galvonex.utils.MyPublic;
import com.valdetor.house.admin.bean.CashInfo;
import com.valdetor.house.admin.utils.MyStaticData;

import java.util.List;

/**
 * 提现记录列表的适配器
 *
 */
public class CashRecordAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<CashInfo> list;
	
	public CashRecordAdapter(Activity context,List<CashInfo> list){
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
		// The position serves as the id, so ids change when records are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_cash_record, null);
			initHolder(holder, convertView);
		}else{
			// The tag was set by initHolder on this view's first inflation, so a recycled view
			// always carries a holder.
			holder=(ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_cash_record_time=convertView.findViewById(R.id.item_cash_record_time);
		holder.item_cash_record_state=convertView.findViewById(R.id.item_cash_record_state);
		holder.item_cash_record_bank=convertView.findViewById(R.id.item_cash_record_bank);
		holder.item_cash_record_money=convertView.findViewById(R.id.item_cash_record_money);
		holder.item_cash_record_fade=convertView.findViewById(R.id.item_cash_record_fade);
		holder.item_cash_record_state_icon=convertView.findViewById(R.id.item_cash_record_state_icon);
		// Keeping the holder in the tag avoids repeating the findViewById lookups when the row is
		// recycled.
		convertView.setTag(holder);
	}

	private void initData(ViewHolder holder, final int position) {
		CashInfo ci=list.get(position);
		holder.item_cash_record_time.setText(ci.getAddtime());
		// The raw state string is the key into the shared cashStateMap.
		holder.item_cash_record_state.setText(MyStaticData.cashStateMap.get(ci.getState()));
		/*
		 * 提现状态图标（2、6：警告，5：完成，其他：进行中）
		 */
		if("6".equals(ci.getState())||"2".equals(ci.getState())){
			holder.item_cash_record_state_icon.setImageResource(R.drawable.warning_icon);
		}else if("5".equals(ci.getState())){
			holder.item_cash_record_state_icon.setImageResource(R.drawable.complete_icon);
		}else{
			// The constant is always on the left of equals, so a null state also reaches this
			// fallback icon instead of throwing.
			holder.item_cash_record_state_icon.setImageResource(R.drawable.timeline_icon);
		}
		holder.item_cash_record_bank.setText(ci.getBankNo());
		// Concatenating with "" turns the number from convertTwo into text for setText. The fee on
		// the next line is handled the same way.
		holder.item_cash_record_money.setText(""+MyPublic.convertTwo(ci.getOwnerMoney()));
		holder.item_cash_record_fade.setText(""+MyPublic.convertTwo(ci.getFee()));
	}

	/**
	 * 
	 * @describe 界面组件
	 *
	 */
	private class ViewHolder{
		private TextView item_cash_record_time,item_cash_record_state,item_cash_record_bank,item_cash_record_money,item_cash_record_fade;
		private ImageView item_cash_record_state_icon;
	}
}
