/*
 * Shows each AddressInfo's name in one item_addr_area row. The list is kept by reference, so its
 * current size and order drive getCount and getItem. getItemId returns the position.
 */
package com.galvonex.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.admin.R;

import java.util.List;

/** 地区选择列表，每行一个名称 */
public class AddressAreaAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AddressInfo> list;

	public AddressAreaAdapter(Activity context, List<AddressInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// A row is inflated only when there is no recycled view to reuse.
			convertView = inflater.inflate(R.layout.item_addr_area, null);
		}
		TextView item_addr_area_name = convertView
				.findViewById(R.id.item_addr_area_name);
		// The name is set on every call, so a recycled row never shows the text of its previous
		// position.
		item_addr_area_name.setText(list.get(position).name);
		return convertView;
	}
}
