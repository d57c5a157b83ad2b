/*
 * Adapter listing district names, one per single-line platform row.
 */
package com.telderex.sgztcm.qigong.mod.site.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.bean.SiteSearchConditionBean;

import java.util.ArrayList;

/**
 * 地区选择列表：地区名
 */
public class AreaListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SiteSearchConditionBean> dataList;

	public AreaListAdapter(Context context, ArrayList<SiteSearchConditionBean> dataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because the count reads its size directly.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The simple_list_item_1 row is itself a TextView, so the view is cast directly rather
			// than searched for a child.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(dataList.get(position).districtName);
		return convertView;
	}
}
