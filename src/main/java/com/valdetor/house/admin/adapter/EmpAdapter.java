/*
 * Lists staff members, one item_emp row per EmpInfo, recycling rows through a ViewHolder kept in
 * each view's tag. initData builds one line from the real name and mobile and another from the
 * department and duty. Entries whose status is "1" are drawn with a gray border background and
 * gray name text, and get a disabled suffix.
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

import com.valdetor.house.admin.bean.EmpInfo;

import java.util.List;

/**
 * 人员列表的适配器
 *
 */
public class EmpAdapter extends BaseAdapter{
	private Activity context;
	private LayoutInflater inflater;
	private List<EmpInfo> list;
	
	public EmpAdapter(Activity context,List<EmpInfo> list){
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
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_emp, null);
			initHolder(holder, convertView);
		}else{
			// The holder was stored in the tag by initHolder when the view was first inflated.
			holder=(ViewHolder)convertView.getTag();
		}
		initData(holder, position);
		return convertView;
	}

	private void initHolder(ViewHolder holder, View convertView) {
		holder.item_emp_rl=convertView.findViewById(R.id.item_emp_rl);
		holder.item_emp_name=convertView.findViewById(R.id.item_emp_name);
		holder.item_emp_post=convertView.findViewById(R.id.item_emp_post);
		holder.item_emp_icon=convertView.findViewById(R.id.item_emp_icon);
		convertView.setTag(holder);
	}

	private void initData(ViewHolder holder, final int position) {
		EmpInfo ei=list.get(position);
		// The parts are joined with four spaces, and string concatenation prints a null field as
		// "null".
		String name=ei.getRealname()+"    "+ei.getMobile();
		/*
		 * 状态 1：禁用
		 */
		if("1".equals(ei.getStatus())){
			holder.item_emp_rl.setBackgroundResource(R.drawable.gray_border_bg);
			holder.item_emp_name.setTextColor(context.getResources().getColor(R.color.main_text6));
			name+="（已禁用）";
		}else{
			holder.item_emp_rl.setBackgroundResource(R.drawable.item_main_border);
			holder.item_emp_name.setTextColor(context.getResources().getColor(R.color.main_text3));
		}
		holder.item_emp_name.setText(name);
		// Department and duty are joined with four spaces, so a null field shows as "null".
		holder.item_emp_post.setText(ei.getDepartment()+"    "+ei.getDuty());
	}

	/**
	 * 
	 * @describe 界面组件
	 *
	 */
	private class ViewHolder{
		private View item_emp_rl;
		private TextView item_emp_name,item_emp_post;
		private ImageView item_emp_icon;
	}
}
