/*
 * Listens for the gateway's answer to a command result that TaskManager put, and logs a warning
 * with the response code when that answer is not an API success.
 */
package com.taobao.tao.log;

import android.util.Log;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Hears how the gateway took a command result that TaskManager put.
 */
class TaskResultCallback implements MtopCallback.MtopFinishListener {
    final TaskManager owner;

    TaskResultCallback(TaskManager manager) {
        this.owner = manager;
    }

    @Override
    public void onFinished(MtopResponse response) {
        if (!response.isApiSuccess()) {
            Log.w(TaskManager.TAG, "the gateway refused a task result: " + response.getResponseCode());
        }
    }
}
