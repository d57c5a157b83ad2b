/*
 * Fills a list view with one row per delivery-address bean, showing its name, address and mobile.
 * The owning MineAddressManagerActivity supplies the list at construction or later through
 * setDataList. getView binds each row and wires its two icons: edit opens MineAddressEditActivity
 * with the bean as an extra, and delete hands the bean's id back to the activity's showDelDialog.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.telderex.sgztcm.qigong.mod.mine.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.MineAddressBean;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineAddressEditActivity;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineAddressManagerActivity;

import java.util.List;

public class MineAddressManagerAdapter extends BaseAdapter {

	/**
	 * Held as the concrete activity type rather than a plain Context because the delete click
	 * calls its showDelDialog.
	 */
	private MineAddressManagerActivity mContext;
	private LayoutInflater mInflater;

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView tv_name;
		public TextView tv_address;
		public TextView tv_mobile;

		public ImageView iv_edit;
		public ImageView iv_del;

	}

	private List<MineAddressBean> dataList;

	/**
	 * Swaps the list reference and tells the list view, which redraws with the new rows.
	 */
	public void setDataList(List<MineAddressBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	public void setmImageLoader(ImageLoader mImageLoader) {

		this.mImageLoader = mImageLoader;

		// Options show the default video thumbnail while loading and for an empty URI, and cache
		// images in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.video_index_item_thumb_default).showImageForEmptyUri(R.mipmap.video_index_item_thumb_default).cacheInMemory()
				.cacheOnDisc().build();
	}

	public MineAddressManagerAdapter(MineAddressManagerActivity mContext, List<MineAddressBean> dataList) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows.
		return null == dataList ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == dataList ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the position, not the bean, so the same id maps to a different address after
		// setDataList.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A recycled view without a ViewHolder tag falls through to a fresh inflate below.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			convertView = mInflater.inflate(R.layout.mine_address_manager_item, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);

			viewHolder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);

		}

		// Declared final so the click listeners capture this row's bean.
		final MineAddressBean bean = dataList.get(position);
		if (bean == null) {
			return convertView;
		}

		viewHolder.tv_name.setText(bean.name);
		viewHolder.tv_address.setText(bean.address);
		viewHolder.tv_mobile.setText(bean.mobile);

		// Listeners are replaced on every bind, so a recycled row acts on its current bean rather
		// than the one it showed before.
		viewHolder.iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MineAddressEditActivity.class);

				// The whole bean travels as an Intent extra under this key for the edit screen to
				// read.
				intent.putExtra("param_obj_mine_address_data", bean);

				mContext.startActivity(intent);
			}
		});

		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is removed from the list here; the activity's dialog decides what
				// happens to this id.
				mContext.showDelDialog(bean.id);
			}
		});

		// Storing the holder lets the next reuse of this view skip inflation.
		convertView.setTag(viewHolder);
		return convertView;
	}

}
