package com.taobao.tao.log.query;

import android.content.Context;

import mtopsdk.mtop.common.MtopCallback;

/**
 * The task gateway's client under the name its callers use; if_ does the work.
 */
public class TaskDataFetcher {
    private final if_ client;

    private TaskDataFetcher(if_ client) {
        this.client = client;
    }

    public static TaskDataFetcher getInstance(Context context, String tag) {
        return new TaskDataFetcher(if_.if__3(context, tag));
    }

    public String getTaskData(String appVersion, String appKey, String data) {
        return client.if__4(appVersion, appKey, data);
    }

    public void postTaskResult(String appVersion, String appKey, String data, MtopCallback.MtopFinishListener listener) {
        client.if__5(appVersion, appKey, data, listener);
    }
}
