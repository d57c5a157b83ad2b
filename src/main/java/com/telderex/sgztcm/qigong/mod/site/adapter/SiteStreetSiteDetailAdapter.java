/*
 * Grid adapter that shows each site photo URL in a center-cropped ImageView through Universal
 * Image Loader. setmImageLoader must be called before the grid draws, because getView uses both
 * the loader and the display options that method builds. setDataList replaces the list without
 * notifying, so callers refresh the grid themselves.
 */
package com.telderex.sgztcm.qigong.mod.site.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteDetailBean;

import java.util.List;

/**
 * 站点照片宫格
 */
public class SiteStreetSiteDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<SiteStreetSiteDetailBean> dataList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	public SiteStreetSiteDetailAdapter(Context context, List<SiteStreetSiteDetailBean> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
		// The default background shows while an image loads and when its URL is empty; loaded
		// images are cached in memory and on disk.
		mImageOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.defult_bg)
				.showImageForEmptyUri(R.mipmap.defult_bg).cacheInMemory().cacheOnDisc().build();
	}

	public void setDataList(List<SiteStreetSiteDetailBean> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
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
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cells fill the column width and are 80 dp tall, which is 160 pixels at density 2.0.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (80 * mContext.getResources().getDisplayMetrics().density)));
		}
		mImageLoader.displayImage(dataList.get(position).photo, imageView, mImageOptions);
		return imageView;
	}
}
