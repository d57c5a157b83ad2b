/*
 * Seek-preview layer built on LazyInflatedView that shows either a progress bar or an mm:ss time
 * label. onInflate looks up the label, the text and the progress bar, and sets a translucent black
 * background. updateProgress picks the layout for the mode and must run before the update methods:
 * onSeekUpdate does nothing until full-screen seek data is stored, and setSeekProgress writes to
 * the bar. Times arrive in whole seconds and are formatted by updateTimeText.
 */
package com.youku.player2.plugin.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.data.SeekData;

public class ThumbnailView extends LazyInflatedView implements ThumbnailViewContract{
    private static final String TAG = ThumbnailView.class.getSimpleName();

    private ProgressBar progressBar;
    private TextView timeText;
    private SeekData seekData;
    private TextView timeLabel;

    public ThumbnailView(Context context, ILMLayerManager<ViewGroup> layerManager, String layerId){
        // The superclass handles the layout resource; the child view fields stay null until
        // onInflate runs.
        super(context, layerManager, layerId, R.layout.fullscreen_thumbnail_view);
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        bindPresenter((ThumbnailPresenter) presenter);
    }

    public void bindPresenter(ThumbnailPresenter presenter) {
        
    }

    public void updateProgress(SeekData seekData, int mode) {
        if (mode == 0) {//竖屏
            progressBar.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            // The maximum is the duration in whole seconds, matching the seconds passed to
            // setSeekProgress; a 125400 ms video gives a maximum of 125.
            progressBar.setMax(seekData.getPlayInfo().getDurationMs() / 1000);
        } else {// 全屏
            progressBar.setVisibility(View.GONE);
            // Seek data is stored only here, which is what lets onSeekUpdate act. The field is
            // never reset, so data from an earlier full-screen seek stays set.
            this.seekData = seekData;

        }
    }

    public void onSeekUpdate(int preTime, int seekTime, int duration, boolean is_from_user_action) {
        // Only preTime, the current position in seconds, is shown.
        if (seekData != null) {
            updateTimeText(preTime);
        }
    }

    public void setSeekProgress(int position) {
        updateTimeText(position); // 将秒转成 xx:xx格式
        progressBar.setProgress(position);
        // The drawable is loaded from resources again on every call.
        progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.plugin_seek_time_progressbar));
    }

    private void updateTimeText(int time) {
        String text;
        // Minutes are time / 60 with no hour part, zero-padded to two digits: 65 gives 01:05 and
        // 3725 gives 62:05.
        if (time / 60 >= 10) {
            text = time / 60 + "";
        } else {
            text = "0" + (time / 60);
        }
        text += ":";
        if (time % 60 >= 10) {
            text += (time % 60 + "");
        } else {
            text += ("0" + time % 60);
        }
        timeLabel.setVisibility(View.VISIBLE);
        timeLabel.setText(text);
    }

    public void clear() {

    }

    @Override
    protected void onInflate(View view) {
        // #80000000 is black at alpha 0x80, about half opacity.
        view.setBackgroundColor(Color.parseColor("#80000000"));
        timeLabel = (TextView) view.findViewById(R.id.thumbnailtime);
        timeText = (TextView) view.findViewById(R.id.thumbnailtext);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }
}
