/*
 * Keeps log entries in a memory buffer bounded by entry count and total bytes, dropping the oldest
 * entries when a new one doesn't fit, and writes the buffer out encrypted on flush or as soon as
 * an "F" entry arrives. The daily assist_data file is opened lazily by write through open, which
 * records the next midnight; flush then rotates to a new dated file once that time passes, and
 * recreates the file when it reaches the size limit. "D" entries with args skip the daily file and
 * each go into their own memory_data file in a directory trimmed to about ten files. The streams,
 * the open flag and the buffer indices are shared instance state used by every method.
 */
package com.taobao.tao.log.cache;

import android.text.TextUtils;

import com.taobao.tao.log.LogConstants;
import com.taobao.tao.log.LogEncryptor;
import com.taobao.tao.log.LogEntry;
import com.taobao.tao.log.LogFileUtils;
import com.taobao.tao.log.TLogGlobals;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * The type Log file cache which holds data temporarily.
 */
public class LogFileCache {

    /**
     * Singleton that keeps log entries in memory (at most MAX_ENTRIES entries and CAPACITY_BYTES
     * bytes) and writes them to a daily assist_data file on flush or when an "F" entry arrives.
     */
    private static LogFileCache instance  = new LogFileCache();
    /**
     * The current day's file; flush replaces it on midnight rotation and recreates it in place
     * when it grows past nMaxFileSize.
     */
    private        File         cacheFile;
    private        FileOutputStream fileStream;
    /**
     * Wraps fileStream; closing it also closes fileStream, which close() relies on.
     */
    private BufferedOutputStream bufferedStream;
    /**
     * Read from LogFileUtils on each open attempt; a negative value keeps the cache from opening,
     * and flush compares the file length with it before each record.
     */
    private static long nMaxFileSize;
    /**
     * Set only by a successful open and cleared by close; flush does nothing while it is false.
     */
    private boolean opened = false;

    /**
     * Buffer bounds: 300 entries or 300 * 1024 = 307200 bytes of entry.size, whichever is reached
     * first.
     */
    private static int MAX_ENTRIES = 300;
    private static int CAPACITY_BYTES = 300 * 1024;

    private List<LogEntry> mData = new ArrayList<>(MAX_ENTRIES);
    private StringBuilder mMsg = new StringBuilder(512);
    /**
     * mMsg collects one whole record; dMsg is the destination of mFormatter, so it holds only the
     * formatted message part.
     */
    private StringBuilder dMsg = new StringBuilder(512);
    private Formatter mFormatter = new Formatter(dMsg, Locale.getDefault());
    private int sizeInBytes = 0;
    private boolean isFull = false;
    /**
     * startIndex is only ever reset to 0, so removal always takes the oldest entry at the list
     * head; endIndex equals mData.size() until it wraps to 0 at MAX_ENTRIES.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Next local midnight in millis, set on open and after each daily rotation; -1 until the first
     * successful open.
     */
    private long expireTime = -1;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static LogFileCache getInstance() {
        return instance;
    }

    private LogFileCache() {
    }

    /**
     * Once opened it returns true without touching the file. A new file gets the header bytes
     * before any record, while an existing file is appended to without a second header. Any
     * exception leaves opened false, so the next write tries again.
     */
    private boolean open() {
        if (opened) {
            return opened;
        }
        try{
            nMaxFileSize = LogFileUtils.getMaxFileSize(TLogGlobals.getContext());
            // A negative limit disables the cache: write then drops every entry because open keeps
            // returning false.
            if(nMaxFileSize < 0 ){
                return false;
            }
            String logFileName ="assist_data_" + LogFileUtils.getCurrentDateStamp() + ".tlog";

            File baseDir = new File(TLogGlobals.getAssistDataDir());
            cacheFile = new File(baseDir, logFileName);

            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
            if(!cacheFile.exists()){
                cacheFile.createNewFile();
                fileStream = new FileOutputStream(cacheFile, true);
                bufferedStream = new BufferedOutputStream(fileStream);
                bufferedStream.write(LogFileUtils.buildHeaderBytes());
                // Older assist_data files are pruned only when a new day's file is created, via
                // deleteExcessFiles with a count of 3.
                LogFileUtils.deleteExcessFiles(TLogGlobals.getAssistDataDir(), "assist_data", 3);
            }else {
                fileStream = new FileOutputStream(cacheFile, true);
                bufferedStream = new BufferedOutputStream(fileStream);
            }
            expireTime = LogFileUtils.getNextMidnightMillis();
            opened = true;
        }catch (Exception e){
            e.printStackTrace();
            opened = false;
        }
        return opened ;
    }

    /**
     * Closes the day's file, keeping the buffered entries; the next write opens the file again,
     * under the log dir of that time.
     */
    public void close() {
        try {
            if (bufferedStream != null) {
                bufferedStream.close();
            }
        } catch (Exception ignored) {
        }
        opened = false;
    }

