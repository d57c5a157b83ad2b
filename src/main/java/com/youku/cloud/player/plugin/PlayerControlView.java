/*
 * Playback control bar that lazily inflates a seek bar, two time labels, a play button and a
 * fullscreen button, and forwards user actions to the SmallControlPlugin set through setPlugin.
 * Positions arrive in milliseconds while the seek bar works in whole seconds, so values are
 * divided by 1000 on the way in and multiplied by 1000 on the way out. The plugin must be set
 * before inflation, since onInflate reads its extras to decide whether the fullscreen button is
 * visible.
 */
package com.youku.cloud.player.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class PlayerControlView extends LazyInflatedView implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView playButton;
    private ImageView fullscreenButton;
    SmallControlPlugin plugin;

    public PlayerControlView(final Context context, final ILMLayerManager<ViewGroup> layerManager, final String tag) {
        super(context, layerManager, tag, R.layout.ycloud_layout_player_ready);
    }

    public void setPlugin(SmallControlPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void onInflate(final View view) {
        progressBar = (SeekBar) view.findViewById(R.id.sb_player_progress);
        // This view is the seek listener, so drag events come back to onProgressChanged and to the
        // two tracking callbacks.
        progressBar.setOnSeekBarChangeListener(PlayerControlView.this);
        currentTimeText = (TextView) view.findViewById(R.id.txt_player_ctime);
        totalTimeText = (TextView) view.findViewById(R.id.txt_player_ttime);
        playButton = (ImageView) view.findViewById(R.id.btn_player_play);
        fullscreenButton = (ImageView) view.findViewById(R.id.btn_player_fullscreen);
        // Only the play button uses this view's onClick; the fullscreen listener is installed in
        // refreshFullscreenButton.
        playButton.setOnClickListener(PlayerControlView.this);
        refreshFullscreenButton();
    }

    public void refreshFullscreenButton() {
        if (isInflated()) {
            // A missing extras key defaults to visible. When the button is hidden, INVISIBLE keeps
            // its space in the layout.
            if (plugin.getPlayerContext().getExtras().getBoolean("fullScreenButtonVisibility", true)) {
                fullscreenButton.setVisibility(View.VISIBLE);
                fullscreenButton.setOnClickListener(new PlayerFullscreenClickListener(PlayerControlView.this));
            }else {
                fullscreenButton.setVisibility(View.INVISIBLE);
                fullscreenButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Takes milliseconds: 125000 sets the bar to 125 and the label to 02:05. Before inflation the
     * update is dropped.
     */
    public void updateProgress(final int position) {
        if (isInflated()) {
            progressBar.setProgress(position/1000);
            currentTimeText.setText(formatTime(position));
        }
    }

    public void setDuration(final int duration) {
        if (isInflated()) {
            // The maximum is in whole seconds, so a duration of 90500 ms gives a max of 90 and the
            // label 01:30.
            progressBar.setMax(duration/1000);
            totalTimeText.setText(formatTime(duration));
        }
    }

    /**
     * Formats milliseconds as mm:ss, zero-padding values below 10, with no hour field. For
     * example, 3725000 ms is 3725 s, which gives minute 62 and second 5, so "62:05". Sub-second
     * parts are truncated.
     */
    public static String formatTime(final long time) {
        long seconds = time/1000;
        StringBuffer buf = new StringBuffer();
        long minute = seconds/60;
        long remainSecond = seconds-minute*60;
        if (minute < 10) {
            buf.append("0");
        }
        buf.append(minute).append(":");
        if (remainSecond < 10) {
            buf.append("0");
        }
        buf.append(remainSecond);
        return buf.toString();
    }

    @Override
    public void onClick(final View view) {
        if (view == playButton) {
            plugin.togglePlayback();
        }else if (view == fullscreenButton) {
            plugin.toggleFullscreen();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags cause a seek. The setProgress calls from updateProgress also fire this
        // callback but are skipped here, so playback updates don't loop back into seeks.
        if (fromUser) {
            currentTimeText.setText(formatTime(progress*1000));
            plugin.seekTo(progress*1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // onSeekStart receives the bar value in seconds, while onSeekEnd below receives
        // milliseconds.
        plugin.onSeekStart(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        plugin.onSeekEnd(seekBar.getProgress()*1000);
    }

    public void setPlayIcon() {
        if (isInflated()) {
            playButton.setImageResource(R.drawable.ycloud_icon_play);
        }
    }

    public void setPauseIcon() {
        if (isInflated()) {
            playButton.setImageResource(R.drawable.ycloud_icon_pause);
        }
    }

    public void setSmallScreenIcon() {
        if (isInflated()) {
            fullscreenButton.setImageResource(R.drawable.ycloud_icon_smallscreen);
        }
    }

    public void setFullScreenIcon() {
        if (isInflated()) {
            fullscreenButton.setImageResource(R.drawable.ycloud_icon_fullscreen);
        }
    }
}
