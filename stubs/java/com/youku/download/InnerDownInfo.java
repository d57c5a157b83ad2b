// Stands in for the download SDK's record of one video's download: what was asked for, where it
// goes (segment files and the playlist under fileAbsPath) and what the video info said.
package com.youku.download;

import java.io.Serializable;
import java.util.List;

public class InnerDownInfo implements Serializable {
    private final String vid, fileAbsPath;
    private String password;
    private int videoQuality, totalSec;
    private String name, coverImage, vvid;
    private long totalByte;
    private List<InnerDownItem> downLoadItems;

    public InnerDownInfo(String vid, String password, int videoQuality, String fileAbsPath) {
        this.vid = vid;
        this.password = password;
        this.videoQuality = videoQuality;
        this.fileAbsPath = fileAbsPath;
    }

    public String getVid() { return vid; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFileAbsPath() { return fileAbsPath; }
    public String getM3u8Path() { return fileAbsPath + "playlist.m3u8"; }
    public int getVideoQuality() { return videoQuality; }
    public void setVideoQuality(int videoQuality) { this.videoQuality = videoQuality; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setCoverImage(String coverImage) { this.coverImage = coverImage; }
    public String getVvid() { return vvid; }
    public void setVvid(String vvid) { this.vvid = vvid; }
    public List<InnerDownItem> getDownLoadItems() { return downLoadItems; }
    public void setDownLoadItems(List<InnerDownItem> items) { downLoadItems = items; }
    public long getTotalByte() { return totalByte; }
    public void setTotalByte(long totalByte) { this.totalByte = totalByte; }
    public int getTotalSec() { return totalSec; }
    public void setTotalSec(int totalSec) { this.totalSec = totalSec; }
}
