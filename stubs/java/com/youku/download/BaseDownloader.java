// Stands in for the download SDK's downloader of one video, which a downloader implementation fills in.
package com.youku.download;

public abstract class BaseDownloader {
    public abstract void setDownloadInfo(InnerDownInfo downInfo);

    public abstract void requestVideoInfo();

    public abstract boolean startDownload();

    public abstract boolean retry();

    public abstract boolean pause();

    public abstract void setDownloadListener(DownloadListener listener);

    public abstract boolean isDownloadReady();

    public abstract boolean isRunning();

    /** Writes the playlist over the downloaded segments; returns its total seconds. */
    public abstract int writePlaylist();
}
