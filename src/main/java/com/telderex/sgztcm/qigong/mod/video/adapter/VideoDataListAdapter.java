/*
 * Backs a list of videos in which each row shows a thumbnail, title, level name, duration in
 * minutes and heat rating taken from one VideoDataBean. setDataList replaces the list and triggers
 * a redraw. Thumbnails are fetched by an image loader supplied through setmImageLoader, which also
 * builds the display options with a default placeholder and memory and disk caching.
 * setmImageLoader has to be called before any row with a picture is drawn, because getView passes
 * both the loader and those options.
 */
package com.telderex.sgztcm.qigong.mod.video.adapter;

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
import com.telderex.sgztcm.qigong.bean.VideoDataBean;

import java.util.List;

public class VideoDataListAdapter extends BaseAdapter {

    private ImageLoader mImageLoader;
    private List<VideoDataBean> dataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mImageOptions;

    public void setDataList(List<VideoDataBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setmImageLoader(ImageLoader mImageLoader) {
        this.mImageLoader = mImageLoader;
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.video_index_item_thumb_default)
                .showImageForEmptyUri(R.mipmap.video_index_item_thumb_default)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    public VideoDataListAdapter(Context mContext, List<VideoDataBean> dataList) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and its child views are looked up once.
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (viewHolder == null) {
            convertView = mInflater.inflate(R.layout.video_index_list_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.iv_thumb = (ImageView) convertView
                    .findViewById(R.id.iv_thumb);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_level_name = (TextView) convertView
                    .findViewById(R.id.tv_level_name);
            viewHolder.tv_time_long = (TextView) convertView
                    .findViewById(R.id.tv_time_long);
            viewHolder.rb_hot = (RatingBar) convertView
                    .findViewById(R.id.rb_hot);
        }

        // The list is read directly here, so this relies on getCount having reported a size from
        // the same non-null list.
        VideoDataBean bean = dataList.get(position);
        if (bean != null) {
            viewHolder.tv_title.setText(bean.name);
            viewHolder.tv_level_name.setText(bean.level_name);
            // time_long is shown with a minutes suffix, so 25 becomes "25分钟". heat is parsed as a
            // float for the rating bar, so it must hold a numeric string such as "3.5".
            viewHolder.tv_time_long.setText(bean.time_long + "分钟");
            viewHolder.rb_hot.setRating(Float.parseFloat(bean.heat));

            if (bean.picture != null) {
                mImageLoader.displayImage(bean.picture, viewHolder.iv_thumb,
                        mImageOptions);
            }

            // The holder is attached only after a non-null bean has been bound, so a row left
            // untagged is inflated again the next time it comes back for reuse.
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView iv_thumb;
        public RatingBar rb_hot;
        public TextView tv_title;
        public TextView tv_level_name;
        public TextView tv_time_long;
    }
}
