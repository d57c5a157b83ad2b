/*
 * Sizes a video view inside its parent so the picture keeps the video's width-to-height ratio, or
 * stretches it over the parent and tells the player how to crop. A video size arrives through the
 * event-bus subscription or a direct onVideoSize call, and both end in setAspectRatio. setCutMode
 * stores the requested mode, re-lays the view out, then maps the mode and the view cut mode
 * applyViewCutMode returns to a native crop mode and offsets. The view must already have a parent
 * when the controller is built.
 */
package com.youku.player2.plugin.baseplayer.aspect;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.analytics.if_.const_;
import com.youku.kubus.Event;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.PlayerContext;
import com.youku.uplayer.LogTag;

import java.util.Map;

/**
 * Simple Aspect Controller
 */
public class AspectController {
    private final View view;
    private int aspectMode;

    private float aspectRatio;
    private int cutMode = 0;
    private PlayerContext playerContext;

    public AspectController(PlayerContext playerContext, View view) {
        this.playerContext = playerContext;
        this.view = view;
        ((View) this.view.getParent()).addOnLayoutChangeListener(new AspectLayoutChangeListener(this));
        this.playerContext.getEventBus().register(this);
    }

    /**
     * Stores the raw width/height ratio, e.g. 1920x1080 gives about 1.778; a height of 0 gives
     * Infinity or NaN from float division instead of an exception.
     */
    public void onVideoSize(MediaPlayer mp, int width, int height) {
        //需要保存的是视频原始比例
        setAspectRatio(width * 1.0F / height);
    }

    @Subscribe(eventType = {"kubus://player/notification/on_video_size_change"},
            priority = 1, threadMode = ThreadMode.POSTING)
    public void onVideoSizeChanged(Event event) {
        // The event carries boxed "width" and "height" entries; a missing key makes the Integer
        // unboxing throw a NullPointerException.
        Map m = (Map<String, Integer>) event.data;
        int width = (Integer) m.get("width");
        int height = (Integer) m.get("height");
        onVideoSize(null, width, height);
    }

    public void setAspectRatio(float aspectRatio) {
        // The layout is redone only when the ratio actually changes, so repeated size events for
        // the same video cost nothing.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            const_.if__8(LogTag.TAG_PLAYER, "setAspectRatio:" + aspectRatio);
            applyViewCutMode();
        }
    }

    public void setCutMode(int cutMode) {
        this.cutMode = cutMode;
        int viewCutMode = applyViewCutMode();
        float xoffset = 0;
        float yoffset = 0;
        int nativeCutMode = 0;
        // Modes 0 and 1 map to native mode 0 with no offset, 2 to native 1 with a vertical offset
        // of 0.5, and 3 to native 2 with a horizontal offset of 0.5. Mode 4 follows the view
        // result: 0, 2 and 1 map to native 0, 1 and 2. Any other value keeps native 0 and zero
        // offsets.
        if (this.cutMode == 0 || this.cutMode == 1 || (this.cutMode == 4 && viewCutMode == 0)) {
            nativeCutMode = 0;
            xoffset = 0;
            yoffset = 0;
        } else if (this.cutMode == 2 || (this.cutMode == 4 && viewCutMode == 2)) {
            nativeCutMode = 1;
            xoffset = 0;
            yoffset = 0.5f;
        } else if (this.cutMode == 3 || (this.cutMode == 4 && viewCutMode == 1)) {
            nativeCutMode = 2;
            xoffset = 0.5f;
            yoffset = 0;
        }
        if (playerContext != null && playerContext.getPlayer() != null) {
            const_.if__8(LogTag.TAG_PLAYER, "setVideoCutMode --> cutMode: " + nativeCutMode + " / xoffset: " + xoffset + " / yoffset: " + yoffset);
            playerContext.getPlayer().setVideoCutMode(nativeCutMode, xoffset, yoffset);
        }
    }

    /**
     * Returns 0 when no cropping is applied (cut mode 0 or an unmeasured parent), 1 when a cropped
     * video is wider than the parent and 2 otherwise.
     */
    public int applyViewCutMode() {
        int viewcutmode = 0;

        int playerWidth = ((ViewGroup) view.getParent()).getWidth();
        int playerHeight = ((ViewGroup) view.getParent()).getHeight();

        int newVideoWidth = 0;
        int newVideoHeight = 0;

        if (playerWidth == 0 || playerHeight == 0) {
            return viewcutmode;
        }

        /**横竖屏切换*/
        float videoAspectRatio = aspectRatio;
        // In aspect modes 1 and 2 the ratio is inverted, e.g. 2.0 becomes 0.5; a zero ratio is
        // left as is, so it is never divided by.
        if (aspectRatio != 0 && (aspectMode == 1 || aspectMode == 2)) {
            videoAspectRatio = 1 / aspectRatio;
        }

        float viewAspectRatio = (float) playerWidth / playerHeight;
        // Positive when the video is relatively wider than the parent; e.g. a 1080x1080 parent
        // (ratio 1.0) and a video ratio of 2.0 give 2.0 / 1.0 - 1 = 1.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;

        if (cutMode == 0) {
            viewcutmode = 0;

            // Letterboxing applies only with a player config that is not full stretch and a known
            // ratio; otherwise the view fills the parent.
            if (playerContext.getPlayer().getPlayerConfig() != null && !playerContext.getPlayer().getPlayerConfig().isFullStretch() && videoAspectRatio != 0) {
                if (aspectDeformation > 0) {
                    //视频比原尺寸宽，上下出黑边,宽在合适位置，计算高度
                    newVideoWidth = playerWidth;
                    // Continuing the example, width 1080 gives height round(1080 / 2.0) = 540.
                    newVideoHeight = Math.round(newVideoWidth / videoAspectRatio);
                } else {
                    //视频比原尺寸长，左右出黑边
                    newVideoHeight = playerHeight;
                    newVideoWidth = Math.round(newVideoHeight * videoAspectRatio);
                }
            } else {
                newVideoHeight = playerHeight;
                newVideoWidth = playerWidth;
            }
            // Odd sizes are rounded down to even, e.g. 541 becomes 540.
            if (newVideoWidth % 2 == 1) {
                newVideoWidth = newVideoWidth - 1;
            }
            if (newVideoHeight % 2 == 1) {
                newVideoHeight = newVideoHeight - 1;
            }
        } else {
            // 裁切模式下View铺满父布局
            newVideoWidth = playerWidth;
            newVideoHeight = playerHeight;
            viewcutmode = 1;
            if (aspectDeformation > 0) {
                //视频画面比View画面更宽,上下铺满，画面被横向裁切
            } else {
                //视频画面比View画面更长,左右铺满，画面被纵向裁切
                viewcutmode = 2;
            }
        }

        const_.if__8(LogTag.TAG_PLAYER, "mViewCutMode ：" + cutMode
                + " / viewAspectRatio: " + viewAspectRatio
                + " / targetAspectRatio: " + videoAspectRatio
                + " / aspectDeformation: " + aspectDeformation);

        view.getLayoutParams().width = newVideoWidth;
        view.getLayoutParams().height = newVideoHeight;
        view.requestLayout();

        return viewcutmode;
    }
}
