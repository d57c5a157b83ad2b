package com.taobao.tao.log;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Runs the commands (65526) addressed to a module that registered with
 * TLogGlobals.registerModuleHandler; true when the command succeeded.
 */
public interface ModuleHandler {
    boolean handleCommand(String serviceName, int commandId, JSONObject data, Map<String, String> arg);
}