    /**
     * Opens before the null check, so even a null entry can open the file. An "F" entry triggers
     * an immediate flush of everything buffered, itself included; other levels wait for a flush()
     * call.
     */
    public void write(LogEntry entry) {
        if (!open()) {
            return;
        }
        if (entry == null) {
            return;
        }

        this.addToBuffer(entry);

        if (entry.level.equals("F")) {
            this.flush();
        }
    }

    // Ring buffer: drops the oldest entries until the new one fits.
    private void addToBuffer(LogEntry entry) {
        try {
            // An entry larger than the whole byte capacity can never fit and is dropped, which
            // also keeps the recursion below from running without end.
            if (entry == null || entry.size > CAPACITY_BYTES) {
                return;
            }
            // Example with 1024-byte entries: 300 of them total exactly 307200 bytes, and the
            // 300th add wraps endIndex to 0 == startIndex, so isFull is set and the next add goes
            // to the drop branch.
            if (!isFull && sizeInBytes + entry.size <= CAPACITY_BYTES) {
                sizeInBytes = sizeInBytes + entry.size;
                mData.add(endIndex, entry);
                endIndex = (endIndex + 1) % MAX_ENTRIES;
                if (startIndex == endIndex) {
                    isFull = true;
                } else {
                    isFull = false;
                }
            } else {
                // Drops the head entry and retries, freeing its bytes each time. E.g. at 306000
                // bytes a 2000-byte entry needs 308000 > 307200; dropping a 1024-byte head leaves
                // 304976 + 2000 = 306976, which fits.
                LogEntry droppedEntry = mData.remove(startIndex);
                // the list closes up behind the removed entry
                endIndex = mData.size();
                sizeInBytes = sizeInBytes - droppedEntry.size;
                isFull = false;
                addToBuffer(entry);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the buffered entries to the cache file and empties the buffer.
     *
     * @return false if the cache isn't open or writing failed
     */
    public boolean flush() {
        try {
            if (!opened) {
                return false;
            }
            // With a null encryptor the loop below writes nothing, yet the buffer is still cleared
            // afterwards.
            LogEncryptor encryption = TLogGlobals.getRecordingConfig();
            LogEntry element;
            long currenttime = System.currentTimeMillis();
            // Day rollover: once past the stored midnight, the old streams are closed, a fresh
            // dated file is started with its header, older files are pruned and the next midnight
            // stored.
            if (expireTime < currenttime) {
                if (bufferedStream != null) {
                    bufferedStream.close();
                    fileStream.close();
                }
                String logFileName ="assist_data_" + LogFileUtils.getCurrentDateStamp() + ".tlog";
                cacheFile = new File(TLogGlobals.getAssistDataDir(), logFileName);
                cacheFile.createNewFile();
                fileStream = new FileOutputStream(cacheFile, true);
                bufferedStream = new BufferedOutputStream(fileStream);
                bufferedStream.write(LogFileUtils.buildHeaderBytes());
                LogFileUtils.deleteExcessFiles(TLogGlobals.getAssistDataDir(), "assist_data", 3);
                expireTime = LogFileUtils.getNextMidnightMillis();
            }

            // Records are written in buffer order, oldest first.
            int count = mData.size();
            for (int i = 0; i < count; i++) {
                if (encryption == null) {
                    break;
                }

                element = mData.get(i);
                if (element == null) {
                    continue;
                }

                // "D" entries never reach the daily file: those with args each get their own
                // memory_data file, those without args are dropped.
                if (element.level.equals("D")) {
                    if (element.args != null) {
                        this.writeMemoryRecord(element);
                    }
                } else {
                    String logMessage = formatRecord(element);
                    if (logMessage == null) {
                        continue;
                    }

                    byte[] encryptedBytes = encryption.encrypt(logMessage.getBytes());
                    if (encryptedBytes == null) {
                        continue;
                    }

                    // Each record is the intToBytes length prefix followed by the encrypted bytes,
                    // so a reader can split records without a delimiter.
                    byte[] sizeBytes = LogFileUtils.intToBytes(encryptedBytes.length);

                    // When the file has reached nMaxFileSize it is deleted and recreated with only
                    // the header, discarding its earlier records, before this record is appended.
                    // The flush after every record keeps cacheFile.length() current for this
                    // check.
                    if (cacheFile != null && cacheFile.length() >= nMaxFileSize) {
                        bufferedStream.close();
                        fileStream.close();
                        cacheFile.delete();
                        cacheFile.createNewFile();
                        fileStream = new FileOutputStream(cacheFile, true);
                        bufferedStream = new BufferedOutputStream(fileStream);
                        bufferedStream.write(LogFileUtils.buildHeaderBytes());
                        LogFileUtils.deleteExcessFiles(TLogGlobals.getAssistDataDir(), "assist_data", 3);
                    }
                    bufferedStream.write(sizeBytes);
                    bufferedStream.write(encryptedBytes);
                    bufferedStream.flush();
                }
            }
            // Reached only when the loop completes; an exception skips this reset, so the entries
            // stay buffered for the next flush.
            mData.clear();
            sizeInBytes = 0;
            startIndex = 0;
            endIndex = 0;
            isFull = false;
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * With 10 or more entries in the directory it deletes only the one with the oldest
     * lastModified time, so each call removes at most one file. A missing directory is created
     * here, which gives the later createNewFile its parent.
     */
    private void trimDirectory(String path) {
        if (path == null) {
            return;
        }

        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File[] targets = dir.listFiles();

        if (targets.length >= 10) {
            int index = this.indexOfOldest(targets);
            if (index >= 0) {
                targets[index].delete();
            }
        }
    }

    /**
     * Writes one file per record, named with the current millis. If the name already exists, the
     * record is skipped. As in flush, the prefix holds the length of the encrypted bytes.
     */
    private void writeMemoryRecord(LogEntry entry) {
        if (entry == null) {
            return;
        }

        try {
            File baseDir = new File(TLogGlobals.getExtDataDir());
            // Trimming runs before the new file exists, so the count checked excludes the file
            // about to be written.
            trimDirectory(TLogGlobals.getExtDataDir());
            File memFile = new File(baseDir, "memory_data" + System.currentTimeMillis() + "_"
                                            + LogFileUtils.getCurrentDateStamp() + ".tlog");
            if (memFile.createNewFile()) {
                FileOutputStream fileStream = new FileOutputStream(memFile);
                BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);
                bufferedStream.write(LogFileUtils.buildHeaderBytes());
                String message = formatRecord(entry);
                byte[] messageStream = message.getBytes();
                // flush calls this only after its own getRecordingConfig() result proved non-null.
                byte[] encryptedBytes = TLogGlobals.getRecordingConfig().encrypt(messageStream);
                // If encryption returns null, the file keeps only its header.
                if (encryptedBytes != null) {
                    byte[] sizeBytes = LogFileUtils.intToBytes(encryptedBytes.length);
                    bufferedStream.write(sizeBytes);
                    bufferedStream.write(encryptedBytes);
                    bufferedStream.flush();
                }
                bufferedStream.close();
                fileStream.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear scan for the smallest lastModified; ties keep the earlier index, e.g. times [50, 20,
     * 20] give index 1. Returns -1 for null or empty input.
     */
    private int indexOfOldest(File[] files) {
        if (files == null || files.length <= 0) {
            return -1;
        }
        int index = 0;
        File oldest = files[0];
        for (int i = 1; i < files.length; i++) {
            File target = files[i];

            if (oldest.lastModified() - target.lastModified() > 0) {
                index = i;
                oldest = target;
            }
        }
        return index;
    }

    /**
     * Builds one line: file name, timestamp, level, tag and line number joined by a comma, thread
     * id, thread name and the message, separated by LogConstants.SEPARATOR and ended by NEWLINE. A
     * null file leaves its slot empty but keeps its separator.
     */
    private String formatRecord(LogEntry entry) {
        if (entry == null) {
            return null;
        }
        try {
            mMsg.setLength(0);
            if (entry.file != null) {
                mMsg.append(entry.file.getName());
            }
            mMsg.append(LogConstants.SEPARATOR);

            mMsg.append(entry.timestamp);
            mMsg.append(LogConstants.SEPARATOR);

            mMsg.append(entry.level);
            mMsg.append(LogConstants.SEPARATOR);

            mMsg.append(entry.tag);
            mMsg.append(",");
            mMsg.append(entry.lineNumber);
            mMsg.append(LogConstants.SEPARATOR);

            mMsg.append(entry.threadId);
            mMsg.append(LogConstants.SEPARATOR);

            mMsg.append(entry.threadName);
            mMsg.append(LogConstants.SEPARATOR);

            // Without a format string the args are joined by single spaces, e.g. {"load", 3} gives
            // "load 3"; null args give an empty message.
            if (TextUtils.isEmpty(entry.messageFormat)) {
                if (entry.args != null) {
                    for (int i = 0; i < entry.args.length; i++) {
                        mMsg.append(entry.args[i]);

                        if (i != entry.args.length - 1) {
                            mMsg.append(" ");
                        }
                    }
                }
            } else {
                // Formatter appends to dMsg, so it is cleared first or the previous record's
                // message would be repeated.
                dMsg.setLength(0);
                mMsg.append(mFormatter.format(entry.messageFormat, entry.args).toString());
            }
            mMsg.append(LogConstants.NEWLINE);

            // substring(0) copies the builder's content, so the result stays valid after mMsg is
            // reused.
            return mMsg.substring(0);
        } catch (Exception e) {
            // Any failure, such as a format string that doesn't match its args, yields null, and
            // flush skips that record.
            return null;
        }
    }
}
