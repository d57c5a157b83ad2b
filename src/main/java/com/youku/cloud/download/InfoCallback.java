/*
 * Receives the video-info result for a VideoDownloader. If the downloader was paused while the
 * info loaded, the pause flag is reset and a cancel is reported instead; otherwise the stat info
 * is stored before onVideoInfoReady runs.
 */
package com.youku.cloud.download;

import com.youku.download.DownInfoException;
import com.youku.upsplayer.module.StatInfo;
import com.youku.upsplayer.module.VideoInfo;

class InfoCallback implements InfoListener {
    final VideoDownloader owner;

    InfoCallback(VideoDownloader downloader) {
        owner = downloader;
    }

    @Override
    public void onError(int code, String message) {
        // The message is wrapped in a DownInfoException so the error reaches the downloader's
        // callback in its usual form, keyed by the task's vid.
        DownInfoException downinfoexception = new DownInfoException(message);
        owner.callback.onError(owner.downInfo.getVid(), code, downinfoexception);
    }

    @Override
    public void onVideoInfo(VideoInfo videoinfo, StatInfo statInfo) {
        if (owner.paused) {
            owner.paused = false;
            owner.callback.onCancelled(owner.downInfo.getVid());
            return;
        } else {
            owner.antiTheftInfo = statInfo;
            owner.onVideoInfoReady(owner.downInfo.getVid(), owner.downInfo.getName(), owner.downInfo.getVideoQuality(), videoinfo);
            return;
        }
    }
}
