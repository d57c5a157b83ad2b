/*
 * Grid adapter for filter choices in which one position is marked checked. The checked cell gets a
 * highlight color and background, and the rest get black text and the normal background.
 * setCheckItem moves the mark and redraws; the first item starts checked.
 */
package com.telderex.sgztcm.qigong.mod.video.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;

import java.util.List;

/**
 * 筛选菜单宫格，选中项高亮
 */
public class VideoPopMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> dataList;
	private int checkItemPosition = 0;

	public VideoPopMenuAdapter(Context context, List<String> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	public void setCheckItem(int position) {
		checkItemPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 20, 0, 20);
		}
		// Color and background are set on every call, because a recycled cell may have been the
		// checked one.
		boolean checked = position == checkItemPosition;
		textView.setText(dataList.get(position));
		textView.setTextColor(mContext.getResources().getColor(checked ? R.color.salve_color : R.color.black));
		textView.setBackgroundResource(checked ? R.drawable.sub_title_tv_bg_s : R.drawable.sub_title_tv_bg_n);
		return textView;
	}
}
