package com.youku.cloud.download;

import com.youku.upsplayer.connect.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

class DownLoadInfoGettor$2$3 implements Runnable
{
    final DownLoadInfoGettor$2 this$1;
    final ConnectStat val$connectStat;
    final VideoInfo val$videoInfo;

    DownLoadInfoGettor$2$3(DownLoadInfoGettor$2 outer, VideoInfo videoinfo, ConnectStat connectStat)
    {
        this$1 = outer;
        val$videoInfo = videoinfo;
        val$connectStat = connectStat;
    }

    @Override
    public void run()
    {
        // Success path: hands over the video info and the connection's statInfo. Neither is
        // checked for null.
        this$1.listener.onVideoInfo(val$videoInfo, val$connectStat.statInfo);
    }
}
