/*
 * Feeds a list view with rows from a list of district/street beans, and picks one of two layouts
 * for each row. Beans whose isDistrictInfoFlag is set become header rows that show only a coloured
 * name. The other beans become site rows that show the name, leader, phone, address, practice
 * content and distance. Only site rows get a holder set as their tag, so only site rows are
 * recycled; a header view handed back as convertView carries no tag and is rebuilt as a site row.
 */
package com.telderex.sgztcm.qigong.mod.site.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.SiteDistrictStreetBean;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;

import java.util.List;

public class SiteDistrictStreetListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * May be null; getCount then reports zero rows and getItem returns null.
	 */
	private List<SiteDistrictStreetBean> dataList;

	private Resources resource;

	/**
	 * Only swaps the reference; the list view does not redraw until notifyDataSetChanged is called
	 * on this adapter.
	 */
	public void setDataList(List<SiteDistrictStreetBean> dataList) {
		this.dataList = dataList;
	}

	public SiteDistrictStreetListAdapter(Context mContext,
			List<SiteDistrictStreetBean> dataList) {
		super();
		this.mContext = mContext;
		this.resource = mContext.getResources();// 与当前Context绑定Resourse对象
		mInflater = LayoutInflater.from(this.mContext);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return null == dataList ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == dataList ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a bean's id changes whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SiteDistrictStreetBean bean = dataList.get(position);

		if (bean != null) {
			// Header rows are inflated fresh on every call and never tagged, so any convertView
			// passed in is ignored here.
			if (bean.isDistrictInfoFlag) {
				convertView = mInflater.inflate(
						R.layout.site_district_street_list_item, null);
				viewHolder = new SiteDistrictStreetListAdapter.ViewHolder();
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_title.setTextColor(resource
						.getColor(R.color.site_index_label_s));
				viewHolder.tv_title.setText(bean.name);

			} else {
				// A recycled view is reused only when it carries a holder, and only the site
				// branch below sets one.
				if (convertView != null) {
					viewHolder = (SiteDistrictStreetListAdapter.ViewHolder) convertView
							.getTag();
				}
				if (viewHolder == null) {
					convertView = mInflater.inflate(
							R.layout.site_street_site_list_item, null);
					viewHolder = new SiteDistrictStreetListAdapter.ViewHolder();
					viewHolder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					viewHolder.tv_leader = (TextView) convertView
							.findViewById(R.id.tv_leader);
					viewHolder.tv_phone = (TextView) convertView
							.findViewById(R.id.tv_phone);
					viewHolder.tv_address = (TextView) convertView
							.findViewById(R.id.tv_address);
					viewHolder.tv_brief = (TextView) convertView
							.findViewById(R.id.tv_brief);
					viewHolder.tv_distance = (TextView) convertView
							.findViewById(R.id.tv_distance);

				}

				// A reused holder has every field rewritten for the current position, so no text
				// from the previous row survives.
				viewHolder.tv_title.setText(bean.name);

				viewHolder.tv_leader.setText("负  责  人："
						+ BaseUtil.changeEmptyStr(bean.leader));
				viewHolder.tv_phone.setText("联系电话："
						+ BaseUtil.changeEmptyStr(bean.phone));
				viewHolder.tv_address.setText("习练地址："
						+  BaseUtil.changeEmptyStr(bean.address));
				viewHolder.tv_brief.setText("习练内容："
						+  BaseUtil.changeEmptyStr(bean.brief));

				viewHolder.tv_distance.setText(bean.distance);
				// Setting the tag here lets the next call for a site row skip inflation and all
				// six findViewById lookups.
				convertView.setTag(viewHolder);
			}

		}
		return convertView;
	}

	/**
	 * Caches one row's text views; header rows fill only tv_title and leave the other fields null.
	 */
	static class ViewHolder {
		// 标题
		public TextView tv_title;
		// 负责人
		public TextView tv_leader;
		// 联系电话
		public TextView tv_phone;
		// 习练地址
		public TextView tv_address;
		// 习练内容
		public TextView tv_brief;
		// 距离
		public TextView tv_distance;

	}

}
