/*
 * Static logging front end that turns one on/off switch into five level flags and sends messages
 * to the trace logger held by LogManager. The level is set once at class load from
 * Profile.logEnabled and can be changed later through setLevel. Each log method checks a flag
 * before doing any work and replaces a null message with an empty string.
 */
package com.youku.do_.util;

import com.youku.nativeplayer.Profile;

public class Logger {
    
    /**
     * These flags are public and mutable; setLevel overwrites all five together.
     */
    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean warnEnabled = false;
    public static boolean errorEnabled = false;
    //当前日志级别
    public static int logLevel;
    
    static {
        // Runs when the class is first used, so the flags reflect Profile.logEnabled at that
        // moment. A later change to it needs an explicit setLevel call.
        setLevel(Profile.logEnabled);
    }
	
	public static String defaultTag = "PLAYER"; 
	
	/**
	 * true gives level 5, which turns on all five flags; false gives level 1, which leaves only
	 * errorEnabled set. Each flag is on when the level exceeds its threshold, from 4 for verbose
	 * down to 0 for error.
	 */
	public static void setLevel(boolean openLog){
		if (openLog) {
			logLevel = 5;
		}else{
			logLevel = 1;
		}
        verboseEnabled = logLevel > 4;
        debugEnabled = logLevel > 3;
        infoEnabled = logLevel > 2;
        warnEnabled = logLevel > 1;
        errorEnabled = logLevel > 0;
	}

    public static void logVerbose(String tag, String msg) {
        if (debugEnabled) {
            // A null message becomes an empty string before it reaches the trace logger.
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().verbose(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().debug(tag, msg);
        }
    }
    
    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().error(tag, msg, tr);
        }
    }
    
    public static void logDebugDefault(String msg) {
        if (debugEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().debug(defaultTag, msg);
        }
    }
    
    public static void logInfo(String tag, String msg) {
        if (errorEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().info(tag, msg);
        }
    }
    
    public static void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().warn(tag, msg, tr);
        }
    }
    
    public static void logInfoDefault(String msg) {
        if (errorEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().info(defaultTag, msg);
        }
    }
    
    public static void logWarnDefault(String msg, Throwable tr) {
        if (errorEnabled) {
            msg = (msg == null ? "" : msg);
            LogManager.getInstance().getTraceLogger().warn(defaultTag, msg, tr);
        }
    }

}
