/*
 * Turns each queued message on the command thread into one tlog command. It reads the raw JSON and
 * the caller's userId and serviceId from the message Bundle, then builds the argument map that
 * every result report for the command carries. It reports receipt and dispatches on the numeric
 * command field to the processor. An unknown id gets only that receipt, and any exception is only
 * printed.
 */
package com.taobao.tao.log;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the processor that created it, so the instance handlers run against that singleton; upload
 * handling is static and is called on the class.
 */
class TLogCommandHandler extends Handler {
    final TLogCommandProcessor owner;

    TLogCommandHandler(TLogCommandProcessor processor, Looper looper) {
        super(looper);
        this.owner = processor;
    }

    @Override
    public void handleMessage(Message msg) {
        //处理任务
        try {

            Bundle data = msg.getData();
            String result = data.getString("result", null);
            String userId = data.getString("userId", null);
            // Bundle.getString with a default also returns the default when null was stored, so
            // sendCommand(cmd, u, null) arrives here as serviceId "mtop".
            String serviceId = data.getString("serviceId", "mtop");

            if (result != null) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject != null) {
                    int serialNumber = jsonObject.getIntValue("serialNumber");
                    int taskId = jsonObject.getIntValue("taskId");
                    int commandId = jsonObject.getInteger("command");
                    String session = jsonObject.getString("session");

                    // The same map goes to the receipt and to the chosen handler, so every report
                    // carries this command's userId, serviceId, serialNumber, taskId and session;
                    // getIntValue turns a missing number into "0".
                    Map<String, String> arg = new HashMap<String, String>();
                    arg.put("userId", userId);
                    arg.put("serviceId", serviceId);
                    arg.put("serialNumber", serialNumber + "");
                    arg.put("taskId", taskId + "");
                    arg.put("session", session);

                    // Receipt report, code 65525 status "0", sent before dispatch for every parsed
                    // command, including ids the switch does not handle.
                    CommandResultReporter.report(65525,
                            "", "0", arg, true, null);

                    // 监控报表
                    MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_receiver", "commandID : "+commandId);

                    switch (commandId) {
                        case 1: {
                            //上传文件
                            TLogCommandProcessor.handleUploadCommand(jsonObject, arg);
                        }
                        break;
                        case 3: {
                            //开启记录日志
                            Intent intent = new Intent("tlog_multi_process_message");
                            Bundle bundle = new Bundle();
                            bundle.putInt("command", 3);
                            bundle.putString("data", jsonObject.toJSONString());
                            intent.putExtras(bundle);
                            // kept inside the app: its other processes still get it
                            intent.setPackage(TLogGlobals.getContext().getPackageName());
                            TLogGlobals.getContext().sendBroadcast(intent);
                            owner.handleRecordingCommand(jsonObject, arg);
                        }
                        break;
                        case 9: {
                            // 开启新的TRACE 流程
                            owner.handlePrefixCommand(jsonObject, arg);
                        }
                        break;
                        case 11: {
                            //进行实时更新参数方式上传文件策略
                            owner.handleStrategyCommand(jsonObject, arg);
                        }
                        break;
                        case 13: {
                            //空命令
                            owner.handleNoopCommand(jsonObject, arg);
                        }
                        break;

                        case 65533: {
                            //批量命令
                            owner.handleOrderCommand(jsonObject, arg);
                        }
                        break;

                        case 65530: {
                            //清除任务状态
                            owner.handleFlushCommand(jsonObject, arg);
                        }
                        break;

                        case 65526: {
                            // 由其他模块单独注册处理的命令
                            owner.handleServiceCommand(jsonObject, arg);
                        }
                        break;

                    }
                }
            }

        } catch (Exception e) {
            // An exception from any handler below ends here, so the command gets no failure report
            // from this level.
            if (e != null) {
                e.printStackTrace();
            }
        }
    }
}
