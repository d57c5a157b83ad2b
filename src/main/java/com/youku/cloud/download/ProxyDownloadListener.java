package com.youku.cloud.download;

import com.youku.download.DownInfoException;
import com.youku.download.DownloadListener;

/**
 * Forwards download events to the owner's callback. owner.ready goes false on start and true on
 * every terminal event, including an expired URL.
 */
class ProxyDownloadListener implements DownloadListener {
    final VideoDownloader owner;

    ProxyDownloadListener(VideoDownloader downloader) {
        owner = downloader;
    }

    @Override
    public void onCancelled(String s) {
        owner.ready = true;
        owner.callback.onCancelled(s);
    }

    @Override
    public void onError(String s, int i, Exception exception) {
        owner.ready = true;
        owner.callback.onError(s, i, exception);
    }

    @Override
    public void onFinished(String s) {
        owner.ready = true;
        owner.callback.onFinished(s);
    }

    @Override
    public void onTimeout(String s) {
        owner.ready = true;
        owner.callback.onTimeout(s);
    }

    /**
     * Progress leaves ready unchanged.
     */
    @Override
    public void onProgress(String s, double d, double d1) {
        owner.callback.onProgress(s, d, d1);
    }

    /**
     * Prepared is not forwarded and leaves ready unchanged.
     */
    @Override
    public void onPrepared(String s) {
    }

    @Override
    public void onStart(String s) {
        owner.ready = false;
        owner.callback.onStart(s);
    }

    @Override
    public void onUrlExpired(String s) {
        owner.ready = true;
        // An expired URL ends the download as error -14.
        DownInfoException downinfoexception = new DownInfoException("\u4E0B\u8F7D\u5730\u5740\u8FC7\u671F\uFF0C\u8BF7\u91CD\u8BD5");
        owner.callback.onError(s, -14, downinfoexception);
    }

    @Override
    public void onSegment(String vid, int index, int total, long filesize) {
        // 最后一个分片时传 1
        owner.sendClbStat(index == total - 1 ? 1 : 0, filesize);
    }
}
