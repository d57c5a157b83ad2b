/*
 * Hands a video's info and its connection's statInfo to the listener of a DownInfoResultCallback
 * when run.
 */
package com.youku.cloud.download;

import com.youku.upsplayer.connect.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

class VideoInfoTask implements Runnable
{
    final DownInfoResultCallback callback;
    final ConnectStat connectStat;
    final VideoInfo videoInfo;

    VideoInfoTask(DownInfoResultCallback outer, VideoInfo videoinfo, ConnectStat connectStat)
    {
        callback = outer;
        videoInfo = videoinfo;
        this.connectStat = connectStat;
    }

    @Override
    public void run()
    {
        // statInfo is read when run, not when built.
        callback.listener.onVideoInfo(videoInfo, connectStat.statInfo);
    }
}
