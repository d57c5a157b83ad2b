/*
 * Runs on the main thread when UPS's answer carries an error, and passes code -100 with that
 * error's note to the listener.
 */
package com.youku.cloud.download;

import com.youku.upsplayer.module.VideoInfo;

class UpsErrorTask implements Runnable
{
    final DownInfoResultCallback callback;
    final VideoInfo videoInfo;

    UpsErrorTask(DownInfoResultCallback outer, VideoInfo videoinfo)
    {
        callback = outer;
        videoInfo = videoinfo;
    }

    @Override
    public void run()
    {
        callback.listener.onError(-100, videoInfo.getError().note);
    }
}
