package com.taobao.tao.log.store;

import com.taobao.tao.log.LogEntry;
import com.taobao.tao.log.cache.LogFileCache;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Hands log entries to LogFileCache on one writer thread, which flushes them to the day's file
 * whenever the queue runs dry.
 */
public class LogWriter {
    /** Entries waiting past this many count as memory pressure. */
    private static final int MAX_QUEUED = 1000;
    private static final LogWriter instance = new LogWriter();

    private final ThreadPoolExecutor writer = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "tlog-writer");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static LogWriter getInstance() {
        return instance;
    }

    public boolean isMemoryLimited() {
        return writer.getQueue().size() >= MAX_QUEUED;
    }

    public void enqueue(final LogEntry entry, String type) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                LogFileCache.getInstance().write(entry);
                if (writer.getQueue().isEmpty()) {
                    LogFileCache.getInstance().flush();
                }
            }
        });
    }

    /** Drops the entries still queued and closes the log file, so that it opens anew. */
    public void clear() {
        writer.getQueue().clear();
        writer.execute(new Runnable() {
            @Override
            public void run() {
                LogFileCache.getInstance().close();
            }
        });
    }
}
