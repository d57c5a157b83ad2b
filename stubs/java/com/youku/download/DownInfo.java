// Stands in for the download SDK's managed download: the saved record, its state and (not saved)
// the downloader that runs it.
package com.youku.download;

public class DownInfo extends InnerDownInfo {
    private boolean operating, isstop, done;
    private double progress, speed;
    private transient BaseDownloader downLoadTask;

    public DownInfo(String vid, String password, int videoQuality, String fileAbsPath) {
        super(vid, password, videoQuality, fileAbsPath);
    }

    public void setOperating(boolean operating) { this.operating = operating; }
    public void setIsstop(boolean isstop) { this.isstop = isstop; }
    public void setDone(boolean done) { this.done = done; }
    public void setProgress(double progress) { this.progress = progress; }
    public void setSpeed(double speed) { this.speed = speed; }
    public BaseDownloader getDownLoadTask() { return downLoadTask; }
    public void setDownLoadTask(BaseDownloader task) { downLoadTask = task; }
}
