/*
 * Adapter showing each message's name and creation time in the platform two-line list row.
 * setDataList swaps the list and redraws at once.
 */
package com.telderex.sgztcm.qigong.mod.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.bean.MineMessageBean;

import java.util.List;

/**
 * 我的消息列表：标题和时间
 */
public class MineMessageListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<MineMessageBean> dataList;

	public MineMessageListAdapter(Context context, List<MineMessageBean> dataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	public void setDataList(List<MineMessageBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no items.
		return dataList == null ? 0 : dataList.size();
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
		// Recycled rows are reused as they are; only the two texts are reset for the new position.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		MineMessageBean bean = dataList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.create_time);
		return convertView;
	}
}
