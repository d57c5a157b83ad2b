/*
 * Plays an online video, identified by the PARAM_VIDEO_ID intent extra, through the player object
 * inherited from BaseSinglePlayerActivity. onCreate sets the layout, points the player at the
 * full-screen container, starts playback at standard quality and registers MyPlayerListener. The
 * listener sends the player's back button to the activity's onBackPressed and moves playback
 * between the full and normal containers when the screen mode changes.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseSinglePlayerActivity;
import com.telderex.sgztcm.qigong.base.VideoQuality;
import com.youku.cloud.player.PlayerListener;

/**
 * Single模式播放在线视频 优酷单一播放模式：在单个Activity中使用SDK提供的PlayerView进行播放。
 */
public class VideoYpPlayerActivity extends BaseSinglePlayerActivity {
    /**
     * Intent extra keys; only PARAM_VIDEO_ID is read here.
     */
    public static final String PARAM_VIDEO_ID = "paramVideoId";
    public static final String PARAM_VIDEO_TITLE = "paramVideoTitle";

    /**
     * 全屏状态播放器的尺寸容器
     */
    private ViewGroup mPlayerContainerViewFull;

    //==============================================================
    // 生命周期
    //==============================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_yp_player);

        // 初始化视频信息
        String vid = getIntent().getStringExtra(PARAM_VIDEO_ID);

        // 设置player的主控件尺寸容器
        mPlayerContainerViewFull = (ViewGroup) findViewById(R.id.ypc_player_full);
        // The container is looked up after setContentView, since it lives in that layout, and is
        // given to the player before playVideo is called.
        player.setDisplayContainer(mPlayerContainerViewFull);
        // 以标准清晰度播放视频
        player.playVideo(vid, "", VideoQuality.VIDEO_STANDARD.toInt());
        // 注册关键的事件监听
        player.addPlayerListener(new MyPlayerListener());


    }





    private class MyPlayerListener extends PlayerListener {


        @Override
        public void onBackButtonPressed() {
            VideoYpPlayerActivity.this.onBackPressed();
        }

        @Override
        public void onScreenModeChanged(boolean isFullScreen) {
            if (isFullScreen) {
                player.setDisplayContainer((ViewGroup) findViewById(R.id.ypc_player_full));
            } else {
                player.setDisplayContainer((ViewGroup) findViewById(R.id.ypc_player_normal));
            }
        }
    }
}
