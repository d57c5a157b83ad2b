package com.youku.cloud.download;

import com.youku.upsplayer.module.VideoInfo;

class DownLoadInfoGettor$2$1 implements Runnable
{
    final DownLoadInfoGettor$2 this$1;
    final VideoInfo val$videoInfo;

    DownLoadInfoGettor$2$1(DownLoadInfoGettor$2 outer, VideoInfo videoinfo)
    {
        this$1 = outer;
        val$videoInfo = videoinfo;
    }

    /**
     * Reports the video info's error note with code -100. Assumes getError() is non-null.
     */
    @Override
    public void run()
    {
        this$1.listener.onError(-100, val$videoInfo.getError().note);
    }
}
