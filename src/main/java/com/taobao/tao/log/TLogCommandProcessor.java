/*
 * Parses tlog commands and carries them out on one low-priority HandlerThread. sendCommand packs
 * the command text, userId and serviceId into a Message; TLogCommandHandler on that thread parses
 * it and calls the handle methods here, so commands run one at a time in queue order. Each handler
 * reads its parameters from the command's "data" field and changes upload, recording, trace or
 * task state through the library's singletons. It reports the outcome with CommandResultReporter,
 * status "0" on success and "2" on bad parameters. A batch command re-enters sendCommand, queueing
 * its sub-commands behind itself.
 */
package com.taobao.tao.log;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.cache.LogFileCache;
import com.taobao.tao.log.trace.TraceManager;
import com.taobao.tao.log.upload.UploadConfig;
import com.taobao.tao.log.upload.UploadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析并执行tlog命令，命令在单独的HandlerThread中处理
 */
public class TLogCommandProcessor {

    /**
     * Created lazily by getInstance; a call made through sendCommand creates it under that
     * method's class lock.
     */
    private static TLogCommandProcessor instance;
    private HandlerThread handlerThread;
    private Handler handler;

    private TLogCommandProcessor() {
    }

    protected static TLogCommandProcessor getInstance() {
        if (instance == null) {
            instance = new TLogCommandProcessor();
            // The thread is started here, before any command is queued, because the handler needs
            // the thread's Looper.
            instance.initHandlerThread();
        }
        return instance;
    }

    private void initHandlerThread() {
        handlerThread = new HandlerThread("tlog-command-pareser", android.os.Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        // Binding the handler to this Looper makes every command run serially on the single worker
        // thread, not on the caller's thread.
        handler = new TLogCommandHandler(this, handlerThread.getLooper());
    }

    public static synchronized void sendCommand(String command, String userId, String serviceId) {
        // A null or empty command is dropped silently, with no receipt report.
        if (!TextUtils.isEmpty(command)) {
            //正式发送命令
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            // These three keys are the ones TLogCommandHandler reads back; a null userId or
            // serviceId is allowed.
            data.putString("result", command);
            data.putString("userId", userId);
            data.putString("serviceId", serviceId);

            msg.setData(data);
            TLogCommandProcessor.getInstance().handler.sendMessage(msg);
        }
    }

    /**
     * 执行上传文件的命令
     */
    static void handleUploadCommand(JSONObject jsonObject, Map<String, String> arg) {
        if (jsonObject == null) {
            return;
        }
        JSONArray paramsData = jsonObject.getJSONArray("data");
        if (paramsData == null) {
            return;
        }

        // One UploadManager collects files across all entries; the argument map is set first so
        // its reports carry this command's identifiers.
        UploadManager uploadManager = UploadManager.getInstance(TLogGlobals.getContext());
        uploadManager.setExtras(arg);
        JSONObject current;
        String fileName;
        int numOfDays;
        String filePath;
        String days;
        String[] dayArray;
        boolean networnNeeded;
        // Each element of data is one file request; every valid one adds its files to the same
        // pending upload.
        for (int index = 0; index < paramsData.size(); index++) {
            current = paramsData.getJSONObject(index);
            fileName = current.getString("fileName");
            numOfDays = current.getIntValue("numberOfDay");
            if (current.containsKey("network")) {
                networnNeeded = current.getBoolean("network");
            } else {
                networnNeeded = false;
            }
            if (current.containsKey("filePath")) {
                filePath = current.getString("filePath");
            } else {
                filePath = null;
            }
            days = current.getString("day");
            if (!TextUtils.isEmpty(days)) {
                // "day" is a comma-separated list, so "a,b" gives two entries; it goes with
                // numberOfDay to the listing helpers.
                dayArray = days.split(",");
            } else {
                dayArray = null;
            }

            //0-成功，2-参数错误，3-没有找到符合条件的文件
            if (TextUtils.isEmpty(fileName) || (numOfDays < 1 && TextUtils.isEmpty(days))) {
                // An entry needs a fileName and either numberOfDay of at least 1 or a non-empty
                // day. For example, fileName "x" with numberOfDay 0 and no day is reported as code
                // 2 status "2" and skipped, while later entries still run. Each valid entry is
                // reported with status "0".
                CommandResultReporter.report(2, "the params are wrong!",
                        "2", arg, false, null);
                continue;
            } else {
                CommandResultReporter.report(2, "",
                        "0", arg, true, null);
            }

            List<String> tempList = LogFileUtils.listRecentLogFiles(fileName, numOfDays, dayArray);
            if (tempList != null && tempList.size() > 0) {
                uploadManager.addFiles(tempList);
            }

            tempList = LogFileUtils.listExternalLogFiles(fileName, numOfDays, dayArray);
            if (tempList != null && tempList.size() > 0) {
                uploadManager.addFiles(tempList);
            }

            // Files in the assist data dir are matched only by dayArray; LogFileCache is flushed
            // first, and only when some were found.
            tempList = LogFileUtils.findLogFilesByTag(TLogGlobals.getAssistDataDir(), dayArray);
            if (tempList != null && tempList.size() > 0) {
                LogFileCache.getInstance().flush();
                uploadManager.addFiles(tempList);
            }

            if (!TextUtils.isEmpty(filePath)) {
                uploadManager.addFile(filePath);
            }

            // Set on every valid entry, so the network flag of the last valid entry is the one in
            // effect when the upload starts.
            uploadManager.setNetworkRequired(networnNeeded);
        }

        LogDispatcher.infoWithArgs("TLog.TLogCommandPareser", "There is ", Integer.toString(uploadManager.getFileCount()),
                " files match condition to upload!");

        // Status "3" is reported when nothing matched, which includes every entry being invalid;
        // no upload is started then.
        if (uploadManager.getFileCount() == 0) {
            CommandResultReporter.report(2, "there are not files matching the condition",
                    "3", arg, false, null);
            LogDispatcher.info("TLog.TLogCommandPareser", "There is not log files to upload");
        } else {
            //通用的执行中
            JSONObject json = new JSONObject();
            json.put("content", "There are " + uploadManager.getFileCount() + " files to upload!");
            // Otherwise code 65534 carries the count as content, e.g. "There are 4 files to
            // upload!", before the upload begins.
            CommandResultReporter.report(65534, "",
                    "0", arg, true, json);
            uploadManager.upload();

            // 监控报表
            MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_execute",
                    "commandID : 1");
        }
    }

