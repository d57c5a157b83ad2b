/*
 * Renders subtitle cues from the player into a full-size layout that attach adds to a parent.
 * showSubtitle splits incoming items: header items carry style definitions stored per track, and
 * other items are shown with the style found by name for their track. Rendering reads the video
 * size, full-screen mode and playback position, strips brace tags and line breaks, fills the first
 * or second line slot, then queues a delayed clear on the handler. attach must run before
 * showSubtitle or setVisible, which use the layout without a null check; release drops cached
 * styles, removes the layout and cancels a pending clear.
 */
package com.youku.player2.plugin.baseplayer.subtitle;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.youku.oneplayer.ModeManager;
import com.youku.oneplayer.PlayerContext;
import com.youku.playerservice.Player;
import com.youku.upsplayer.util.LogUtils;

import java.util.ArrayList;

public class SubtitlePresenter implements SubtitleRenderer {
    //视频宽高比大于等于movieRatioThreshold时，认为是宽屏电影字幕区域
    public static float movieRatioThreshold = 2.0f;
    private Context context;
    private SubtitleLayout subtitleLayout;//字幕布局
    private PlayerContext playerContext;
    /**
     * Captured once at construction and reused for every size, position and config read.
     */
    Player nativePlayer;
    Handler handler;
    int currentPosition;
    int endTime;
    private ArrayList<com.youku.uplayer.AssSubtitle.AssStyle> firstTrackStyles; // 保存第1个字幕组样式
    private ArrayList<com.youku.uplayer.AssSubtitle.AssStyle> secondTrackStyles; // 保存第2个字幕组样式
    private com.youku.uplayer.AssSubtitle.AssStyle cachedFirstStyle;
    private com.youku.uplayer.AssSubtitle.AssStyle cachedSecondStyle;
    private Runnable clearRunnable;

    public SubtitlePresenter(Context context, PlayerContext playerContext) {
        this.context = context;
        this.playerContext = playerContext;
        this.nativePlayer = playerContext.getPlayer();
        // The no-argument Handler binds to the looper of the constructing thread, so the presenter
        // must be built on a thread with a looper, and the clear task runs there.
        handler = new Handler();
    }

    @Override
    public void attach(ViewGroup parent) {
        subtitleLayout = new SubtitleLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(subtitleLayout, layoutParams);
    }

