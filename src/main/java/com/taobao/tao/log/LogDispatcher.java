/*
 * Sends debug and info messages to Android logcat when TLog is enabled and, separately, turns them
 * into LogEntry records queued on the LogWriter singleton under "normal". Each public method
 * ignores null input, then goes through logWithArgs into dispatchRecord. dispatchRecord applies
 * the recording config and a memory-pressure filter before it builds the entry.
 */
package com.taobao.tao.log;

import android.util.Log;

import com.taobao.tao.log.store.LogWriter;

import java.util.concurrent.atomic.AtomicInteger;

public class LogDispatcher {
    /**
     * Shared across threads. getAndIncrement gives each queued entry a distinct sequence number
     * starting at 1; dropped records take no number.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger(1);

    private static void logWithArgs(LogLevel level, String tag, String extra, Object... args) {
        dispatchRecord(level, tag, DEFAULT_CATEGORY, "", "", extra, args);
    }

    static final String DEFAULT_CATEGORY = "C";

    private static void dispatchRecord(LogLevel level, String tag, String category, String subTag, String message, String extra, Object... args) {
        if (TLogGlobals.getRecordingConfig() != null && TLogGlobals.getRecordingConfig().shouldLog(level, tag)) {
            // While memory is limited, only levels whose index is at most W's index are kept. Any
            // other level is dropped with a verbose logcat note.
            if (!LogWriter.getInstance().isMemoryLimited() || level.getIndex() <= LogLevel.W.getIndex()) {
                LogEntry entry = new LogEntry();
                entry.level = level;
                entry.tag = tag;
                entry.category = category;
                entry.sequence = sequenceCounter.getAndIncrement();
                entry.subTag = subTag;
                entry.message = message;
                entry.extra = extra;
                entry.args = args;
                entry.timestamp = System.currentTimeMillis();
                // Must come after the field assignments, since the length is computed from tag,
                // subTag, message, extra and args.
                entry.length = LogFileUtils.computeRecordLength(entry);
                LogWriter.getInstance().enqueue(entry, "normal");
                return;
            }
            Log.v("TLog.TLog", "delete the log because the memory is limited!");
        }
    }

    public static void debug(String tag, String message) {
        if (tag != null && message != null) {
            if (TLogGlobals.isEnabled()) {
                Log.d(tag, message);
            }
            // The message travels as the only argument, and the entry's message field stays empty.
            logWithArgs(LogLevel.D, tag, null, message);
        }
    }

    public static void info(String tag, String message) {
        if (tag != null && message != null) {
            if (TLogGlobals.isEnabled()) {
                Log.i(tag, message);
            }
            logWithArgs(LogLevel.I, tag, null, message);
        }
    }

    public static void infoWithArgs(String tag, String... args) {
        if (tag != null && args != null && args.length > 0) {
            if (TLogGlobals.isEnabled()) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    builder.append(args[i]);
                    builder.append(" ");
                }
                Log.i(tag, builder.toString());
            }
            logWithArgs(LogLevel.I, tag, null, (Object[]) args);
        }
    }
}
