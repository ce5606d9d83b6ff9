/*
 * Shows card tasks for one of four tabs, one item_card_task row per CardTaskInfo. The tab given to
 * the constructor sets each new row's default state text, or its grey colour on tab 3, in
 * initHolder. initData then writes the card number, name, an operation summary with the amount,
 * the status text, time, gender icon and an unread dot on every bind. The unread dot comes from
 * scanning the shared static TaskDBManager.taskList for the task's id. That list must therefore be
 * current before the list view redraws.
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

import com.galvonex.utils.Arith;
import com.valdetor.house.admin.bean.CardTaskInfo;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyPublic;

import java.util.List;

/**
 * 智能卡的任务显示的列表适配器
 *
 */
public class CardTaskAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<CardTaskInfo> list;
	private int tabIndex;//0：待审核，1：待写卡，2：已完成，3：已取消
	
	/**
	 * tabIndex fixes the tab for the adapter's whole life and is read both when a row is inflated and
	 * on every bind.
	 */
	public CardTaskAdapter(Activity context,List<CardTaskInfo> list,int tabIndex){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		this.tabIndex=tabIndex;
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
		// The position serves as the id, so ids shift when tasks are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_card_task, null);
			initHolder(holder, convertView);
		}else{
			// The holder comes from the tag that initHolder set when this view was inflated.
			holder=(ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_card_task_card_number=convertView.findViewById(R.id.item_card_task_card_number);
		holder.item_card_task_name=convertView.findViewById(R.id.item_card_task_name);
		holder.item_card_task_money=convertView.findViewById(R.id.item_card_task_money);
		holder.item_card_task_state=convertView.findViewById(R.id.item_card_task_state);
		holder.item_card_task_time=convertView.findViewById(R.id.item_card_task_time);
		holder.item_card_task_dot=convertView.findViewById(R.id.item_card_task_dot);
		holder.item_card_task_man=convertView.findViewById(R.id.item_card_task_man);
		holder.item_card_task_card_icon=convertView.findViewById(R.id.item_card_task_card_icon);
		holder.item_card_task_man_icon=convertView.findViewById(R.id.item_card_task_man_icon);
		/*
		 * 当前是已取消列表的时候字体使用灰色
		 */
		convertView.setTag(holder);
		// This runs only once per inflated row, so it gives a default that initData overwrites
		// whenever one of its status branches matches.
		if(tabIndex==3){
			holder.item_card_task_state.setTextColor(context.getResources().getColor(R.color.main_text6));
		}else if(tabIndex==0){
			holder.item_card_task_state.setText("等待审核");
		}else if(tabIndex==1){
			holder.item_card_task_state.setText("等待写卡");
		}else if(tabIndex==2){
			holder.item_card_task_state.setText("已完成写卡");
		}
	}

	private void initData(ViewHolder holder, final int position) {
		CardTaskInfo cti=list.get(position);
		holder.item_card_task_card_number.setText(cti.getCardOutNo());
		holder.item_card_task_name.setText(cti.getRenderName());
		// Both amount strings are converted with stringToDouble, summed with Arith.add and passed
		// through convertTwo. For example, "30" and "20" add to 50 before conversion.
		double amount=com.galvonex.utils.MyPublic.convertTwo(Arith.add(MyPublic.stringToDouble(cti.getPrivateAmount()), MyPublic.stringToDouble(cti.getPublicAmount())));
		/*
		 * 卡的类型
		 */
		if("0".equals(cti.getCardType())){
			/*
			 * 操作类型(0：开卡，1：充值，2：退卡)
			 */
			if("0".equals(cti.getType())){
				// The exact comparison with zero decides between a plain open label and an
				// open-plus-top-up label. An amount of 50.0 would show "开卡 充值 +50.0".
				if(amount==0){
					holder.item_card_task_money.setText("开卡");
				}else{
					holder.item_card_task_money.setText("开卡 充值 +"+amount);
				}
			}else if("1".equals(cti.getType())){
				holder.item_card_task_money.setText("充值 +"+amount);
			}else if("2".equals(cti.getType())){
				// The refund text shows the amount without a "+" prefix.
				holder.item_card_task_money.setText("退卡 "+amount);
			}
			holder.item_card_task_man.setVisibility(View.VISIBLE);
			holder.item_card_task_card_icon.setImageResource(R.drawable.card_icon);
		}else{
			holder.item_card_task_man.setVisibility(View.GONE);
			holder.item_card_task_card_icon.setImageResource(R.drawable.card_operate_icon);
			if("0".equals(cti.getType())){
				holder.item_card_task_money.setText("开卡");
			}else if("2".equals(cti.getType())){
				holder.item_card_task_money.setText("退卡");
			}
		}
		// Only tabs 3 and 1 have status branches here, and on tab 3 each status sets its own
		// colour as well as its text.
		if(tabIndex==3){
			/*
			 * 状态说明
			 * 4: 任务取消
			 * 5: 写卡失败
			 */
			if("4".equals(cti.getStatus())){
				holder.item_card_task_state.setTextColor(context.getResources().getColor(R.color.main_text6));
				holder.item_card_task_state.setText("任务已取消");
			}else if("5".equals(cti.getStatus())){
				holder.item_card_task_state.setTextColor(context.getResources().getColor(R.color.main_color));
				holder.item_card_task_state.setText("写卡失败");
			}
		}else if(tabIndex==1){
			/*
			 * 1: 等待写卡
			 * 2: 写卡中
			 */
			if("1".equals(cti.getStatus())){
				holder.item_card_task_state.setText("等待写卡");
			}else if("2".equals(cti.getStatus())){
				holder.item_card_task_state.setText("写卡中");
			}
		}
		/*
		 * 状态说明
		 * -1: 等待付款
		 * 0: 等待审核
		 */
		if("-1".equals(cti.getStatus())){
			// These checks run after the tab-specific ones, so statuses "-1" and "0" override the
			// text on every tab. For example, status "0" on tab 1 shows 等待审核.
			holder.item_card_task_state.setText("等待付款");
		}else if("0".equals(cti.getStatus())){
			holder.item_card_task_state.setText("等待审核");
		}
		holder.item_card_task_time.setText(cti.getAddtime());
		/*
		 * 判断卡记录是否有未读
		 */
		if(isHasTaskUnread(cti.getId())){//已经有未读
			holder.item_card_task_dot.setVisibility(View.VISIBLE);
		}else{//已经没有未读
			holder.item_card_task_dot.setVisibility(View.GONE);
		}
		/*
		 * 人物头像性别
		 * 2：女，其他：男
		 */
		if("2".equals(cti.getGender())){
			holder.item_card_task_man_icon.setImageResource(R.drawable.personal_icon);
		}else{
			holder.item_card_task_man_icon.setImageResource(R.drawable.personal_man_icon);
		}
	}
	
	/**
	 * 在未读任务列表中查询是否有该任务
	 */
	private boolean isHasTaskUnread(String task_id){
		// The size is read once before the loop, so the shared list must not shrink while it is
		// scanned. task_id must be non-null because equals is called on it.
		int lent=TaskDBManager.taskList.size();
		for(int i=0;i<lent;i++){
			if(task_id.equals(TaskDBManager.taskList.get(i))){
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @describe 界面组件
	 *
	 */
	private class ViewHolder{
		private TextView item_card_task_card_number,item_card_task_name,item_card_task_money,item_card_task_state,item_card_task_time;
		private View item_card_task_dot,item_card_task_man;
		private ImageView item_card_task_card_icon,item_card_task_man_icon;
	}
}