    /**
     * 执行日志记录命令
     */
    final void handleRecordingCommand(JSONObject jsonObject, Map<String, String> arg) {
        LogDispatcher.info("TestCostTime", "StartRecording Command is : " + jsonObject.toString());

        // Without a data object nothing changes, and status "2" is reported under code 4.
        JSONObject data = jsonObject.getJSONObject("data");
        if (data != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TLogGlobals.getContext())
                    .edit();

            // getBooleanValue turns a missing tlog_destroy into false.
            boolean remove = data.getBooleanValue("tlog_destroy");
            // without a switch, logging stays on, as LogEncryptor's saved default
            boolean enable = !Boolean.FALSE.equals(data.getBoolean("tlog_switch"));
            String level = data.getString("tlog_level");
            String module = data.getString("tlog_module");
            Integer tlog_endtime = data.getInteger("tlog_endtime");

            LogEncryptor encryptor = TLogGlobals.getRecordingConfig();
            // Returns with no report when init has not created the recording config.
            if (encryptor == null) {
                return;
            }
            // Destroy wipes the log dir and turns recording off in memory and in preferences.
            // Level, module and end time stay as they were.
            if (remove) {
                TLogGlobals.clearDataDir();
                encryptor.setDestroy(true);
                encryptor.setSwitch(false);
                editor.putBoolean("tlog_switch", false);
                editor.apply();
                CommandResultReporter.report(4,"", "0", arg, true, null);
            } else {
                encryptor.setDestroy(false);
                encryptor.setSwitch(enable);
                editor.putBoolean("tlog_switch", enable);

                // With no level the live setting is kept but "ERROR" is saved; an empty module
                // likewise keeps the live modules and saves "".
                if (!TextUtils.isEmpty(level)) {
                    encryptor.setLevel(level);
                    editor.putString("tlog_level", level);
                } else {
                    editor.putString("tlog_level", "ERROR");
                }

                if (!TextUtils.isEmpty(module)) {
                    encryptor.setModules(LogFileUtils.parseLevelConfig(module));
                    editor.putString("tlog_module", module);
                } else {
                    editor.putString("tlog_module", "");
                }

                // tlog_endtime is seconds from now, clamped into now to now plus 24 h. 3600 gives
                // now + 3,600,000 ms; 100000 passes 86,400 s and gives now + 86,400,000; 0 or a
                // negative value gives the current time. The 1000L factor keeps the product in
                // long.
                if (tlog_endtime != null) {
                    long now = System.currentTimeMillis();
                    long endtime = now + tlog_endtime.intValue() * 1000L;
                    long realEnd = 0;
                    //再往后推1天
                    long tmpEndTime = now + 24 * 60 * 60 * 1000;

                    if (endtime > now && endtime < tmpEndTime) {
                        realEnd = endtime;
                        encryptor.setEndTime(realEnd);
                        editor.putLong("tlog_endtime", realEnd);
                    } else if (endtime >= tmpEndTime) {
                        //超过endtime最大值，设置为endtime_max
                        realEnd = tmpEndTime;
                        encryptor.setEndTime(realEnd);
                        editor.putLong("tlog_endtime", realEnd);
                    } else {
                        //小于now，设置为now
                        realEnd = System.currentTimeMillis();
                        encryptor.setEndTime(realEnd);
                        editor.putLong("tlog_endtime", realEnd);
                    }
                } else {
                    //设置为1天后
                    long tmpEndTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;// 一天后
                    encryptor.setEndTime(tmpEndTime);
                    editor.putLong("tlog_endtime", tmpEndTime);
                }
                editor.putString("tlog_version", LogFileUtils.getAppVersionName(TLogGlobals.getContext()));
                editor.apply();

                JSONObject json = new JSONObject();
                json.put("tlog_module", encryptor.getModulesJson(null));

                // The success report echoes the received data object.
                CommandResultReporter.report(4,"", "0", arg, true, data);

                MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_execute",
                        "commandID : 3");
            }
        } else {
            CommandResultReporter.report(4,"the param is null!", "2", arg, false, null);
        }
    }

    /**
     * 执行批量命令
     */
    final void handleOrderCommand(JSONObject jsonObject, Map<String, String> arg) {
        if (jsonObject == null) {
            CommandResultReporter.report(65534, "", "2", arg, false, null);
            return;
        }
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            // A missing data object makes this throw; the catch then reports status "2" under
            // 65534.
            String orderBy = data.getString("orderBy");
            JSONArray jsonArray = data.getJSONArray("commands");

            String[] serialNumArr = null;
            if (!TextUtils.isEmpty(orderBy)) {
                serialNumArr = orderBy.split(",");
            }
            JSONObject factCommand;
            // Ordered mode needs orderBy to list as many serial numbers as there are commands. For
            // each serial number, the first command with that serialNumber is queued, so orderBy
            // "7,5" with commands [sn 5, sn 7] queues 7 and then 5. A serial number with no match
            // is skipped.
            if (jsonArray != null && jsonArray.size() > 0 && serialNumArr != null && serialNumArr.length > 0 && jsonArray.size() == serialNumArr.length) {
                String sn;
                for (int i = 0; i < serialNumArr.length; i++) {
                    sn = serialNumArr[i];
                    for (int j = 0; j < jsonArray.size(); j++) {
                        factCommand = jsonArray.getJSONObject(j);
                        if (sn.equals(factCommand.getString("serialNumber"))) {
                            // Sub-commands go back through sendCommand, so they run after this
                            // batch command returns, each with its own receipt; userId is not
                            // carried over.
                            sendCommand(factCommand.toString(), null, arg.get("serviceId"));
                            break;
                        }
                    }
                }
            } else if(serialNumArr == null || serialNumArr.length == 0){
                // 按照命令传递过来顺序执行
                for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                    // With no orderBy the commands are queued in array order with serviceId
                    // "mtop". When orderBy is given but its count differs from the command count,
                    // nothing is queued, and success is still reported below.
                    sendCommand(jsonArray.get(i).toString(), null, "mtop");
                }
            }

            JSONObject json = new JSONObject();
            json.put("content", "命令解释执行成功");
            // Success means the sub-commands were queued; each reports its own outcome when it
            // runs.
            CommandResultReporter.report(65534, "", "0", arg, true, json);
            MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_execute", "commandID : 65533");
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            CommandResultReporter.report(65534, "", "2", arg, false, null);
        }
    }

    final void handlePrefixCommand(JSONObject jsonObject, Map<String, String> arg) {
        // Reported under code 10, not under the received command id 9.
        int commandId = 10;
        if (jsonObject == null) {
            CommandResultReporter.report(commandId, "", "2", arg, false, null);
            return;
        }
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String prefix = data.getString("prefix");
            // getLong returns a Long, so a missing timestamp fails on unboxing, and the catch
            // reports status "2", as it does for missing data.
            long timestamp = data.getLong("timestamp");
            String modules = data.getString("traceModules");

            TraceManager.getInstance().setTrace(prefix, timestamp);

            CommandResultReporter.report(commandId, "", "0", arg, true, null);
            MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_execute", "commandID : 9");
        } catch (Exception e) {
            CommandResultReporter.report(commandId, "", "2", arg, false, null);
        }
    }

    /**
     * 设置实时上传策略
     */
    final void handleStrategyCommand(JSONObject jsonObject, Map<String, String> arg) {
        // Results are reported under code 12.
        int commandId = 12;
        if (jsonObject == null) {
            CommandResultReporter.report(commandId, "", "2", arg, false, null);
            return;
        }
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            UploadConfig config = UploadConfig.getInstance();
            config.setExtras(arg);
            String model = data.getString("model");
            //设置为realtime时，有限制
            if (model == null || !model.equals("realtime")) {
                // Any model other than "realtime", or none, resets the config and returns with no
                // result report.
                config.reset();
                return;
            }

            // A missing or empty strategy still reports success, without starting the config.
            JSONObject strategy = data.getJSONObject("strategy");

            //进行实时更新参数方式上传文件策略
            if (strategy != null && strategy.size() > 0) {
                Map<String, Integer> limitMap = new HashMap<String, Integer>(strategy.size());
                Integer interval = strategy.getInteger("interval");
                // Each limit absent from strategy is passed as -1.
                limitMap.put("interval", interval != null ? interval.intValue() : -1);

                Integer num = strategy.getInteger("logNum");
                limitMap.put("logNum", num != null ? num.intValue() : -1);

                Integer size = strategy.getInteger("logSize");
                limitMap.put("logSize", (size != null ? size.intValue() : -1));

                JSONArray tempArray = strategy.getJSONArray("network");
                String[] networkArray = null;
                if (tempArray != null) {
                    // network is copied element by element into a String array; with no network
                    // array, null is passed.
                    networkArray = new String[tempArray.size()];
                    for (int i = 0; i < tempArray.size(); i++) {
                        networkArray[i] = tempArray.getString(i);
                    }
                }

                // retryTimes is unboxed to int, so a missing value throws before the config
                // setters below run, and the catch reports status "2".
                int uploadMode = strategy.getInteger("retryTimes");

                config.setUploadInterval(strategy.getLong("duration"));
                config.setAllowedNetworks(networkArray);
                config.applyLimits(limitMap);
                config.setUploadMode(uploadMode);

                // start runs after every setting, so it begins with the whole new configuration.
                config.start();
            }

            CommandResultReporter.report(commandId, "", "0", arg, true, null);
            MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_execute", "commandID : 11");
        } catch (Exception e) {
            CommandResultReporter.report(commandId, "", "2", arg, false, null);
        }
    }

    /**
     * 空命令，不做处理
     */
    final void handleNoopCommand(JSONObject jsonObject, Map<String, String> arg) {
    }

    /**
     * 清除任务状态
     */
    final void handleFlushCommand(JSONObject jsonObject, Map<String, String> arg) {
        try {
            // This command gives no result report of its own, and any exception from clearing is
            // dropped.
            TaskManager.getInstance().clearTaskStatus();
        } catch (Exception e) {
        }
    }

    final void handleServiceCommand(JSONObject jsonObject, Map<String, String> arg) {
        // Stays false unless a registered handler returns true. Missing data, serviceName or
        // commandID, an unregistered service and a thrown exception all report status "2" under
        // 65527.
        boolean result = false;
        if (jsonObject != null) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                String serviceName = data.getString("serviceName");
                int commandID = data.getInteger("commandID");

                // Handlers come from TLogGlobals.registerModuleHandler and are keyed by
                // serviceName.
                ModuleHandler handler = TLogGlobals.getModuleHandler(serviceName);
                if (handler != null) {
                    result = handler.handleCommand(serviceName, commandID, data, arg);
                }
            } catch (Exception e) {
            }
        }
        if (result) {
            CommandResultReporter.report(65527, "", "0", arg, true, null);
        } else {
            CommandResultReporter.report(65527, "", "2", arg, false, null);
        }
        // 监控命令执行情况
        MonitorReporter.reportEvent("tlog_monitor_module", "tlog_command_execute", "commandID : 65526");
    }
}
