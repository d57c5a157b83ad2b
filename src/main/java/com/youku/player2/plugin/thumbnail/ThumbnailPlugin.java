/*
 * Drives the seek preview overlay from seek events on the player event bus. A seek start shows the
 * ThumbnailView and passes it seek data, with mode 1 in full screen and 0 otherwise. Each seek
 * change asks SeekHelper whether the position is seekable and where the seek lands, then forwards
 * the values in seconds to the view. Seek stop and any screen-mode change hide the view. The
 * plugin registers in its constructor, so events can arrive as soon as construction ends; updates
 * are dropped while the view is not showing.
 */
package com.youku.player2.plugin.thumbnail;

import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.oneplayer.plugin.AbsPlugin;
import com.youku.player2.plugin.seek.SeekHelper;
import com.youku.player2.util.SeekDataFactory;
import com.youku.playerservice.Player;

import java.util.Map;

public class ThumbnailPlugin extends AbsPlugin implements ThumbnailPresenter{
    private ThumbnailView thumbnailView;
    private Player player;

    public ThumbnailPlugin(PlayerContext playerContext, PluginConfig config) {
        super(playerContext, config);
        thumbnailView = new ThumbnailView(playerContext.getContext(), playerContext.getLayerManager(), mLayerId);
        mAttachToParent = true;
        player = playerContext.getPlayer();
        playerContext.getEventBus().register(this);
    }

    /**
     * Called on seek stop and on every screen-mode change; the view's clear does nothing, so
     * hiding is the only effect.
     */
    public void hideThumbnail() {
        thumbnailView.hide();
        thumbnailView.clear();
    }

    /**
     * 更新seek thumbnail
     * @param progress 播放进度 ms
     * @param is_from_user_action 是否是用户操作
     * @param videoLenght 视频长度
     */
    public void updateSeekPreview(int progress, String title, boolean is_from_user_action, int videoLenght) {
        // 进度是非法的
        if (progress < 0) {
            return;
        }
        // thumbnail没显示
        if (!this.thumbnailView.isShow()) {
            return;
        }

        // is seekable
        boolean isSeekable = SeekHelper.isSeekable(mPlayerContext.getEventBus(), progress);
        // Progress is still in milliseconds here and is converted to seconds only when passed to
        // the view.
        int toProgress = SeekHelper.getSeekTarget(mPlayerContext.getEventBus(), progress, isSeekable);

        if (ModeManager.isFullScreen(mPlayerContext)) {
                // Integer division truncates, so a progress of 65999 ms becomes 65 s and is shown
                // as 01:05. The fourth argument passed is isSeekable, and the duration is passed
                // unconverted.
                this.thumbnailView.onSeekUpdate(progress/1000, toProgress/1000, videoLenght, isSeekable);
        } else {
                // Outside full screen the view's progress bar, whose maximum was set in seconds at
                // seek start, also receives seconds.
                this.thumbnailView.setSeekProgress(progress/1000);
        }
    }

    /**
     * onSeekStart时处理这个消息，
     * 显示/更新thumbnail view
     * @param progress 播放进度
     * @param is_from_user_action 是否是用户操作
     */
    public void showThumbnail(int progress, boolean is_from_user_action) {
        thumbnailView.show();
        // Mode 1 selects the full-screen branch of updateProgress, which stores the seek data;
        // mode 0 shows the progress bar sized from the video duration.
        int mode = ModeManager.isFullScreen(getPlayerContext()) ? 1 : 0;
        thumbnailView.updateProgress(SeekDataFactory.createSeekData(getPlayerContext()), mode);
    }

    public void onSeekStopped(int progress, boolean is_from_user_action) {
        hideThumbnail();
    }

    @Subscribe(eventType = { "kubus://player/notification/on_seek_start" }, threadMode = ThreadMode.POSTING,priority =  1)
    public void onSeekStart(Event event) {
        // The payload must be a map with an Integer "progress" and a Boolean "is_gesture"; a
        // missing key makes the unboxing throw NullPointerException.
        Map<String, Object> props = (Map<String, Object>) event.data;

            int progress = (Integer) props.get("progress");
            boolean is_from_user_action = (Boolean) props.get("is_gesture");
            showThumbnail(progress, is_from_user_action);
    }

    @Subscribe(eventType = { "kubus://player/notification/on_seek_changed" }, threadMode = ThreadMode.POSTING,priority =  1)
    public void onSeekChanged(Event event) {
        Map<String, Object> props = (Map<String, Object>) event.data;
            int progress = (Integer) props.get("progress");
            // The "time" entry is passed on as the title. The duration comes from SeekHelper, not
            // from the event.
            String title = (String) props.get("time");
            boolean is_from_user_action = (Boolean) props.get("is_gesture");
            updateSeekPreview(progress, title, is_from_user_action, SeekHelper.getSeekDuration(mPlayerContext.getEventBus()));
    }

    @Subscribe(eventType = { "kubus://player/notification/on_seek_stop" }, threadMode = ThreadMode.POSTING,priority =  1)
    public void onSeekStop(Event event) {
        Map<String, Object> props = (Map<String, Object>) event.data;

            int progress = (Integer) props.get("progress");
            boolean is_from_user_action = (Boolean) props.get("is_gesture");
            onSeekStopped(progress, is_from_user_action);
    }

    /**
     * 屏幕模式变化时隐藏thumbnail
     */
    @Subscribe(eventType = { "kubus://player/notification/on_screen_mode_changed" }, threadMode = ThreadMode.POSTING,priority =  1)
    public void onScreenModeChange(Event event) {
        // Hides the view whatever the new mode is, so a seek interrupted by a rotation loses its
        // preview until the next seek start shows it again.
        hideThumbnail();
    }
}
