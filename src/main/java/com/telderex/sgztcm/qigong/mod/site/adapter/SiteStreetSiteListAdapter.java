/*
 * Adapter for street site rows that fills the title, leader, phone, address, brief and distance
 * from each bean. The leader, phone, address and brief pass through changeEmptyStr, so null or
 * "null" values from the server show only their label. setDataList replaces the list and redraws
 * at once.
 */
package com.telderex.sgztcm.qigong.mod.site.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteBean;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;

import java.util.List;

/**
 * 街道站点列表，行与附近站点列表相同
 */
public class SiteStreetSiteListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SiteStreetSiteBean> dataList;

	public SiteStreetSiteListAdapter(Context context, List<SiteStreetSiteBean> dataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	public void setDataList(List<SiteStreetSiteBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.site_street_site_list_item, parent, false);
		}
		SiteStreetSiteBean bean = dataList.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.name);
		((TextView) convertView.findViewById(R.id.tv_leader)).setText("负  责  人：" + BaseUtil.changeEmptyStr(bean.leader));
		((TextView) convertView.findViewById(R.id.tv_phone)).setText("联系电话：" + BaseUtil.changeEmptyStr(bean.phone));
		((TextView) convertView.findViewById(R.id.tv_address)).setText("习练地址：" + BaseUtil.changeEmptyStr(bean.address));
		((TextView) convertView.findViewById(R.id.tv_brief)).setText("习练内容：" + BaseUtil.changeEmptyStr(bean.brief));
		((TextView) convertView.findViewById(R.id.tv_distance)).setText(bean.distance);
		return convertView;
	}
}
