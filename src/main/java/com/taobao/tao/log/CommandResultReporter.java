package com.taobao.tao.log;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a command's result back the way the command came (TaskManager.sendLogData): the command's
 * arguments (userId, serviceId, serialNumber, taskId, session) plus the reply's id, code, message,
 * success and data.
 */
public class CommandResultReporter {

    public static void report(int commandId, String msg, String code, Map<String, String> arg, boolean success, JSONObject data) {
        if (arg == null) {
            return;
        }
        JSONObject result = new JSONObject(new HashMap<String, Object>(arg));
        result.put("command", commandId);
        result.put("code", code);
        result.put("msg", msg);
        result.put("success", success);
        result.put("data", data);
        result.put("appKey", TLogGlobals.getAppKey());
        result.put("deviceId", TLogGlobals.getDeviceId());
        TaskManager.getInstance().sendLogData(TLogGlobals.getContext(), arg.get("userId"), arg.get("serviceId"), result,
                UUID.randomUUID().toString());
    }
}
