/*
 * Fetches the player custom configuration over HTTP on a background thread and hands the parsed
 * result to the owner's listener on the main thread. doInBackground makes up to two attempts
 * through requestConfig, which leaves the raw body in responseBody. onPostExecute then parses and
 * validates that body and calls either onSuccess or onFailure. Attempts stop early when the
 * network is unavailable or when a body that looks like JSON arrives. Each request also corrects
 * the shared server time offset in YoukuUrls from the response Date header.
 */
package com.youku.cloud.base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.module.PlayerCustomInfo;
import com.youku.cloud.utils.NetworkUtil;
import com.youku.cloud.utils.ValidateUtil;
import com.youku.cloud.utils.AppInfo;
import com.youku.cloud.utils.http.async.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class ConfigFetchTask extends AsyncTask<Void, Void, Void> {

    final InfoManager owner;
    private String responseBody;
    private String errorMessage;
    private int retryCount = 0;
    private PlayerCustomInfo playerInfo;
    private String requestUrl;

    ConfigFetchTask(InfoManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // There are at most two attempts. retryCount is a field so that requestConfig can tell
        // which attempt it is on.
        for (; retryCount < 2; retryCount += 1) {
            // With no network the task stops without retrying and leaves responseBody null, so
            // onPostExecute reports failure.
            if (!NetworkUtil.isNetworkAvailable()) {
                errorMessage = "无网络连接";
                responseBody = null;
                break;
            }
            if (requestConfig()) break;
        }
        return null;
    }

    /**
     * 回到主线程更新数据
     */
    @Override
    protected void onPostExecute(Void result) {
        // An empty or null body, a parse exception or a failed validation all end in onFailure.
        if (!TextUtils.isEmpty(responseBody)) {
            playerInfo = parseInfo(responseBody);
            if (playerInfo != null) {
                owner.listener.onSuccess(playerInfo);
            } else {
                owner.listener.onFailure();
            }
        } else {
            owner.listener.onFailure();
        }
    }

    private boolean requestConfig() {
        HttpURLConnection httpUrlConnection = null;
        InputStream is = null;

        try {
            requestUrl = YoukuUrls.buildCustomUrl(owner.vid, owner.password);

            URL url = new URL(requestUrl);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setConnectTimeout(15000);
            httpUrlConnection.setReadTimeout(15000);
            httpUrlConnection.setInstanceFollowRedirects(true);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setRequestProperty("User-Agent", AppInfo.userAgent);

            httpUrlConnection.connect();

            if (httpUrlConnection.getResponseCode() == 200) {

                //校准服务器时间
                long date = httpUrlConnection.getHeaderFieldDate("Date", 0) / 1000;
                long current = System.currentTimeMillis() / 1000;
                Log.e("jdoe", "PlayerCustomInfoManager: time--> " + date + "current:" + current);
                // The Date header is in seconds here, and 0 means it was missing. Example: with
                // offset 0, local time 1000000 and server time 1000400, the gap is 400 s, which is
                // over 300, so the offset becomes 400. On the first attempt the method then
                // returns false, and the loop rebuilds the URL and requests again.
                if (date > 0 && Math.abs(date - current - YoukuUrls.playerTimeOffset) > 5 * 60) {
                    // 时差大于5分钟才更新时差
                    YoukuUrls.playerTimeOffset = date - current;
                    // 如果时间差有变化，需要从新获取一次
                    if (retryCount == 0) {
                        return false;
                    }
                }

                is = httpUrlConnection.getInputStream();
                responseBody = readStream(is);
                errorMessage = "";
                // Only a body that starts with { or ends with } counts as success. Any other body
                // from a 200 response lets the loop try again.
                if (!TextUtils.isEmpty(responseBody)
                        && (responseBody.startsWith("{")
                        || responseBody.endsWith("}"))) return true;
            }
        } catch (Exception e) {
            // An exception ends this attempt with an empty body. If this was the first attempt,
            // the loop still tries once more.
            errorMessage = e.toString();
            responseBody = "";
            e.printStackTrace();
        } finally {
            if (is != null) try { is.close(); } catch (Throwable e) {}
            if (httpUrlConnection != null) try { httpUrlConnection.disconnect(); } catch (Throwable e) {}
        }

        return false;
    }

    private PlayerCustomInfo parseInfo(String responseBody) {
        PlayerCustomInfo info = null;
        try {
            info = JSON.parseObject(responseBody, PlayerCustomInfo.class);
            if (!ValidateUtil.isValid(info)) info = null;
        } catch (Exception e) {
        }
        return info;
    }

    private String readStream(InputStream is) {
        String result = "";
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            result = sb.toString();
        } catch (Exception e) {
        }
        return result;
    }
}
