package com.youku.cloud.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Opens a URL in an app the user picks from a dialog, and fetches the URLs that ads and their
 * services name.
 */
public class ChooserHost {

    /** The body of a fetched URL on the main thread, null when it could not be had. */
    public interface RequestCallback {
        void onResponse(String body);
    }

    private final Context context;
    boolean selected;
    boolean showing;

    public ChooserHost(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Lists the apps that view the URL; the picked one is started, leaving without one cancels. */
    public void openUrl(String url, ChooserCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        CharSequence[] names = new CharSequence[apps.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = apps.get(i).loadLabel(pm);
        }
        selected = false;
        showing = true;
        new AlertDialog.Builder(context).setTitle("选择打开方式")
                .setItems(names, new ChooserClickListener(this, apps, intent, callback))
                .setOnDismissListener(new ChooserDismissListener(this, callback))
                .show();
    }

    /** GETs the URL on a background thread; the callback, if any, gets the body of a 200. */
    public void request(final String url, final RequestCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        body = out.toString("UTF-8");
                    }
                } catch (Exception e) {
                    Logger.d("ChooserHost", "request failed: " + url + " " + e);
                }
                final String result = body;
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                }
            }
        }).start();
    }
}
