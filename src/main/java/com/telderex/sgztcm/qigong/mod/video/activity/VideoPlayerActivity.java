/*
 * Plays one video in a VideoView, taking its location from the video_path intent extra. onCreate
 * reads the extra before initViews, which sets the path, attaches a MediaController for playback
 * controls and starts playing at once; initListeners adds nothing.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {

    private VideoView vv;

    private String video_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        mContext = this;
        // If there is no intent, video_path stays null and that null is passed to setVideoPath.
        Intent intent = getIntent();
        if (intent != null) {
            video_path = intent.getStringExtra("video_path");
        }
        initViews();
        initListeners();
    }


    /**
     * <p>功能描述：初始化界面控件</P>
     */
    private void initViews() {
        vv = (VideoView) findViewById(R.id.vv);
        Log.d(TAG, "initViews: video_path-------------" + video_path);
        vv.setVideoPath(video_path);//播放指定路径的视频
        //设置进度、播放暂停、声音控制以及播放窗口大小控制
        vv.setMediaController(new MediaController(mContext));
        vv.start();

    }

    /**
     * <p>功能描述：添加各控件的点击监听事件</P>
     */
    private void initListeners() {

    }

}
