/*
 * Supplies the rows of a single-choice text list in which each string in the array becomes one
 * row. The row at the selected index is put into the selected state unless selection display has
 * been turned off. The selected index and the on/off flag are plain fields read on each getView
 * call, so a caller that changes them must refresh the list before the change shows.
 */
package com.telderex.sgztcm.qigong.mod.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;

public class VideoPopwinSelectAdapter extends BaseAdapter {

	/**
	 * When false, no row is marked selected, whatever selectItemIndex holds.
	 */
	private boolean selectFlag = true;
	private String[] mDataList;
	private Context mContext;
	private int selectItemIndex;

	public VideoPopwinSelectAdapter(Context context, String[] dataList, int index) {
		this.mDataList = dataList;
		this.mContext = context;
		this.selectItemIndex = index;
	}

	@Override
	public int getCount() {
		return this.mDataList.length;
	}

	@Override
	public Object getItem(int position) {
		return this.mDataList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.video_popwin_select_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.video_select_item_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText((String)getItem(position));
		// With index 2 and the flag on, only row 2 is selected; an index outside the array selects
		// no row.
		holder.tv_title.setSelected((this.selectFlag && (position == selectItemIndex)));
		if (holder.tv_title.isSelected()) {
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.video_lv_item_tv_content));
		} else {
			holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.video_lv_item_tv_content));
		}
		return convertView;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}

	public int getSelectItemIndex() {
		return selectItemIndex;
	}

	public void setSelectItemIndex(int selectItemIndex) {
		this.selectItemIndex = selectItemIndex;
	}

	static class ViewHolder {
		TextView tv_title;
	}

}
