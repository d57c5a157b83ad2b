/*
 * Sends form-encoded posts one after another on a single background thread that every caller
 * shares through getInstance. Each post writes the params' query string as UTF-8, reads the body
 * as UTF-8, and sends a Message to the caller's handler. That handler's own thread then processes
 * the message.
 */
package com.youku.cloud.utils;

import android.os.Handler;
import android.os.Message;

import com.youku.cloud.utils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form posts on a background thread. The handler, if any, gets the response code as what and the
 * body as obj (what -1 when the post failed).
 */
public class HttpClient2 {

    private static final HttpClient2 instance = new HttpClient2();
    /**
     * A slow post, up to the 15 s timeouts, delays every post queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpClient2 getInstance() {
        return instance;
    }

    public void post(final String url, final RequestParams params, final Handler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // what stays -1 if no response code is read. obj stays null when no body is read.
                // A status such as 404 makes getInputStream throw, so the handler then gets what
                // 404 with a null obj.
                Message msg = Message.obtain(null, -1);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // 15 seconds for the connection and 15 seconds for each read.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(params.toQueryString().getBytes("UTF-8"));
                    out.close();
                    msg.what = conn.getResponseCode();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    msg.obj = body.toString("UTF-8");
                } catch (Exception e) {
                    // A failure is only logged, and the handler still receives the message.
                    Logger.d("HttpClient2", "post failed: " + url + " " + e);
                }
                // With a null handler, the result of the post is dropped.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
