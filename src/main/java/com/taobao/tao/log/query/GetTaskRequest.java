package com.taobao.tao.log.query;

/**
 * The mtop request that asks the task gateway for the next task waiting for this device; data is coded by TaskDataCodec.
 */
public class GetTaskRequest {
    public String API_NAME = "tlog.task.get";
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
