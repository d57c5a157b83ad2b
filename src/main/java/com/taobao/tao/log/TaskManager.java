/*
 * Singleton that repeats remote log-task queries and sends their results. executeQuery runs a
 * TaskQueryTask in the background. When that task reports back it calls scheduleNextQuery. That
 * method posts another executeQuery on the main looper after queryFrequency seconds, but only
 * while taskStatusInfo is present and in REALTIME trace mode. Queries therefore repeat until the
 * mode changes or clearTaskStatus sets taskStatusInfo to null.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.accs.ACCSManager;
import com.taobao.tao.log.query.TaskStatusInfo;
import com.taobao.tao.log.query.TaskDataFetcher;

public class TaskManager {

    static final String TAG = TaskManager.class.getSimpleName();

    TaskStatusInfo taskStatusInfo = new TaskStatusInfo();

    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean paused = false;

    private boolean running = false;

    TaskManager() {
    }

    public static TaskManager getInstance() {
        return TaskManagerHolder.instance;
    }

    final void executeQuery(Context context, String queryJson) {
        new TaskQueryTask(this, context).execute(queryJson);
    }

    /**
     * Results for the mtop service go through TaskDataFetcher with a TaskResultCallback. Any other
     * service id, null included, is sent as JSON bytes over ACCS.
     */
    public void sendLogData(Context context, String userId, String serviceId, JSONObject jsonObject, String dataId) {
        if (serviceId != null && serviceId.equals("mtop")) {
            TaskDataFetcher.getInstance(context, TLogGlobals.getMtopInstanceId()).postTaskResult(TLogGlobals.getAppVersion(), TLogGlobals.getAppKey(), jsonObject.toString(), new TaskResultCallback(this));
        } else {
            ACCSManager.sendData(context, userId, serviceId, jsonObject.toString().getBytes(), dataId);
        }
    }

    final void scheduleNextQuery(Context context, String queryJson) {
        if (this.taskStatusInfo != null && this.taskStatusInfo.getTraceMode() == TaskStatusInfo.TraceMode.REALTIME && this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    executeQuery(context, queryJson);
                }
            }, this.taskStatusInfo.getStrategy().queryFrequency * 1000);
        }
    }

    public void clearTaskStatus() {
        this.taskStatusInfo = null;
    }
}
