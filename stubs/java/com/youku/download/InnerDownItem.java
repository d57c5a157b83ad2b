// Stands in for the download SDK's segment of a download: its URL, file, index and length.
package com.youku.download;

import java.io.Serializable;

public class InnerDownItem implements Serializable {
    private int contentLength, inx, intSeconds;
    private String fileName, url;

    public int getContentLength() { return contentLength; }
    public void setContentLength(int contentLength) { this.contentLength = contentLength; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getInx() { return inx; }
    public void setInx(int inx) { this.inx = inx; }
    public int getIntSeconds() { return intSeconds; }
    public void setIntSeconds(int intSeconds) { this.intSeconds = intSeconds; }
}