    @Override
    public void showSubtitle(final com.youku.uplayer.AssSubtitle subtitle) {
        // Header items only register styles and draw nothing.
        if (subtitle.isHeader) {
            cacheStyles(subtitle);
        } else {
            renderSubtitle(subtitle);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // NOTE 设置可见性，只是隐藏字幕，不释放实际的渲染View
        if (visible) {
            subtitleLayout.setVisibility(View.VISIBLE);
        } else {
            subtitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        firstTrackStyles = null;
        secondTrackStyles = null;
        cachedFirstStyle = null;
        cachedSecondStyle = null;
        if (subtitleLayout != null) {
            // Assumes the layout is still attached; a null parent would throw here.
            subtitleLayout.clear();
            ((ViewGroup) subtitleLayout.getParent()).removeView(subtitleLayout);
        }
        subtitleLayout = null;
        if (clearRunnable != null) {
            handler.removeCallbacks(clearRunnable);
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        if (subtitleLayout != null) {
            subtitleLayout.setFullScreen(fullScreen);
        }
    }

    private void cacheStyles(com.youku.uplayer.AssSubtitle subtitle) {
        // Lists are created lazily and only appended to, so styles from repeated headers
        // accumulate until release.
        if (firstTrackStyles == null) {
            firstTrackStyles = new ArrayList<>(4);
        }
        if (secondTrackStyles == null) {
            secondTrackStyles = new ArrayList<>(4);
        }
        com.youku.uplayer.AssSubtitle.AssStyle[] styles = subtitle.style;
        if (styles != null) {
            for (int i = 0; i < styles.length; i++) {
                // Track 0 goes to the first list and every other track index to the second.
                if (subtitle.trackIndex == 0) {
                    firstTrackStyles.add(styles[i]);
                } else {
                    secondTrackStyles.add(styles[i]);
                }
            }
        }
    }

    private com.youku.uplayer.AssSubtitle.AssStyle findStyle(com.youku.uplayer.AssSubtitle subtitle) {
        // A style matches when its name equals styleType or is contained in it, and the first
        // match in list order wins; e.g. styleType "Default-Top" matches a style named "Default".
        // A cached style is checked first. Null comes back for track indexes other than 0 and 1 or
        // when nothing matches.
        if (subtitle.trackIndex == 0 && firstTrackStyles != null) {
            if (cachedFirstStyle != null) {
                return cachedFirstStyle;
            }
            for (com.youku.uplayer.AssSubtitle.AssStyle style : firstTrackStyles) {
                if (subtitle.styleType.equals(style.name) || subtitle.styleType.contains(style.name)) {
                    return style;
                }
            }
        }
        if (subtitle.trackIndex == 1 && secondTrackStyles != null) {
            if (cachedSecondStyle != null) {
                return cachedSecondStyle;
            }
            for (com.youku.uplayer.AssSubtitle.AssStyle style : secondTrackStyles) {
                if (subtitle.styleType.equals(style.name) || subtitle.styleType.contains(style.name)) {
                    return style;
                }
            }
        }
        return null;
    }

    final void clearView() {
        subtitleLayout.clear();
    }

    private void renderSubtitle(com.youku.uplayer.AssSubtitle subtitle) {
        boolean isMovie = (nativePlayer.getVideoHeight() > 0
                ? nativePlayer.getVideoWidth() / nativePlayer.getVideoHeight() : 0.0F) >= movieRatioThreshold;

        boolean isFullScreen = ModeManager.isFullScreen(playerContext);
        LogUtils.d("SubtitlePresenter", "showSubtitle: isFullScreen=" + isFullScreen);

        currentPosition = nativePlayer.getCurrentPosition();

        subtitleLayout.setIsMovie(isMovie);
        subtitleLayout.setFullScreen(isFullScreen);

        // Example: position 10000 ms and duration 2500 give 12500.
        endTime = currentPosition + (int) subtitle.duration;
        // A missing font config selects the single showText path for one-line text.
        boolean isUseSysFont = nativePlayer.getPlayerConfig().getSubtitleFontConfig() == null;

        final String text = subtitle.text;
        final com.youku.uplayer.AssSubtitle.AssStyle style = findStyle(subtitle);
        LogUtils.d("SubtitlePresenter", "showSubtitle: trackIndex=" + subtitle.trackIndex + ", text=" + subtitle.text);
        // Empty text draws nothing but still reaches the clear scheduling below.
        if (!TextUtils.isEmpty(text)) {
            String temp;
            // A literal \N splits the text into two lines; split with -1 keeps empty parts, so
            // "Hi\N" still yields an empty second line, and parts beyond the second are dropped.
            if (text.contains("\\N")) {
                String[] texts = text.split("\\\\N", -1);
                // The regex removes ASS override tags, e.g. "{\b1}Hi" becomes "Hi".
                temp = texts[0].replaceAll("\\{[^}]*\\}", "").replace("\r\n", "");
                subtitleLayout.showFirstText(temp, style);
                temp = texts[1].replaceAll("\\{[^}]*\\}", "").replace("\r\n", "");
                subtitleLayout.showSecondText(temp, style);
            } else {
                temp = text.replaceAll("\\{[^}]*\\}", "").replace("\r\n", "");
                if (isUseSysFont) {
                    subtitleLayout.showText(temp, style);
                } else {
                    // With a custom font, one-line text goes to the slot of its track; track
                    // indexes other than 0 and 1 draw nothing.
                    if (subtitle.trackIndex == 0) {
                        subtitleLayout.showFirstText(temp, style);
                    }
                    if (subtitle.trackIndex == 1) {
                        subtitleLayout.showSecondText(temp, style);
                    }
                }
            }
        }
        // The clear task is built and posted only while clearRunnable is null; it calls clearView
        // 500 ms later and makes way for the next line's.
        if (clearRunnable == null) {
            clearRunnable = new Runnable() {
                @Override
                public void run() {
                    clearView();
                    clearRunnable = null;
                }
            };
            handler.postDelayed(clearRunnable, 500);
        }
    }
}
