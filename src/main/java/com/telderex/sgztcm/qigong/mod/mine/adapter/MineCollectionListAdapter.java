/*
 * Fills a list view with one row per collected item: title, level name, duration in minutes, a
 * heat rating and a thumbnail loaded through Universal Image Loader. The image loader and its
 * display options come from setmImageLoader, and getView calls the loader on both picture
 * branches, so it has to be set before any row is bound. The list comes from the constructor or
 * setDataList, which also triggers a redraw. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.telderex.sgztcm.qigong.mod.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.MineCollectionBean;

import java.util.List;

public class MineCollectionListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	static class ViewHolder {
		public ImageView iv_thumb;
		public TextView tv_title;
		public TextView tv_level_name;
		public TextView tv_time_long;
		public RatingBar rb_hot;

	}

	private List<MineCollectionBean> dataList;

	public void setDataList(List<MineCollectionBean> dataList) {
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

	public MineCollectionListAdapter(Context mContext, List<MineCollectionBean> dataList) {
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
		// Ids follow the position, not the bean, so they change meaning whenever setDataList swaps
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Inflates a new row only when there is no recycled view carrying a holder.
		if (viewHolder == null) {
			convertView = mInflater.inflate(R.layout.mine_collection_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_level_name = (TextView) convertView.findViewById(R.id.tv_level_name);
			viewHolder.tv_time_long = (TextView) convertView.findViewById(R.id.tv_time_long);

			viewHolder.rb_hot = (RatingBar) convertView.findViewById(R.id.rb_hot);

		}

		MineCollectionBean bean = dataList.get(position);
		if (bean == null) {
			return convertView;
		}

		viewHolder.tv_title.setText(bean.name);
		viewHolder.tv_level_name.setText(bean.level_name);
		// The duration gets a minutes suffix, so a time_long of 30 shows as "30分钟".
		viewHolder.tv_time_long.setText(bean.time_long + "分钟");
		// The heat value is converted with Float.valueOf and shown directly as the number of
		// filled stars.
		viewHolder.rb_hot.setRating(Float.valueOf(bean.heat));

		// With a null picture no load starts, and a recycled row's image view is reset to the
		// default thumbnail.
		if (null != bean.picture) {
			// Binding a new URL to a recycled image view replaces any load the loader still had
			// running for that view.
			mImageLoader.displayImage(bean.picture, viewHolder.iv_thumb, mImageOptions);
		} else {
			mImageLoader.cancelDisplayTask(viewHolder.iv_thumb);
			viewHolder.iv_thumb.setImageResource(R.mipmap.video_index_item_thumb_default);
		}

		// Storing the holder lets the next reuse of this view skip inflation.
		convertView.setTag(viewHolder);

		return convertView;
	}

}
