/*
 * Relays download engine events to a VideoDownloader's callback and keeps its ready flag. Start
 * clears the flag; cancel, error, finish, timeout and URL expiry set it again; progress leaves it
 * unchanged. URL expiry is reported as error code -14, prepare events are ignored, and segment
 * events become a stat call.
 */
package com.youku.cloud.download;

import com.youku.download.DownInfoException;
import com.youku.download.DownloadListener;

class ProxyDownloadListener implements DownloadListener {
    final VideoDownloader owner;

    ProxyDownloadListener(VideoDownloader downloader) {
        owner = downloader;
    }

    @Override
    public void onCancelled(String vid) {
        owner.ready = true;
        owner.callback.onCancelled(vid);
    }

    @Override
    public void onError(String vid, int code, Exception exception) {
        owner.ready = true;
        owner.callback.onError(vid, code, exception);
    }

    @Override
    public void onFinished(String vid) {
        owner.ready = true;
        owner.callback.onFinished(vid);
    }

    @Override
    public void onTimeout(String vid) {
        owner.ready = true;
        owner.callback.onTimeout(vid);
    }

    @Override
    public void onProgress(String vid, double progress, double speed) {
        owner.callback.onProgress(vid, progress, speed);
    }

    @Override
    public void onPrepared(String vid) {
    }

    @Override
    public void onStart(String vid) {
        owner.ready = false;
        owner.callback.onStart(vid);
    }

    @Override
    public void onUrlExpired(String vid) {
        owner.ready = true;
        DownInfoException downinfoexception = new DownInfoException("\u4E0B\u8F7D\u5730\u5740\u8FC7\u671F\uFF0C\u8BF7\u91CD\u8BD5");
        owner.callback.onError(vid, -14, downinfoexception);
    }

    /**
     * index is zero-based here: with total 5, index 4 sends 1 and indexes 0 to 3 send 0, each with
     * that segment's filesize.
     */
    @Override
    public void onSegment(String vid, int index, int total, long filesize) {
        // 最后一个分片时传 1
        owner.sendClbStat(index == total - 1 ? 1 : 0, filesize);
    }
}
