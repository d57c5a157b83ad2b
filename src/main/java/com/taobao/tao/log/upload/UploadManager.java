package com.taobao.tao.log.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.taobao.tao.log.CommandResultReporter;
import com.taobao.tao.log.LogFileUtils;
import com.taobao.tao.log.TLogGlobals;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Uploads the files an upload command chose, one after the other on its own thread
 * (UploadHandler), and reports each step with the command's arguments.
 */
public class UploadManager {
    public static final String TAG = "TLog.UploadManager";
    private static UploadManager instance;

    final List<String> pendingFiles = Collections.synchronizedList(new ArrayList<String>());
    final Handler handler;
    /** The arguments of the command being run, which every report carries. */
    Map<String, String> extras;
    FileUploader currentUploader;
    private volatile boolean networkRequired = false;

    private UploadManager() {
        HandlerThread thread = new HandlerThread("tlog-upload");
        thread.start();
        handler = new UploadHandler(this, thread.getLooper());
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void addFiles(List<String> files) {
        pendingFiles.addAll(files);
    }

    public void addFile(String file) {
        pendingFiles.add(file);
    }

    /** When required, only Wi-Fi is good enough; otherwise any connection is. */
    public void setNetworkRequired(boolean required) {
        this.networkRequired = required;
    }

    public int getFileCount() {
        return pendingFiles.size();
    }

    public void upload() {
        handler.sendEmptyMessage(2);
    }

    boolean isNetworkValid() {
        String type = LogFileUtils.getNetworkType(TLogGlobals.getContext());
        return !"NOT_NETWORK".equals(type) && (!networkRequired || "WIFI".equals(type));
    }

    void report(int commandId, String msg, String code, Map<String, String> arg, boolean success) {
        CommandResultReporter.report(commandId, msg, code, arg, success, null);
    }

    /** The upload command's (1) final result. */
    void reportResult(String msg, boolean success, String code, String content) {
        CommandResultReporter.report(2, msg, code, extras, success, null);
    }

    /** Ends the session and removes the copies and zips made for it. */
    void finishUpload() {
        resetState();
        File tmp = new File(TLogGlobals.getBaseDir() + File.separator + "tmp");
        if (tmp.isDirectory()) {
            LogFileUtils.deleteDirectoryContents(tmp);
        }
    }

    void resetState() {
        pendingFiles.clear();
        networkRequired = false;
    }
}
