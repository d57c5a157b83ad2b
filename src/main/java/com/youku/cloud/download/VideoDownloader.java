/*
 * Downloads a video in segments. The caller stores the target info with setDownloadInfo, which
 * also creates the directory, and sets the listener. requestVideoInfo then fetches stream data.
 * onVideoInfoReady picks one stream, turns its segments into download items on the shared downInfo
 * and sets segmentsReady. After that, startDownload runs a DownloadTask whose events pass through
 * a proxy listener. writePlaylist later lists the segment files in index order, and sendClbStat
 * reports playback figures from the same downInfo.
 */
package com.youku.cloud.download;

import android.text.TextUtils;
import android.util.Log;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.cloud.base.UtReporter;
import com.youku.cloud.base.VideoRequestParams;
import com.youku.cloud.utils.Logger;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.download.BaseDownloader;
import com.youku.download.DownInfoException;
import com.youku.download.DownloadListener;
import com.youku.download.DownloadTask;
import com.youku.download.InnerDownInfo;
import com.youku.download.InnerDownItem;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.AntiTheftInfo;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.util.UtLogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class VideoDownloader extends BaseDownloader {
    /**
     * Replaced with a fresh task on every start, because startDownload builds a new DownloadTask
     * each time.
     */
    private DownloadTask downloadTask;
    /**
     * Passed to every task in place of callback, so task events reach callback through a proxy
     * bound to this downloader.
     */
    private DownloadListener downloadListener = new ProxyDownloadListener(this);

    InnerDownInfo downInfo;
    DownloadListener callback;

    /**
     * Required by startDownload and retry. No shown code sets it to false.
     */
    boolean ready = true;
    /**
     * Set only after a complete segment list has been built from fetched info. retry clears it.
     */
    private boolean segmentsReady = false;
    /**
     * Makes the download-start log go out at most once per downloader instance.
     */
    private boolean startLogged = false;
    boolean paused = false;
    AntiTheftInfo antiTheftInfo;

    @Override
    public void setDownloadInfo(InnerDownInfo downInfo) {

        // The same info object is filled later by fillDownloadItems and read by writePlaylist and
        // sendClbStat.
        this.downInfo = downInfo;

        String baseDir = this.downInfo.getFileAbsPath();
        File dirFile = new File(baseDir);

        // Creates missing parent directories as well. The mkdirs result is not checked.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    @Override
    public void requestVideoInfo() {
        paused = false;
        // Each call starts a new asynchronous fetch. The callback passed in is bound to this
        // downloader.
        DownInfoFetcher fetcher = new DownInfoFetcher();
        VideoRequestParams requestContext = new VideoRequestParams();
        requestContext.vid = downInfo.getVid();
        requestContext.password = downInfo.getPassword();
        requestContext.vidoQuality = downInfo.getVideoQuality();
        fetcher.fetchDownInfo(requestContext, new InfoCallback(this));
    }

    @Override
    public boolean startDownload() {
        Log.e("dservice", "start");
        // Needs both flags. If segments are not ready yet, the method refetches through retry and
        // still returns true. It returns false only when segments are ready but ready is false.
        if (ready && segmentsReady) {
            downloadTask = null;
            downloadTask = new DownloadTask(this.downInfo);
            this.downloadTask.setListener(this.downloadListener);
            // Empty varargs array, because the task takes no parameters.
            this.downloadTask.execute(new Void[0]);
            // Skipped while antiTheftInfo is unset, so a later start can still send the log once
            // the info exists.
            if (!this.startLogged && this.antiTheftInfo != null) {
                UtLogUtil.sendAntiTheftChainLog(AntiTheftChainClientType.External,
                        AntiTheftChainUtLogType.DOWNLOADSTART, this.antiTheftInfo, "YOUR_APP_KEY");
                this.startLogged = true;
            }
        } else {
            if (!segmentsReady) {
                retry();
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean retry() {
        Log.e("dservice", "retry");
        // Drops the old task reference and the segment list readiness before fetching again, so
        // startDownload cannot run on stale segments.
        if (ready) {
            downloadTask = null;
            segmentsReady = false;
            requestVideoInfo();
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        paused = true;
        // Cancels only when a task exists. paused is set either way.
        if (!ready && null != downloadTask) {
            downloadTask.cancel(true);
            return true;
        }

        return false;
    }

    @Override
    public void setDownloadListener(DownloadListener callback) {
        this.callback = callback;
    }

    /**
     * Reports readiness or an error through callback, so setDownloadListener must have been called
     * first. Error codes: -12 when there is no video info, -11 when no usable segments exist, -10
     * when any segment lacks a size, URL or duration.
     */
    final void onVideoInfoReady(String vid, String title, int quality, VideoInfo result) {

        if (null != result) {
            Segs[] segs = selectSegments(quality, result);
            if (ValidateUtil.isValid(segs)) {
                if (fillDownloadItems(vid, title, quality, segs, result)) {
                    segmentsReady = true;
                    callback.onReady(vid);
                } else {
                    DownInfoException ex = new DownInfoException(
                            "分片信息不完整");
                    callback.onError(vid, -10, ex);
                }
            } else {
                DownInfoException ex = new DownInfoException( "分片信息为空");
                callback.onError(vid, -11, ex);
            }

        } else {
            DownInfoException ex = new DownInfoException("视频信息为空");
            callback.onError(vid, -12, ex);
        }

    }

    /**
     * A non-empty title argument wins over the title in the fetched video info. Name, cover and
     * vvid are only overwritten when the fetched values are valid.
     */
    private boolean fillDownloadItems(String vid, String title, int quality, Segs[] segs, VideoInfo result) {
        if (ValidateUtil.isValid(title)) {
            downInfo.setName(title);
        } else {
            if (ValidateUtil.isValid(result.getVideo()) && ValidateUtil.isValid(result.getVideo().title)) {
                downInfo.setName(result.getVideo().title);
            }
        }
        if (ValidateUtil.isValid(result.getVideo()) && ValidateUtil.isValid(result.getVideo().logo)) {
            downInfo.setCoverImage(result.getVideo().logo);
        }
        if (ValidateUtil.isValid(result.getUps()) && ValidateUtil.isValid(result.getUps().psid)) {
            downInfo.setVvid(result.getUps().psid);
        }

        String segUrl;
        InnerDownItem item;
        Segs seg;
        long totalSize = 0;
        int totalSec = 0;

        List<InnerDownItem> items = new ArrayList<>();

        // An existing item list is cleared and refilled in place, so holders of that list see the
        // new items. Otherwise a new list is installed.
        if (null != downInfo.getDownLoadItems()) {
            downInfo.getDownLoadItems().clear();
            items = downInfo.getDownLoadItems();
        } else {
            downInfo.setDownLoadItems(items);
        }

        for (int i = 0; i < segs.length; i++) {
            seg = segs[i];
            segUrl = seg.cdn_url;

            item = new InnerDownItem();

            // Stops at the first incomplete segment and returns false. Items added before it stay
            // in the list, and the totals are not written.
            if (!isSegmentValid(seg)) {
                return false;
            }

            item.setContentLength((int) seg.size);
            totalSize += seg.size;

            // The index is appended directly to the base path, so "/d/video/" gives "/d/video/0",
            // "/d/video/1" and so on.
            item.setFileName(downInfo.getFileAbsPath() + i);
            item.setUrl(segUrl);
            item.setInx(i);
            // Integer division drops the remainder: 12,345 ms becomes 12 s, so totalSec can fall
            // short of the real length.
            item.setIntSeconds(seg.total_milliseconds_video / 1000);
            totalSec += item.getIntSeconds();

            items.add(item);

        }
        downInfo.setTotalByte(totalSize);
        downInfo.setTotalSec(totalSec);
        return true;
    }

    /**
     * Streams with an empty type or type "3gphd" are ignored. Example with quality 1 and types
     * flvhd, mp4hd, mp4hd2: flvhd is taken first, then mp4hd replaces it and matches, so mp4hd2 is
     * not taken. With no match, the last eligible stream wins.
     */
    private Segs[] selectSegments(int quality, VideoInfo result) {
        Stream[] streams = result.getStream();

        Stream selectedStream = null;
        boolean newStreamAllowed = true;

        if (null != streams && streams.length > 0) {
            for (int j = 0; j < streams.length; j++) {
                if (!TextUtils.isEmpty(streams[j].stream_type) && !streams[j].stream_type.equals("3gphd") ) {

                    // 取第一个与请求质量相同的流，没有则取最后一个流
                    if (newStreamAllowed) {
                        selectedStream = streams[j];
                    }

                    if (streamTypeToQuality(streams[j].stream_type) == quality) {
                        newStreamAllowed = false;
                    }
                }
            }
        }

        Segs[] segs = null;
        if (selectedStream != null && selectedStream.segs != null) {
            // Records the quality actually chosen, which can differ from the requested one.
            downInfo.setVideoQuality(streamTypeToQuality(selectedStream.stream_type));
            segs = selectedStream.segs;
        }

        return segs;
    }

    private int streamTypeToQuality(String streamType) {
        int quality;
        // Only reached with non-empty types from selectSegments. Any unknown type maps to 2, the
        // same as "flvhd".
        switch (streamType) {
            case "mp4hd2":
                quality = 0;
                break;
            case "mp4hd":
                quality = 1;
                break;
            case "flvhd":
                quality = 2;
                break;
            case "mp4hd3":
                quality = 4;
                break;
            case "3gphd":
                quality = 5;
                break;
            default:
                quality = 2;
        }
        return quality;
    }

    public boolean isSegmentValid(Segs segs) {
        return ValidateUtil.isValid(segs)
                && ValidateUtil.isValid(segs.size)
                && ValidateUtil.isValid(segs.cdn_url)
                && ValidateUtil.isValid(segs.total_milliseconds_video);
    }

    @Override
    public boolean isDownloadReady() {
        return segmentsReady;
    }

    @Override
    public boolean isRunning() {
        return ready;
    }

    /**
     * Returns the summed item durations. An exception is reported to callback with code -13, and
     * the sum computed up to that point is still returned.
     */
    @Override
    public int writePlaylist() {
        int totalSeconds = 0;
        RandomAccessFile raf = null;
        try {
            File playlistFile = new File(downInfo.getM3u8Path());

            if (!playlistFile.exists())
                playlistFile.createNewFile();

            // "rwd" mode writes file content synchronously. Writing starts at offset 0 over any
            // existing bytes.
            raf = new RandomAccessFile(playlistFile, "rwd");
            raf.seek(0);

            List<InnerDownItem> items = downInfo.getDownLoadItems();

            for (int j = 0; j < items.size(); j++) {
                totalSeconds += items.get(j).getIntSeconds();
            }
            int inx = 0;
            // Scans the whole list once per index, so entries come out sorted by inx whatever the
            // list order. Each entry is an EXTINF duration line followed by the segment file path,
            // both ending in CRLF.
            while (inx < items.size()) {
                for (InnerDownItem item : items) {
                    if (item.getInx() == inx) {

                        String sec = "#EXTINF:" + item.getIntSeconds() + "\r\n";
                        raf.write(sec.getBytes());
                        String filePath = item.getFileName() + "\r\n";
                        raf.write(filePath.getBytes());
                    }
                }
                inx++;
            }
            raf.close();
        } catch (Exception e) {
            callback.onError(downInfo.getVid(), -13, new Exception("播放列表m3u8创建失败"));
            try {
                if (raf != null) raf.close();
            } catch (Exception ignore) {
            }
        }

        return totalSeconds;
    }

    /**
     * Sends nothing unless downInfo exists and playedTime is positive. Any exception is swallowed
     * so reporting cannot disturb the caller.
     */
    final void sendClbStat(int exit, long playedTime) {
        try {
            if (null != downInfo) {
                Logger.log("CLB", "Download:send clb=" + playedTime + ",total file size="
                        + downInfo.getTotalByte());
                if (playedTime > 0) {
                    String vvid = downInfo.getVvid();
                    String vid = downInfo.getVid();
                    String aid = "default";
                    int segCount = downInfo.getTotalSec();
                    int sTime = 0;
                    // The total seconds from downInfo fill both segCount and firstScreenStartTime,
                    // and playedTime is sent as firstScreenVideoSize.
                    int firstScreenStartTime = segCount;
                    long firstScreenVideoSize = playedTime;

                    int videoQuality = downInfo.getVideoQuality();

                    UtReporter.sendPlayStat(vvid, vid, firstScreenVideoSize, videoQuality, segCount,
                            sTime, aid, exit, firstScreenStartTime);
                }
            }
        } catch (Exception e) {
        }

    }
}
