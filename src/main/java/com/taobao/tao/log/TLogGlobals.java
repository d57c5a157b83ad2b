/*
 * Holds the library's process-wide static state: the application context, log directory paths, app
 * key and user, a session id, the recording config and a registry of module command handlers. init
 * must run first; before it, the context, directory and device id getters return null. The four
 * cached value getters ask idProvider and keep its first non-null answer.
 */
package com.taobao.tao.log;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.store.LogWriter;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

public class TLogGlobals {
    private static Context appContext;
    /**
     * Absolute path of the app's files dir; the directory getters append logDirName and a
     * subfolder, so files dir /x/files with logDir "tlog" gives /x/files/tlog/assist_data.
     */
    private static String baseDir;
    private static String logDirName;
    private static IdProvider idProvider;
    private static String cachedFirstValue;
    private static String cachedSecondValue;
    private static String cachedThirdValue;
    private static String cachedFourthValue;

    private static String sessionId;

    private static TLogFileSaveStrategy saveStrategy = TLogFileSaveStrategy.ONEFILE; // default
                                                                                     // as one

    private static Map<String, ModuleHandler> moduleHandlers = new Hashtable<String, ModuleHandler>();
    private static boolean commandsRunning = false;
    private static boolean recordingRunning = false;
    /**
     * -1 means not yet computed; see getStartTime.
     */
    private static long startTime = -1;
    private static LogEncryptor recordingConfig;

    public static boolean debugMode = true;

    private static String appKey;
    private static String userId;

    /**
     * Sets the library up; the app runs it once, before it logs. Logs go to
     * <files dir>/<logDir>, each record encrypted with a key made from secret (see LogEncryptor),
     * and the task gateway is asked for a task waiting for this device, then again in turn.
     */
    public static void init(Context context, String logDir, String key, String secret, String user) {
        appContext = context.getApplicationContext();
        baseDir = appContext.getFilesDir().getAbsolutePath();
        logDirName = logDir;
        appKey = key;
        userId = user;
        // Each call to init makes a new random session id.
        sessionId = UUID.randomUUID().toString();
        recordingConfig = new LogEncryptor(secret, PreferenceManager.getDefaultSharedPreferences(appContext));
        // Setting recordingRunning makes isEnabled return true from here on.
        recordingRunning = true;
        // the log file opens under this dir
        LogWriter.getInstance().clear();
        JSONObject query = new JSONObject();
        query.put("appKey", appKey);
        query.put("user", userId);
        query.put("deviceId", getDeviceId());
        TaskManager.getInstance().executeQuery(appContext, query.toString());
    }

    /** The module's commands (65526) go to handler. */
    public static void registerModuleHandler(String module, ModuleHandler handler) {
        // A Hashtable rejects a null name or handler with NullPointerException; registering under
        // a name again replaces the earlier handler.
        moduleHandlers.put(module, handler);
    }

    public static String getAppKey() {
        return appKey;
    }

    /** The mtop instance of the task gateway: none of its own, so the default one (ttid 600000). */
    public static String getMtopInstanceId() {
        return null;
    }

    /** The app's version, which the task gateway's requests carry. */
    public static String getAppVersion() {
        return LogFileUtils.getAppVersionName(appContext);
    }

    public static String getUserId() {
        return userId;
    }

    public static String getDeviceId() {
        // Returns the Settings.Secure ANDROID_ID string.
        return appContext == null ? null : Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEnabled() {
        return commandsRunning || recordingRunning;
    }

    public static LogEncryptor getRecordingConfig() {
        return recordingConfig;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getBaseDir() {
        return baseDir != null ? (baseDir + File.separator + logDirName) : null;
    }

    public static String getExtDataDir() {
        return baseDir != null ? (baseDir + File.separator + logDirName + File.separator + "ext_data") : null;
    }

    public static String getAssistDataDir() {
        return baseDir != null ? (baseDir + File.separator + logDirName + File.separator + "assist_data") : null;
    }

    public static void clearDataDir() {
        LogWriter.getInstance().clear();
        if (baseDir != null) {
            // Deletes only the entries directly inside the log dir; File.delete removes a
            // subdirectory only when it is already empty.
            File file = new File(baseDir + File.separator + logDirName);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    for (int i = 0; children != null && i < children.length; i++) {
                        children[i].delete();
                    }
                }
            }
        }
    }

    public static TLogFileSaveStrategy getSaveStrategy() {
        return saveStrategy;
    }

    public static String getCachedFirstValue() {
        String ret = "";
        // Only this getter catches Throwable: a provider failure returns "" and leaves the cache
        // unset, so the next call asks again. The other three let provider exceptions through.
        try {
            if (cachedFirstValue != null) {
                ret = cachedFirstValue;
            } else if (idProvider != null) {
                cachedFirstValue = idProvider.getFirstValue(appContext);
                ret = cachedFirstValue;
            }
        } catch (Throwable t) {
            // ignore
        }
        return ret;
    }

    public static String getCachedSecondValue() {
        String ret = "";
        if (cachedSecondValue != null) {
            ret = cachedSecondValue;
        } else if (idProvider != null) {
            // A null answer is returned as it is and not cached, so the provider is asked again on
            // the next call; with no provider the result is "".
            cachedSecondValue = idProvider.getSecondValue(appContext);
            ret = cachedSecondValue;
        }
        return ret;
    }

    public static String getCachedThirdValue() {
        String ret = "";
        if (cachedThirdValue != null) {
            ret = cachedThirdValue;
        } else if (idProvider != null) {
            cachedThirdValue = idProvider.getThirdValue(appContext);
            ret = cachedThirdValue;
        }
        return ret;
    }

    public static String getCachedFourthValue() {
        String ret = "";
        if (cachedFourthValue != null) {
            ret = cachedFourthValue;
        } else if (idProvider != null) {
            cachedFourthValue = idProvider.getFourthValue(appContext);
            ret = cachedFourthValue;
        }
        return ret;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static long getStartTime() {
        // Computed from LogFileUtils.getNextMidnightMillis while the stored value is negative, so
        // setStartTime with a negative value makes the next call recompute it.
        if (startTime < 0) {
            startTime = LogFileUtils.getNextMidnightMillis();
        }
        return startTime;
    }

    public static ModuleHandler getModuleHandler(String module) {
        // The null check is needed because Hashtable.get(null) throws.
        return module == null ? null : moduleHandlers.get(module);
    }

    public static void setStartTime(long st) {
        startTime = st;
    }
}
