/*
 * Keeps a list of downloads and runs each on its own thread. That thread streams the url into the
 * target file with HttpURLConnection and posts progress, success or failure to the main thread.
 * addNewDownload refuses a second download to the same file. DownloadInfo holds the state that the
 * worker thread writes and callers read.
 */
package com.telderex.sgztcm.qigong.common.download;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：每个下载在后台线程中把 url 写到目标文件，回调在主线程
 */
public class DownloadManager {

    /**
     * 一个下载：label 为调用方给的说明，state 为 STARTED、SUCCESS 或 FAILURE
     */
    public static class DownloadInfo {
        public static final int STARTED = 0;
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;

        public String url;
        public String label;
        public String fileSavePath;
        /**
         * Volatile because the worker thread writes these fields and the main thread reads them.
         */
        public volatile long progress;
        public volatile long fileLength;
        public volatile int state = STARTED;
        /**
         * Only its cancelled flag is read, to stop the copy loop.
         */
        public HttpHandler<File> handler = new HttpHandler<File>();
    }

    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * 同一目标文件正在下载或已下载完成时不再开始，回调失败；下载失败的由新的下载替换
     *
     * @param autoResume 目标文件已存在时从其末尾续传
     * @param autoRename 下载完成后按服务端给的文件名改名
     */
    public void addNewDownload(String url, String fileName, String target, final boolean autoResume,
                               final boolean autoRename, final RequestCallBack<File> callback) throws DbException {
        // Iterating a copy lets a failed entry be removed from the list inside the loop.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
            // Only a FAILURE entry for the same path is replaced; a STARTED or SUCCESS one makes
            // this call fail at once.
            if (info.fileSavePath.equals(target) && info.state != DownloadInfo.FAILURE) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new HttpException(0, "downloaded"), "已下载");
                    }
                });
                return;
            } else if (info.fileSavePath.equals(target)) {
                downloadInfoList.remove(info);
            }
        }
        final DownloadInfo info = new DownloadInfo();
        info.url = url;
        info.label = fileName;
        info.fileSavePath = target;
        downloadInfoList.add(info);
        // onStart runs on the caller's thread before the worker starts, and the later callbacks
        // all go through the main thread.
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info, autoResume, autoRename, callback);
            }
        }).start();
    }

    private void download(final DownloadInfo info, boolean autoResume, boolean autoRename, final RequestCallBack<File> callback) {
        File file = new File(info.fileSavePath);
        try {
            file.getParentFile().mkdirs();
            // Resumes only when asked to and a partial file exists, asking for the bytes from the
            // file's current length on.
            long start = autoResume && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            // A 200 reply carries the whole file, so the offset drops to 0 and the file is
            // overwritten rather than appended to.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            info.progress = start;
            // E.g. 1000 bytes on disk and a 206 reply of 4000 bytes give progress 1000 and length
            // 5000.
            info.fileLength = start + conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, start > 0);
            byte[] buffer = new byte[8192];
            int n;
            // Stops at the end of the stream or when the handler is cancelled.
            while ((n = in.read(buffer)) > 0 && !info.handler.isCancelled()) {
                out.write(buffer, 0, n);
                info.progress += n;
                // Each chunk posts a progress update, which reads the fields when it runs and so
                // may show a later value.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoading(info.fileLength, info.progress, false);
                    }
                });
            }
            out.close();
            in.close();
            String disposition = conn.getHeaderField("Content-Disposition");
            if (autoRename && disposition != null && disposition.contains("filename=")) {
                // The name is everything after filename= with quotes removed, e.g. attachment;
                // filename="a.mp4" gives a.mp4 beside the original file.
                File renamed = new File(file.getParentFile(), disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", ""));
                if (file.renameTo(renamed)) {
                    file = renamed;
                    // The stored path follows the file only when the rename succeeds.
                    info.fileSavePath = renamed.getPath();
                }
            }
            final File result = file;
            info.state = DownloadInfo.SUCCESS;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ResponseInfo<File>(result));
                }
            });
        } catch (final Exception e) {
            // A failed entry can be replaced by a later addNewDownload to the same path.
            info.state = DownloadInfo.FAILURE;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Exceptions that are not HttpException are wrapped as HttpException with code
                    // 0.
                    callback.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(0, e.getMessage()), e.getMessage());
                }
            });
        }
    }
}
