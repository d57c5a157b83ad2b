/*
 * Overlay shown when nothing is playing: it lazily inflates a replay button and a loading
 * indicator and switches between three states, namely loading, retry and replay. Retry and replay
 * share one button that only changes its label, and its click goes to a listener holding this
 * view. Every state method does nothing before inflation.
 */
package com.youku.cloud.player.plugin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.cloud.player.R;
import com.youku.oneplayer.view.LazyInflatedView;

public class NoPlayingView extends LazyInflatedView {

    private TextView replayButton;
    private View loadingView;
    NoPlayingPlugin plugin;

    public NoPlayingView(final Context context, final ILMLayerManager<ViewGroup> layerManager, final String tag) {
        super(context, layerManager, tag, R.layout.ycloud_layout_player_no_playing);
    }

    public void setPlugin(NoPlayingPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void onInflate(View view) {
        replayButton = (TextView) view.findViewById(R.id.ycloud_player_replay_btn);
        loadingView = view.findViewById(R.id.ycloud_player_loading_pb);
        replayButton.setOnClickListener(new ReplayClickListener(NoPlayingView.this));
    }

    public void showLoading() {
        if (isInflated()) {
            // The button is hidden while loading so it can't be clicked during that time.
            replayButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showRetry() {
        if (isInflated()) {
            loadingView.setVisibility(View.GONE);
            replayButton.setText("重试");
            replayButton.setVisibility(View.VISIBLE);
        }
    }

    public void showReplay() {
        if (isInflated()) {
            loadingView.setVisibility(View.GONE);
            replayButton.setText("重新播放");
            replayButton.setVisibility(View.VISIBLE);
        }
    }
}
