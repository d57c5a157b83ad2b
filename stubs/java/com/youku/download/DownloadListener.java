// Stands in for the download SDK's event listener: what a downloader reports about one video.
package com.youku.download;

public interface DownloadListener {
    void onCancelled(String vid);

    void onError(String vid, int code, Exception exception);

    void onFinished(String vid);

    void onUrlExpired(String vid);

    void onPrepared(String vid);

    void onProgress(String vid, double progress, double speed);

    void onSegment(String vid, int index, int total, long fileSize);

    void onStart(String vid);

    void onTimeout(String vid);

    /** The video's segments are known: the download is prepared. */
    default void onReady(String vid) {
        onPrepared(vid);
    }
}
