/*
 * Forwards task fetches and result posts to TaskGatewayClient. Each getInstance call builds a new
 * wrapper, but the client inside it is TaskGatewayClient's one shared instance.
 */
package com.taobao.tao.log.query;

import android.content.Context;

import mtopsdk.mtop.common.MtopCallback;

/**
 * The task gateway's client under the name its callers use; TaskGatewayClient does the work.
 */
public class TaskDataFetcher {
    private final TaskGatewayClient client;

    private TaskDataFetcher(TaskGatewayClient client) {
        this.client = client;
    }

    public static TaskDataFetcher getInstance(Context context, String instanceId) {
        return new TaskDataFetcher(TaskGatewayClient.getInstance(context, instanceId));
    }

    /**
     * Blocks until the gateway replies, and is null when there is no task or the request fails.
     */
    public String getTaskData(String appVersion, String appKey, String data) {
        return client.getTaskData(appVersion, appKey, data);
    }

    public void postTaskResult(String appVersion, String appKey, String data, MtopCallback.MtopFinishListener listener) {
        client.postTaskResult(appVersion, appKey, data, listener);
    }
}
