/*
 * Finds, names, orders and prunes .tlog log files, and supplies helpers around them: process and
 * network facts, file limits chosen from free disk space, level parsing, a byte header, and the
 * record length estimate that LogDispatcher uses. File names follow prefix_stamp.tlog. The stamp
 * comes from getCurrentDateStamp and is read back by getLogDateFromFileName and findLogFilesByTag,
 * so the listing and pruning methods depend on that naming. The only mutable shared field is
 * cachedStorageTier, read by getStorageTier. Every method is static and takes its directory from
 * TLogGlobals or its arguments.
 */
package com.taobao.tao.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFileUtils {

    /**
     * -1 means nothing is cached; getStorageTier returns this value only when it is positive.
     */
    private static volatile int cachedStorageTier = -1;

    /**
     * Returns absolute paths of files in directoryPath whose stamp matches one of tags; the stamp
     * is the text between the last "_" and the last ".tlog". Null tags means the current stamp
     * from getCurrentDateStamp. A name without ".tlog" makes substring throw, which is caught, so
     * that file is skipped. Returns null when the path is empty or missing or the directory has no
     * files, and a path is added once per equal tag.
     */
    public static List<String> findLogFilesByTag(String directoryPath, String[] tags) {
        List<String> result = null;
        if (!TextUtils.isEmpty(directoryPath)) {
            File dir = new File(directoryPath);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    result = new ArrayList();
                    if (tags == null) {
                        tags = new String[]{getCurrentDateStamp()};
                    }
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        int extensionIndex = fileName.lastIndexOf(".tlog");
                        int separatorIndex = fileName.lastIndexOf("_") + 1;
                        try {
                            // For MAIN_S.tlog, separatorIndex is 5 and extensionIndex is 6, so
                            // datePart is S; a name with no "_" is compared from its first
                            // character.
                            String datePart = fileName.substring(separatorIndex, extensionIndex);
                            int tagCount = tags.length;
                            for (int j = 0; j < tagCount; j++) {
                                if (tags[j].equals(datePart)) {
                                    result.add(files[i].getAbsolutePath());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects files in the TLog base directory that are named exactly targetFile or start with
     * it. With tags, a prefixed file is added once for each tag its name contains. Without tags,
     * prefixed files are kept in ascending stamp order, oldest first, so trimming from the front
     * keeps the newest. Returns null when targetFile is empty, the base directory is unset, or it
     * is missing or empty.
     */
    public static List<String> listRecentLogFiles(String targetFile, int maxCount, String[] tags) {
        List<String> result = null;
        if (!(TextUtils.isEmpty(targetFile) || TLogGlobals.getBaseDir() == null)) {
            String baseDir = TLogGlobals.getBaseDir();
            File dir = new File(baseDir);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files == null || files.length == 0) {
                    return null;
                }
                result = new ArrayList();
                int i = 0;
                while (i < files.length) {
                    String fileName = files[i].getName();
                    if (fileName.equals(targetFile)) {
                        result.add(files[i].getAbsolutePath());
                    } else if (fileName.startsWith(targetFile)) {
                        if (tags != null) {
                            for (String tag : tags) {
                                if (fileName.contains(tag)) {
                                    result.add(files[i].getAbsolutePath());
                                }
                            }
                        } else {
                            String dateStamp = getLogDateFromFileName(fileName);
                            // An unstamped name, or the first entry, is appended as it is.
                            if (dateStamp == null || result.size() <= 0) {
                                result.add(files[i].getAbsolutePath());
                            } else {
                                int count = result.size();
                                int j = 0;
                                // Inserts before the first entry whose stamp is equal or later,
                                // else at the end. Entries without a stamp are passed over.
                                while (j < count) {
                                    String existingDate = getLogDateFromFileName(new File(result.get(j)).getName());
                                    // Example: with stamps [2, 5] held and a new 3, j=0 fails
                                    // because 3 > 2, and j=1 succeeds because 3 <= 5, giving [2,
                                    // 3, 5].
                                    if (existingDate != null && dateStamp.compareTo(existingDate) <= 0) {
                                        result.add(j, files[i].getAbsolutePath());
                                        break;
                                    } else if (j == count - 1) {
                                        result.add(files[i].getAbsolutePath());
                                        break;
                                    }
                                    j++;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
            // Removing at index 0 drops the oldest first. With maxCount 2 and [2, 3, 5], one
            // removal leaves [3, 5]. A maxCount of 0 or less keeps everything.
            if (maxCount > 0 && result != null && result.size() > maxCount) {
                int excess = result.size() - maxCount;
                for (int k = 0; k < excess; k++) {
                    result.remove(0);
                }
            }
        }
        return result;
    }

    /**
     * Uses the same selection, ordering and trimming as listRecentLogFiles, but over the tnetlogs
     * folder inside the app's external files directory. It returns null unless targetFile is
     * non-empty and the TLog base directory is set. It also returns null when there is no external
     * files directory or the folder is missing or empty.
     */
    public static List<String> listExternalLogFiles(String targetFile, int maxCount, String[] tags) {
        List<String> result = null;
        if (!(TextUtils.isEmpty(targetFile) || TLogGlobals.getBaseDir() == null)) {
            String externalDir = null;
            if (!(TLogGlobals.getContext() == null || TLogGlobals.getContext().getExternalFilesDir(null) == null)) {
                externalDir = TLogGlobals.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "tnetlogs";
            }
            if (externalDir != null) {
                File dir = new File(externalDir);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files == null || files.length == 0) {
                        return null;
                    }
                    result = new ArrayList();
                    int i = 0;
                    while (i < files.length) {
                        String fileName = files[i].getName();
                        if (fileName.equals(targetFile)) {
                            result.add(files[i].getAbsolutePath());
                        } else if (fileName.startsWith(targetFile)) {
                            if (tags != null) {
                                for (String tag : tags) {
                                    if (fileName.contains(tag)) {
                                        result.add(files[i].getAbsolutePath());
                                    }
                                }
                            } else {
                                String dateStamp = getLogDateFromFileName(fileName);
                                if (dateStamp == null || result.size() <= 0) {
                                    result.add(files[i].getAbsolutePath());
                                } else {
                                    int count = result.size();
                                    int j = 0;
                                    while (j < count) {
                                        String existingDate = getLogDateFromFileName(new File(result.get(j)).getName());
                                        if (existingDate != null && dateStamp.compareTo(existingDate) <= 0) {
                                            result.add(j, files[i].getAbsolutePath());
                                            break;
                                        } else if (j == count - 1) {
                                            result.add(files[i].getAbsolutePath());
                                            break;
                                        }
                                        j++;
                                    }
                                }
                            }
                        }
                        i++;
                    }
                }
                if (maxCount > 0 && result != null && result.size() > maxCount) {
                    int excess = result.size() - maxCount;
                    for (int k = 0; k < excess; k++) {
                        result.remove(0);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Splits the name on "_". With three parts the stamp is the middle one, so A_S_B gives S. With
     * two parts it is the second part up to its first dot, so A_S.tlog gives S. Any other count,
     * or two parts with no dot, gives null.
     */
    public static String getLogDateFromFileName(String fileName) {
        String parts = null;
        String[] nameParts = fileName.split("_");
        if (nameParts != null && nameParts.length == 3) {
            parts = nameParts[1];
        } else if (nameParts != null && nameParts.length == 2) {
            String datePart = nameParts[1];
            int dotIndex = datePart.indexOf(".");
            if (dotIndex != -1) {
                parts = datePart.substring(0, dotIndex);
            }
        }
        return parts;
    }

    /**
     * Keeps at most getStorageTier files with this prefix in the base directory; a tier of 0
     * deletes all of them.
     */
    public static void trimLogFiles(String prefix) {
        deleteExcessFiles(TLogGlobals.getBaseDir(), prefix, getStorageTier(TLogGlobals.getContext()));
    }

    /**
     * Deletes files starting with prefix (the default prefix when prefix is empty) from dirPath
     * until at most maxCount remain, removing the lowest names first. A negative maxCount or an
     * empty path does nothing.
     */
    public static void deleteExcessFiles(String dirPath, String prefix, int maxCount) {
        if (TextUtils.isEmpty(prefix)) {
            prefix = LogConstants.DEFAULT_PREFIX;
        }
        if (maxCount < 0 || TextUtils.isEmpty(dirPath)) {
            return;
        }
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // The total file count, prefixed or not, decides whether sorting starts; only the
            // prefixed count decides what is deleted.
            if (files != null && files.length > maxCount) {
                // Sorted by name, newest first, so the oldest files are removed from the end
                List<File> sortedFiles = new ArrayList();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().startsWith(prefix)) {
                        if (sortedFiles.size() == 0) {
                            sortedFiles.add(file);
                        } else {
                            int fileCount = sortedFiles.size();
                            for (int j = 0; j < fileCount; j++) {
                                // Insertion sort in descending name order: a name goes before the
                                // first smaller name, or at the end. Example: adding B to [C, A]
                                // places it at index 1, giving [C, B, A].
                                if (file.getName().compareTo(sortedFiles.get(j).getName()) > 0) {
                                    sortedFiles.add(j, file);
                                    break;
                                } else if (j == fileCount - 1) {
                                    sortedFiles.add(file);
                                }
                            }
                        }
                    }
                }
                if (sortedFiles.size() > maxCount) {
                    // The last element holds the lowest name. With [C, B, A] and maxCount 1, A and
                    // then B are deleted and removed from the list.
                    while (sortedFiles.size() > maxCount) {
                        Log.i("CHECK_FILE", "the delete file name is : " + sortedFiles.get(sortedFiles.size() - 1).getName());
                        sortedFiles.get(sortedFiles.size() - 1).delete();
                        sortedFiles.remove(sortedFiles.size() - 1);
                    }
                }
            }
        }
    }

    /**
     * Builds prefix_stamp.tlog and uses the default prefix for an empty tag. The stamp follows the
     * save strategy, so the name changes daily, or every minute under MOREFILE.
     */
    public static String buildLogFileName(String tag) {
        StringBuilder fileName = new StringBuilder();
        if (TextUtils.isEmpty(tag)) {
            fileName.append(LogConstants.DEFAULT_PREFIX);
        } else {
            fileName.append(tag);
        }
        fileName.append("_").append(getCurrentDateStamp()).append(".tlog");
        return fileName.toString();
    }

    /**
     * Formats the current time as yyyyMMdd for ONEFILE and for any other strategy, and as
     * yyyyMMddHHmm for MOREFILE.
     */
    public static String getCurrentDateStamp() {
        String dateStamp;
        try {
            long currentTime = System.currentTimeMillis();
            String datePattern;
            switch (TLogGlobals.getSaveStrategy()) {
                case ONEFILE:
                    datePattern = "yyyyMMdd";
                    break;
                case MOREFILE:
                    datePattern = "yyyyMMddHHmm";
                    break;
                default:
                    datePattern = "yyyyMMdd";
                    break;
            }
            SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern);
            // The stamp stays null if format throws NumberFormatException; any other exception
            // takes the fixed fallback below.
            dateStamp = null;
            try {
                dateStamp = dateFormatter.format(new Date(currentTime));
            } catch (NumberFormatException e) {
            }
        } catch (Exception e2) {
            dateStamp = "2015-01-01";
        }
        return dateStamp;
    }

    /**
     * Returns the name of the running process whose pid equals this one. Gives null for a null
     * context, no activity manager, no match, or any exception.
     */
    private static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            if (processList == null || processList.size() == 0) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins the base directory with a log file name. An empty tag uses the process suffix, which
     * is empty for the main process, so buildLogFileName falls back to the default prefix there.
     * Returns null for a null context or an unset base directory.
     */
    public static String buildLogFilePath(Context context, String tag) {
        if (context == null) {
            return null;
        }
        String baseDir = TLogGlobals.getBaseDir();
        String fileName = TextUtils.isEmpty(tag) ? buildLogFileName(getProcessSuffix(context)) : buildLogFileName(tag);
        String filePath = null;
        if (!(baseDir == null || fileName == null)) {
            filePath = baseDir + File.separator + fileName;
        }
        return filePath;
    }

    /**
     * For package pkg and process pkg:push, substring skips the package name plus one separator
     * character and returns PUSH. Returns an empty string for the main process, when either name
     * is missing, or when the process name is no longer than the package name.
     */
    public static String getProcessSuffix(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        Log.i("TLogUtils", "packageName : " + packageName);
        String processName = getProcessName(context);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(processName) || packageName.equals(processName) || processName.length() <= packageName.length()) {
            return "";
        }
        String suffix = processName.substring(packageName.length() + 1);
        if (!TextUtils.isEmpty(suffix)) {
            return suffix.toUpperCase();
        }
        return suffix;
    }

    /**
     * Returns the text before the first "_" of the whole string, so for a path any directory part
     * is kept. A string with no "_" makes substring throw, which is caught and gives null; an
     * empty string also gives null.
     */
    public static String extractPrefix(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                int underscoreIndex = filePath.indexOf("_");
                return filePath.substring(0, underscoreIndex);
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return null;
    }

    // Tries the copy up to three times; the last failure is rethrown
    public static File copyFile(File source, File destination) throws IOException {
        // Each attempt creates the parent folders and the destination if they are missing, then
        // copies every byte with transferTo, starting at position 0.
        int attempt = 0;
        while (attempt < 3) {
            FileChannel sourceChannel = null;
            FileChannel destChannel = null;
            try {
                try {
                    if (!destination.exists()) {
                        if (!destination.getParentFile().exists()) {
                            destination.getParentFile().mkdirs();
                        }
                        destination.createNewFile();
                    }
                    sourceChannel = new FileInputStream(source).getChannel();
                    destChannel = new FileOutputStream(destination).getChannel();
                    sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
                    return destination;
                } catch (Throwable e) {
                    // A partial destination is deleted before the next attempt. On the third
                    // failure, when attempt is 2, the cause is wrapped in an IOException.
                    destination.delete();
                    if (attempt == 2) {
                        throw new IOException("Failed to copy file[src=" + source.getAbsolutePath() + ", dest=" + destination.getAbsolutePath() + "]", e);
                    }
                }
            } finally {
                // Runs on success and on failure, so each attempt closes the channels it opened
                // before the next try.
                if (sourceChannel != null) {
                    sourceChannel.close();
                }
                if (destChannel != null) {
                    destChannel.close();
                }
            }
            attempt++;
        }
        return null;
    }

    /**
     * Free space on the data partition in whole megabytes of 1048576 bytes, or -1 for a null
     * context. The block size is widened to long before multiplying, so a large partition does not
     * overflow int.
     */
    public static long getAvailableDiskMb(Context context) {
        if (context == null) {
            return -1;
        }
        File dataDir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDir.getPath());
        return (((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks())) / 1048576;
    }

    // Number of log files to keep, chosen by the free space on the data partition
    public static int getStorageTier(Context context) {
        // Mapping: up to 100 MB gives 0, 101 to 500 gives 3, 501 to 1000 gives 5, and above 1000
        // gives 7. Example: 800 MB fails the first two checks and both tests on the next check, so
        // it reaches 5.
        if (cachedStorageTier > 0) {
            return cachedStorageTier;
        }
        if (context == null) {
            return 1;
        }
        long availableSpace = getAvailableDiskMb(context);
        if (availableSpace <= 100) {
            return 0;
        }
        if (availableSpace > 100 && availableSpace <= 500) {
            return 3;
        }
        if (availableSpace <= 500 || availableSpace > 1000) {
            return 7;
        }
        return 5;
    }

    /**
     * Maximum file size in bytes by free space: a null context gives 2 MB, up to 100 MB gives -1,
     * 101 to 500 gives 2 MB, 501 to 1000 gives 4 MB, and above 1000 gives 5 MB. These are the same
     * thresholds as getStorageTier.
     */
    public static long getMaxFileSize(Context context) {
        if (context == null) {
            return 2097152;
        }
        long availableSpace = getAvailableDiskMb(context);
        if (availableSpace <= 100) {
            return -1;
        }
        if (availableSpace > 100 && availableSpace <= 500) {
            return 2097152;
        }
        if (availableSpace <= 500 || availableSpace > 1000) {
            return 5242880;
        }
        return 4194304;
    }

    /**
     * Returns the installed versionName, or null when the package is not found or anything else
     * throws, such as with a null context.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            try {
                versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return versionName;
        } catch (Throwable th) {
            return versionName;
        }
    }

    /**
     * Parses a comma-separated list of name or name@level into a map keyed by the lower-cased
     * name. A bare name maps to E and an unknown level maps to L. Example: "Net@debug,Img" gives
     * net to D and img to E. Entries with more than one "@" are skipped, a later duplicate name
     * replaces an earlier one, and an empty or "off" config gives null.
     */
    public static Map<String, LogLevel> parseLevelConfig(String config) {
        Map<String, LogLevel> levelMap = null;
        if (!(TextUtils.isEmpty(config) || config.equalsIgnoreCase("off"))) {
            String[] entries = config.split(",");
            if (entries != null) {
                levelMap = new HashMap();
                for (String entry : entries) {
                    String[] parts = entry.split("@");
                    if (parts != null && parts.length > 0) {
                        if (parts.length == 1) {
                            levelMap.put(parts[0].toLowerCase(), LogLevel.E);
                        } else if (parts.length == 2) {
                            levelMap.put(parts[0].toLowerCase(), parseLogLevel(parts[1]));
                        }
                    }
                }
            }
        }
        return levelMap;
    }

    /**
     * Matches level names without regard to case, so "verbose" in any case gives V; null or any
     * other text gives L.
     */
    public static LogLevel parseLogLevel(String level) {
        LogLevel result = LogLevel.L;
        if ("ERROR".equalsIgnoreCase(level)) {
            result = LogLevel.E;
        } else if ("WARN".equalsIgnoreCase(level)) {
            result = LogLevel.W;
        } else if ("INFO".equalsIgnoreCase(level)) {
            result = LogLevel.I;
        } else if ("DEBUG".equalsIgnoreCase(level)) {
            result = LogLevel.D;
        } else if ("VerBose".equalsIgnoreCase(level)) {
            result = LogLevel.V;
        }
        return result;
    }

    /**
     * Other types or subtypes give null. The context must not be null.
     */
    public static String getNetworkType(Context context) {
        // A null NetworkInfo or a disconnected network is reported as NOT_NETWORK before the type
        // is read, and wifi is tested before mobile.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NOT_NETWORK";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return null;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return null;
        }
    }

    /**
     * Hour 24 rolls over to 00:00 of the next day because Calendar is lenient by default.
     */
    public static long getNextMidnightMillis() {
        // Calendar.getInstance uses the default time zone, so the result is the next local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static byte[] encodeBytes(byte[] data) {
        return null;
    }

    public static String encryptString(String plainText) {
        String encrypted = null;
        if (plainText != null) {
            byte[] result = encryptBytes(plainText.getBytes());
            if (result != null) {
                encrypted = new String(result);
            }
        }
        return encrypted;
    }

    public static byte[] encryptBytes(byte[] input) {
        return null;
    }

    public static String decryptString(String encryptedText) {
        String decrypted = null;
        if (encryptedText != null) {
            try {
                byte[] result = decryptBytes(encryptedText.getBytes());
                if (result != null) {
                    decrypted = new String(result);
                }
            } catch (Exception e) {
            }
        }
        return decrypted;
    }

    public static byte[] decryptBytes(byte[] input) {
        return null;
    }

    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Deletes the direct children of a directory and returns true only if every delete succeeded.
     * It does not recurse, so a non-empty subdirectory fails to delete. A path that is not a
     * directory gives false.
     */
    public static boolean deleteDirectoryContents(File directory) {
        boolean result = false;
        if (directory.isDirectory()) {
            File[] children = directory.listFiles();
            result = true;
            for (File child : children) {
                result &= child.delete();
            }
        }
        return result;
    }

    /**
     * Big-endian, with the most significant byte first, so 258 gives {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 255);
        bytes[1] = (byte) ((value >> 16) & 255);
        bytes[2] = (byte) ((value >> 8) & 255);
        bytes[3] = (byte) (value & 255);
        return bytes;
    }

    /**
     * Writes the header marker and the byte 5. When an app key is set, it then writes the key's
     * length as one byte followed by the key bytes. Last come the bytes 2 and 3 and two zero ints
     * of four bytes each. The whole header must fit in 128 bytes.
     */
    public static byte[] buildHeaderBytes() {
        byte[] result = null;
        ByteBuffer headerBuffer = ByteBuffer.allocate(128);
        headerBuffer.put(LogConstants.HEADER_MARKER);
        headerBuffer.put((byte) 5);
        byte[] appKeyBytes = null;
        String appKey = TLogGlobals.getAppKey();
        if (appKey != null) {
            appKeyBytes = appKey.getBytes();
        }
        if (appKeyBytes != null) {
            headerBuffer.put((byte) appKeyBytes.length);
            headerBuffer.put(appKeyBytes);
        }
        headerBuffer.put((byte) 2);
        headerBuffer.put((byte) 3);
        headerBuffer.put(intToBytes(0));
        headerBuffer.put(intToBytes(0));
        // Only the first position() bytes were written, so they are copied out and the unused tail
        // of the buffer is left behind.
        result = new byte[headerBuffer.position()];
        byte[] temp = headerBuffer.array();
        for (int i = 0; i < result.length; i++) {
            result[i] = temp[i];
        }
        return result;
    }

    /**
     * Estimates a record's size in characters: tag length plus fixed 7, 1 and 13, plus the subTag,
     * message and extra lengths. Args add their own counts: a String counts its length, a
     * Character, Boolean or Byte counts 1, and anything else, null included, counts 4. Example:
     * tag "T", args {"hello"} and nothing else give 1 + 7 + 1 + 13 + 5 = 27. A null entry gives 0,
     * and tag must be non-null.
     */
    public static int computeRecordLength(LogEntry entry) {
        int entryLength = 0;
        if (entry != null) {
            int subTagLength = TextUtils.isEmpty(entry.subTag) ? 0 : entry.subTag.length();
            int messageLength = TextUtils.isEmpty(entry.message) ? 0 : entry.message.length();
            int argsLength = 0;
            int i = 0;
            while (entry.args != null && i < entry.args.length) {
                Object arg = entry.args[i];
                if (arg instanceof String) {
                    argsLength += ((String) arg).length();
                } else if (arg instanceof Character) {
                    argsLength++;
                } else if (arg instanceof Boolean) {
                    argsLength++;
                } else if (arg instanceof Byte) {
                    argsLength++;
                } else {
                    argsLength += 4;
                }
                i++;
            }
            entryLength = entry.tag.length() + 7 + 1 + subTagLength + messageLength + 13;
            entryLength = argsLength + entryLength;
            if (!TextUtils.isEmpty(entry.extra)) {
                entryLength += entry.extra.length();
            }
        }
        return entryLength;
    }
}
