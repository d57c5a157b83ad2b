package com.taobao.tao.log.query;

/**
 * The mtop request that puts a command's result to the task gateway; data is coded by TaskDataCodec.
 */
public class PutTaskResRequest {
    public String API_NAME = "tlog.task.result.put";
    public String VERSION = "1.0";
    private String appVersion;
    private String appKey;
    private String data;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setData(String data) {
        this.data = data;
    }
}
