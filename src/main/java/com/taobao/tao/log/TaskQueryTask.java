/*
 * Runs one task query as an AsyncTask. The background step asks TaskDataFetcher for task data,
 * passing params[0] as the request. The main-thread step builds the next request, which always
 * carries appKey, user and deviceId. When a reply arrived, the reply is handed to
 * TLogCommandProcessor as an mtop command and its taskId and session are copied in, so the
 * following query continues the same session. The owner then decides whether to schedule that
 * query.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.query.TaskDataFetcher;

public class TaskQueryTask extends AsyncTask<String, Void, String> {
    final TaskManager owner;
    Context context;

    @Override
    protected String doInBackground(String... params) {
        return queryTaskLogs(params);
    }

    @Override
    protected void onPostExecute(String result) {
        reportQueryResult(result);
    }

    public TaskQueryTask(TaskManager manager, Context context) {
        this.owner = manager;
        this.context = context;
    }

    protected String queryTaskLogs(String... params) {
        return TaskDataFetcher.getInstance(this.context, TLogGlobals.getMtopInstanceId()).getTaskData(TLogGlobals.getAppVersion(), TLogGlobals.getAppKey(), params[0]);
    }

    protected void reportQueryResult(String response) {
        try {
            JSONObject responseObj = null;
            JSONObject requestObj = new JSONObject();
            requestObj.put("appKey", TLogGlobals.getAppKey());
            requestObj.put("user", TLogGlobals.getUserId());
            requestObj.put("deviceId", TLogGlobals.getDeviceId());
            if (response != null) {
                responseObj = JSON.parseObject(response);
                String session = responseObj.getString("session");
                TLogCommandProcessor.sendCommand(response, null, "mtop");
                requestObj.put("taskId", responseObj.getString("taskId"));
                requestObj.put("session", session);
            }
            this.owner.scheduleNextQuery(this.context, requestObj.toString());
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }
}
