// Stands in for the download SDK's segment downloader: it fetches each segment's URL into its file
// in index order over HTTP, resumes a partly written file with a Range request, skips finished
// ones, and reports start, progress, each segment and the end to its listener on the main thread.
package com.youku.download;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadTask extends AsyncTask<Void, Object, Integer> {
    private static final int FINISHED = 0, ERROR = 1, TIMEOUT = 2, EXPIRED = 3;

    private final InnerDownInfo info;
    private DownloadListener listener;
    private Exception error;

    public DownloadTask(InnerDownInfo info) {
        this.info = info;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(info.getVid());
    }

    @Override
    protected Integer doInBackground(Void... params) {
        List<InnerDownItem> items = new ArrayList<InnerDownItem>(info.getDownLoadItems());
        Collections.sort(items, (a, b) -> a.getInx() - b.getInx());
        long total = Math.max(1, info.getTotalByte()), done = 0, fetched = 0;
        long start = SystemClock.elapsedRealtime();
        byte[] buf = new byte[8192];
        try {
            for (InnerDownItem item : items) {
                File file = new File(item.getFileName());
                long have = file.length();
                if (have < item.getContentLength()) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (have > 0) {
                        conn.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 403 || code == 404 || code == 410) {
                        return EXPIRED;
                    }
                    if (code != 200 && code != 206) {
                        throw new java.io.IOException("HTTP " + code + " for " + item.getUrl());
                    }
                    if (code == 200) {
                        // the server sends the whole file: write it again from the start
                        have = 0;
                    }
                    done += have;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            if (isCancelled()) {
                                return null;
                            }
                            out.write(buf, 0, n);
                            done += n;
                            fetched += n;
                            long ms = Math.max(1, SystemClock.elapsedRealtime() - start);
                            publishProgress((double) done / total, fetched * 1000.0 / ms);
                        }
                    }
                } else {
                    done += have;
                }
                publishProgress(item.getInx(), items.size(), file.length());
            }
            return FINISHED;
        } catch (SocketTimeoutException e) {
            return TIMEOUT;
        } catch (Exception e) {
            error = e;
            return ERROR;
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (values.length == 2) {
            listener.onProgress(info.getVid(), (Double) values[0], (Double) values[1]);
        } else {
            listener.onSegment(info.getVid(), (Integer) values[0], (Integer) values[1], (Long) values[2]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        String vid = info.getVid();
        if (result == FINISHED) {
            listener.onFinished(vid);
        } else if (result == TIMEOUT) {
            listener.onTimeout(vid);
        } else if (result == EXPIRED) {
            listener.onUrlExpired(vid);
        } else {
            listener.onError(vid, -1, error);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled(info.getVid());
    }
}
