package com.youku.playerservice.data;

/**
 * One piece of a stream: its file, size, length in ms and addresses.
 */
public class Segment {
    private final String fileId;
    private final long fileSize;
    private final int videoMs;
    private final int audioMs;
    private final String cdnUrl;
    private final String rtmpUrl;
    private final boolean ad;
    private String[] cdnBackup;

    public Segment(String fileId, long fileSize, int videoMs, int audioMs, String cdnUrl, String rtmpUrl, boolean ad) {
        this.fileId = fileId;
        this.fileSize = fileSize;
        this.videoMs = videoMs;
        this.audioMs = audioMs;
        this.cdnUrl = cdnUrl;
        this.rtmpUrl = rtmpUrl;
        this.ad = ad;
    }

    /** The length in ms, the longer of the video and audio tracks. */
    public int getDuration() {
        return Math.max(videoMs, audioMs);
    }

    public long getFileSize() { return fileSize; }
    public String getUrl() { return cdnUrl; }
    public String getCdnUrl() { return cdnUrl; }
    public String getRtmpUrl() { return rtmpUrl; }
    public String[] getCdnBackup() { return cdnBackup; }
    public String[] getBackupUrls() { return cdnBackup; }
    public void setCdnBackup(String[] urls) { cdnBackup = urls; }
}
